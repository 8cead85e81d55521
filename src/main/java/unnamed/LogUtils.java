/*
 * Collects log lines in a shared in-memory list and appends them to a text file in a per-day
 * folder on external storage. writeLog builds a message, with a stack trace if given, and
 * addPending timestamps and queues it under the class lock. flushPending takes a snapshot of the
 * queue and hands it to writeToFile, which creates the file on first use. Reflection helpers turn
 * objects into text through appendField. describe walks @FieldIndex fields in index order, and
 * describeObject walks every non-final field, including inherited ones. Call initWithFlags before
 * logging so the folder name, the stored file name and the message filters are set.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** @noinspection ForLoopReplaceableByForEach, unused */
@SuppressLint("ConstantLocale")
public class LogUtils {
    /**
     * Day, hour and minute are not zero-padded here, while seconds and milliseconds are.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-d H:m:ss.SSS", Locale.getDefault());
    /**
     * Names the daily folder; its output is always 10 characters, which getLogDayName and the
     * substring check in createLogFile rely on.
     */
    public static final SimpleDateFormat dayFormat = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault());
    /**
     * The "HH_mm_" prefix is 6 characters, so characters 6 to 15 of a generated file name are
     * exactly the dd_MM_yyyy day.
     */
    public static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("HH_mm_dd_MM_yyyy", Locale.getDefault());
    public static String logFolderName = "";
    public static String fileName = "";
    public static File logFolder;
    public static File logFile;
    /**
     * Shared by addPending and flushPending, which both run synchronized on the class, so queueing
     * and draining never interleave.
     */
    public static final List<String> pendingLines = new ArrayList<>();
    /**
     * When false, logTcp and logTCPMessage drop messages whose type has the LOOPER connection
     * type.
     */
    public static boolean logLooperMessages = false;
    /**
     * When false, logBbMessage drops PING frames and logBb drops ACK_PING frames.
     */
    public static boolean logPingMessages = false;
    /** Pending lines are written out as soon as there are more than this many,
     or immediately while {@link #logFile} has not been created yet */
    private static final int MAX_PENDING_LINES = 40;
    private static final int MAX_RETRY_COUNT = 4;

    /**
     * Passed to writeLog; the name of DEBUG also serves as the Android log tag for file errors.
     */
    private enum LogLevel{
        DEBUG,
        BB,
        MOBILE,
        MSG_TCP,
        MSG_BB
    }

    /** @noinspection unused*/
    public static void init(Context context) {
        // Both message filters start off, so looper and ping traffic is not logged.
        initWithFlags(context, false, false);
    }

    public static void initWithFlags(Context context, boolean logLooperMessages, boolean logPingMessages) {
        logFolderName = UiUtils.getLogFolderName(context);
        // Reusing the stored name lets a restarted app keep appending to the same file, as long as
        // createLogFile finds its day still matches today's folder.
        fileName = AppPreferences.getLogFileName();
        LogUtils.logLooperMessages = logLooperMessages;
        LogUtils.logPingMessages = logPingMessages;
    }

    public static synchronized void flushPending() {
        if (pendingLines.isEmpty()) return;
        // The snapshot is taken and the list cleared before writing, so a failed write drops those
        // lines and only reports to the Android log.
        final List<String> lines = new ArrayList<>(pendingLines);
        pendingLines.clear();
        writeToFile(lines);
    }

    /**
     * Picks the file name and creates the file if needed. The stored name is kept only if its
     * characters 6 to 15 equal today's folder name; otherwise a fresh HH_mm_dd_MM_yyyy.txt name is
     * generated.
     */
    private static File createLogFile() throws IOException{
        logFolder = resolveLogFolder();
        Calendar now = Calendar.getInstance();
        if (!TextUtils.isEmpty(fileName)) {
            // The catch covers names shorter than 16 characters, where substring throws, and falls
            // back to a fresh name.
            try{
                if (!fileName.substring(6, 16).equalsIgnoreCase(logFolder.getName())){ // tên file trùng với ngày
                    fileName = fileNameFormat.format(now.getTime()) + ".txt";
                }
            }
            catch (Exception e){
                fileName = fileNameFormat.format(now.getTime()) + ".txt";
            }
        } else {
            fileName = fileNameFormat.format(now.getTime()) + ".txt";
        }
        String fullPath = logFolder.getAbsolutePath() + "/" + fileName;
        // Persisting the chosen name lets initWithFlags restore it on the next launch.
        AppPreferences.setLogFileName(fileName);
        File df = new File(fullPath);
        // An existing file is left as is, and writeToFile opens it in append mode.
        if (!df.exists()) df.createNewFile();
        return df;
    }

    public static void setLogFolder(String logFolderName){
        LogUtils.logFolderName = logFolderName;
    }

    public static void setFileName(String fileName) {
        LogUtils.fileName = fileName;
    }

    /**
     * Builds the base folder under external storage, either "/LogFile" or "/" plus logFolderName,
     * and then the day folder inside it. Each level is created only while storage is mounted. Old
     * siblings of the day folder are cleaned, and the day folder is returned.
     */
    private static File resolveLogFolder() {
        String[] subFolders = new String[2];
        subFolders[0] = "/LogFile";
        if (null != logFolderName && !logFolderName.isEmpty()) {
            subFolders[0] = "/" + logFolderName;
        }
        subFolders[1] = "/" + dayFormat.format(System.currentTimeMillis()); // /"dd_MM_yyyy"
        // A one-element holder for the most recently built path; after the loop it holds the day
        // folder.
        File[] folders = new File[1];

        StringBuilder builder = new StringBuilder(Environment.getExternalStorageDirectory().toString());
        for (int i = 0; i < subFolders.length; i++) {
            builder.append(subFolders[i]); // /LogFile or /logFolderName, then /dd_MM_yyyy
            folders[0] = new File(builder.toString());
            if (ConfigFile.isExternalStorageMounted()) {
                if (!folders[0].exists()){
                    // mkdir creates one level only, so the base folder must exist before the day
                    // folder; the loop order guarantees this.
                    folders[0].mkdir();
                }
            }
        }
        cleanOldLogs(folders[0]);
        return folders[0];
    }

    /** @noinspection ConstantConditions */
    public static void writeLog(LogLevel level, Class<?> clazz, String message, Exception errorIfAny) {
        String tag = (clazz != null) ? clazz.getSimpleName() : level.name();
        String line = message;
        if (errorIfAny != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(message);
            // The message and the stack trace are separated by a CRLF line break.
            sb.append("\r\n");
            sb.append(Log.getStackTraceString(errorIfAny));
            line = sb.toString();
        }
        addPending(tag, line);
    }

    private static synchronized void addPending(String tag, String line) {
        String timeStamp = timeFormat.format(System.currentTimeMillis());
        // "%1s" only sets a minimum width of 1, so the timestamp and message appear unpadded.
        String formatted = String.format("[%1s] %2s \r\n", timeStamp, line);
        pendingLines.add(formatted);
        // Before the first file exists, each line flushes immediately, which creates the file.
        // Afterwards lines are batched: the 41st queued line triggers a write, and fewer stay in
        // memory until flushPending is called. The nested call reuses the class lock already held.
        if (logFile == null || (pendingLines.size() > MAX_PENDING_LINES)) {
            flushPending();
        }
    }

    private static void writeToFile(List<String> pendingLines) {
        try {
            // Lazy creation is where the folder cleanup and the file-name choice happen.
            if (logFile == null) logFile = createLogFile();
            // Try-with-resources closes the writer and flushes the batch, and the true flag
            // appends instead of truncating.
            try (BufferedWriter bfw = new BufferedWriter(new FileWriter(logFile, true))) {
                for (String line: pendingLines) {
                    bfw.append(line);
                }
            }
        } catch (FileNotFoundException ex) {
            Log.e(LogLevel.DEBUG.name(), "Log file không được tìm thấy", ex);
        } catch (Exception ex) {
            Log.e(LogLevel.DEBUG.name(), "Không tạo được Log file", ex);
        }
    }

    private interface Transformer<T,R>{
        R apply(T object);
    }

    private static List<Field> getAnnotatedFields(Class<?> clazz) {
        List<Field> cached = annotatedFieldCache.get(clazz);
        if (cached != null) {
            return cached;
        }
        List<Field> fields = collectFields(clazz);
        List<Field> result = new ArrayList<>();
        for (Field f: fields) {
            FieldIndex index = f.getAnnotation(FieldIndex.class);
            if (index != null) {
                f.setAccessible(true);
                result.add(f);
            }
        }
        // Every field in result is annotated, so only the first branch of this comparator is
        // reached.
        Collections.sort(result, (f1, f2) -> {
            FieldIndex fi1 = f1.getAnnotation(FieldIndex.class);
            FieldIndex fi2 = f2.getAnnotation(FieldIndex.class);
            if (fi1 != null && fi2 != null) {
                return fi1.index() - fi2.index();
            } else if (fi1 != null) {
                return -1;
            } else if (fi2 != null) return 1;
            return -1;
        });
        annotatedFieldCache.put(clazz, result);
        return result;
    }

    private static List<Field> getCachedFields(Class<?> clazz) {
        List<Field> cached = fieldCache.get(clazz);
        if (cached != null) {
            return cached;
        }
        List<Field> fields = collectFields(clazz);
        fieldCache.put(clazz, fields);
        return fields;
    }

    /**
     * Each cache keeps one entry per class for the life of the process, so reflection runs only
     * once per class.
     */
    private static final HashMap<Class<?>, List<Field>> annotatedFieldCache = new HashMap<>();
    private static final HashMap<Class<?>, List<Field>> fieldCache = new HashMap<>();

    /**
     * Returns declared fields of the class and each superclass, stopping before Object, and
     * includes static fields. A null class gives null.
     */
    private static List<Field> collectFields(Class<?> clazz) {
        if (clazz == null) return null;
        List<Field> fields = new ArrayList<>(Arrays.asList(clazz.getDeclaredFields()));
        Class<?> parent = clazz.getSuperclass();
        // parent.isAssignableFrom(Object.class) holds only for Object itself, which ends the walk
        // at the root.
        while (parent != null && !parent.isInterface() && !parent.isAssignableFrom(Object.class)) {
            fields.addAll(Arrays.asList(parent.getDeclaredFields()));
            parent = parent.getSuperclass();
        }
        return fields;
    }

    /**
     * logFile must already exist. Clearing the name and the stored preference makes the next write
     * create a freshly named file.
     */
    public static void deleteCurrentLog() {
        logFile.delete();
        logFile = null;
        fileName = null;
        AppPreferences.setLogFileName("");
    }


    /** Deletes every plain file next to the given folder, and every sibling folder
     * that has not been modified in the last 7 days */
    public static void cleanOldLogs(File duplicateFolder) {
        try{
            // The parent is the base log folder. The day folder just created or written has a
            // recent lastModified, so the age rule keeps it.
            File parentFolder = new File(duplicateFolder.getParentFile().getAbsolutePath());
            long now = System.currentTimeMillis();
            // A null listing throws NullPointerException, which the catch below absorbs like any
            // other failure.
            for (File f : parentFolder.listFiles()) {
                if (f.isDirectory()) {
                    long lastModified = now - f.lastModified();
                    if (lastModified > 604800000) { // 7 days in milliseconds
                        AppUtils.deleteRecursively(f);
                    }
                } else {
                    f.delete();
                }
            }
        }
        catch (Exception e){
            Log.d("","",e);
        }
    }

    /**
     * Counts calls per tag and logs the first call, then each time the counter reaches nth. With
     * nth = 3, calls 1, 3, 6 and 9 log: call 1 sets the counter to 1, call 3 reaches 3 and resets
     * it to 0, and so on.
     */
    public static void logEveryNth(String tag, int nth, String message) {
        Integer callId = callCounters.get(tag);
        if (callId != null) {
            Integer newId = callId + 1;
            if (newId == nth) {
                callCounters.put(tag, 0);
                logDebug(message);
            } else callCounters.put(tag, newId);
        } else {
            callCounters.put(tag, 1);
            logDebug(message);
        }
    }

    private static final HashMap<String, Integer> callCounters = new HashMap<>();

    /** @noinspection UnusedReturnValue*/

    public static StringBuilder describeFields(Object object) {
        return describe(object, null);
    }

    public static void logFields(Object object) {
        if (object == null) return;
        // The object's class becomes the tag, and the description has no divider.
        writeLog(LogLevel.DEBUG, object.getClass(), describeFields(object).toString(), null);
    }

    public static StringBuilder describe(Object object, @Nullable String divider) {
        if (object == null) return new StringBuilder("NULL");
        Class<?> clazz = object.getClass();
        List<Field> fields = getAnnotatedFields(clazz);
        StringBuilder builder = new StringBuilder();
        for (Field f: fields) {
            appendField(builder, f, object, LogUtils::describeFields, divider);
        }
        return builder;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void appendField(@NonNull StringBuilder builder, @NonNull Field field, Object object, @NonNull Transformer<Object,StringBuilder> transformer, String divider) {
        try {
            Class<?> fieldType = field.getType();
            Object value = field.get(object);
            if (divider != null) builder.append(divider);
            if (value == null) {
                builder.append("NULL");
            } else if (fieldType.isEnum()) {
                Enum e = (Enum) value;
                builder.append(e.name());
            } else if (fieldType.isAssignableFrom(String.class)) {
                builder.append(value.toString());
            } else if (fieldType.isPrimitive()) {
                // Only primitive double and float reach this branch, and they are rounded to whole
                // numbers: 3.6 becomes 4 and -2.5 becomes -2.
                if (fieldType == Double.TYPE || fieldType == Double.class) {
                    builder.append(Math.round(((Double) value).doubleValue()));
                } else if (fieldType == Float.TYPE || fieldType == Float.class) {
                    builder.append(Math.round((Float) value));
                } else builder.append(value);
            } else if (AppUtils.isAssignableTo(fieldType, Loggable.class)) {
                builder.append("[");
                builder.append(fieldType.getSimpleName());
                builder.append("]=>(");

                builder.append(transformer.apply(value));
                builder.append(")");
            } else if (fieldType.isAssignableFrom(LatLng.class)) {
                LatLng l = (LatLng) value;
                builder.append(l.latitude);
                builder.append(",");
                builder.append(l.longitude);
            } else if (AppUtils.isAssignableTo(fieldType, List.class)) {
                // Each list element becomes "[index]=>(description)", in list order.
                List l = (List) value;
                for (int i = 0; i < l.size(); i++) {
                    builder.append("[");
                    builder.append(i);
                    builder.append("]=>(");
                    Object item = l.get(i);
                    builder.append(transformer.apply(item));
                    builder.append(")");
                }
            } else if (fieldType.isAssignableFrom(SparseArray.class)) {
                SparseArray array = (SparseArray) value;
                for (int i = 0; i < array.size(); i++) {
                    builder.append("[");
                    builder.append(array.keyAt(i));
                    builder.append("]=>(");
                    builder.append(transformer.apply(array.valueAt(i)));
                    builder.append(")");
                }
            } else if (AppUtils.isAssignableTo(fieldType,  ArrayMap.class)) {
                ArrayMap array = (ArrayMap) value;
                for (int i = 0; i < array.size(); i++) {
                    builder.append("[");
                    builder.append(array.keyAt(i).toString());
                    builder.append("]=>(");
                    builder.append(transformer.apply(array.valueAt(i)));
                    builder.append(")");
                }
            } else builder.append(value.toString());
            builder.append("#");
        } catch (Exception e){
            // On failure only the field name goes to the Android log; the "#" terminator for that
            // field is not appended.
            Log.e("",MiscUtil.newBuilder("Trường không truy cập = ").append(field.getName()).toString());
        }
    }

    /**
     * Produces "SimpleName:" followed by "name = value#" for each included field, inherited fields
     * too, and recurses into nested values through itself.
     */
    private static StringBuilder describeObject(Object object) {
        if (object == null) {
            return new StringBuilder("Giá trị truyền vào null");
        }
        StringBuilder builder = new StringBuilder(object.getClass().getSimpleName());
        builder.append(":");
        List<Field> fields = getCachedFields(object.getClass());
        for (Field field: fields) {
            if (field.getType().isLocalClass()) continue;
            // Final fields, including constants, are left out of the description.
            if (Modifier.isFinal(field.getModifiers())) continue;
            field.setAccessible(true);
            appendField(builder, field, object, LogUtils::describeObject, field.getName() + " = ");
        }
        return builder;
    }

    public static void logTagged(Class<?> clazz, String message) {
        writeLog(LogLevel.DEBUG, clazz, message, null);
    }

    /** @noinspection unused*/
    public static void logError(String message) {
        // This overload goes only to the Android log, prefixed with the thread name, and never
        // reaches the log file.
        Log.e(LogLevel.DEBUG.name(), String.format("[%1s]: %2s\r\n", Thread.currentThread().getName(), message));
    }

    public static void logError(String message, Exception e) {
        logException(message, e);
    }

    /** @noinspection unused*/
    public static void logDebugError(Class<?> clazz, String message, Exception errorIfAny){
        writeLog(LogLevel.DEBUG, clazz, message, errorIfAny);
    }

    public static void logDebug(String message){
        writeLog(LogLevel.DEBUG, null, message, null);
    }

    /**
     * A new Gson is built on each call, and the output is "label=>json".
     */
    public static void logJsonLabeled(String label, Object object) {
        Gson gson = new GsonBuilder().create();
        String logContent = gson.toJson(object);
        writeLog(LogLevel.DEBUG, null, MiscUtil.concatThree(label, "=>", logContent), null);
    }

    public static void logJson(Object object) {
        Gson gson = new GsonBuilder().create();
        String logContent = gson.toJson(object);
        writeLog(LogLevel.DEBUG, null, logContent, null);
    }

    public static void logException(String message, Exception e) {
        writeLog(LogLevel.DEBUG, null, message, e);
    }

    /** @noinspection unused*/
    public static void logBbMessage(BlackBoxFrame message3) {
        if (message3 == null) return;
        // Uses the current time as the timestamp, while logBb below uses the frame's own
        // timestamp.
        if (!logPingMessages && message3.getType() == BlackBoxMessageType.PING) return;
        String timeStamp = timeFormat.format(System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        String messageTypeName = String.valueOf(message3.getType());
        builder.append(messageTypeName);
        builder.append("[");
        builder.append(timeStamp);
        builder.append("]{");
        builder.append(describeFields(message3.getPayload()));
        builder.append("}");
        writeLog(LogLevel.MSG_BB, null, builder.toString(), null);
    }

    public static void logBb(BlackBoxFrame message3) {
        if (message3 == null) return;
        // This variant filters ACK_PING instead of PING.
        if (!logPingMessages && message3.getType() == BlackBoxMessageType.ACK_PING) return;
        String timeStamp = timeFormat.format(message3.getTimestamp());
        StringBuilder builder = new StringBuilder();
        String messageTypeName = String.valueOf(message3.getType());
        builder.append(messageTypeName);
        builder.append("[");
        builder.append(timeStamp);
        builder.append("]{");
        builder.append(describeFields(message3.getPayload()));
        builder.append("}");
        writeLog(LogLevel.MSG_BB, null, builder.toString(), null);
    }

    public static void logBB(String message) {
        writeLog(LogLevel.BB, null, message, null);
    }

    public static void logBBError(String message, Exception errorIfAny) {
        writeLog(LogLevel.BB, null, message, errorIfAny);
    }

    /** @noinspection unused*/
    public static void logTcp(TcpPacket packet) {
        if (packet == null) return;
        // Looper-type traffic is skipped unless logLooperMessages was enabled.
        if (!logLooperMessages && packet.messageType.getConnectionType() == MessageType.ConnectionType.LOOPER) return;
        String timestamp = timeFormat.format(packet.timestamp);
        StringBuilder builder = new StringBuilder();
        String messageTypeName = String.valueOf(packet.messageType);
        builder.append(messageTypeName);
        builder.append("[");
        builder.append(timestamp);
        builder.append("]{");
        builder.append(describeFields(packet.getMessage()));
        builder.append("}");
        writeLog(LogLevel.MSG_TCP, null, builder.toString(), null);
    }

    /**
     * Collects the 32 bits least significant first, with a space after every eighth bit, then
     * reverses the text so it reads most significant first. For 5 it logs " 00000000 00000000
     * 00000000 00000101", with a leading space from the final group.
     */
    public static void logBits(int bits) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        int number = bits;
        while (count < 32) {
            int lsb = number & 0b1;
            builder.append((lsb == 1) ? '1' : '0');
            number = number >> 0b1;
            count++;
            if (count % 8 == 0) {
                builder.append(" ");
            }
        }
        logDebug(builder.reverse().toString());
    }

    /**
     * Dịch ra mã Hex
     * @param bs Dữ liệu truyền vào
     */

    public static void logHex(byte[] bs) {
        // Null or empty input logs a fixed notice instead. Each byte is masked to 0 to 255 and
        // written without padding: -1 becomes 0xff and 10 becomes 0xa.
        if (bs == null || bs.length <= 0) {
            logDebug("logBinary dữ liệu null");
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("{ ");
        // Always true here, because the guard above already returned for empty input.
        if (bs.length > 0) {
            builder.append("0x");
            builder.append(Integer.toHexString(bs[0] & 0xFF));
        }
        for (int i = 1; i < bs.length; i++) {
            builder.append(", ");
            builder.append("0x");
            builder.append(Integer.toHexString(bs[i] & 0xFF));
        }
        builder.append("};");
        logDebug(builder.toString());
    }

    /**
     * In ra giá trị thập phân của từng byte
     * @param bs Dữ liệu truyền vào
     */
    public static void logBytes(byte[] bs) {
        if (bs == null || bs.length <= 0) {
            logDebug("logBinary dữ liệu null");
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        if (bs.length > 0) {
            // Bytes are shown unsigned, so -118 prints as 138.
            builder.append(bs[0] & 0xFF);
        }
        for (int i = 1; i < bs.length; i++) {
            builder.append(", ");
            builder.append(bs[i] & 0xFF);
        }
        builder.append("};");
        logDebug(builder.toString());
    }

    public static <T> void logLabeled(String label, T object) {
        logDebug(label);
        logDetailed(object);
    }

    /**
     * Picks a format by runtime type. Boxed numbers, booleans and characters are caught by the
     * instanceof checks, and lists, arrays, SparseArray and ArrayMap go through describeObject per
     * element. The result is written as one entry tagged with the object's class.
     */
    public static <T> void logDetailed(T object) {
        if (object == null) {
            logDebug("Giá trị truyền vào = null: ");
        } else if (object instanceof Exception){
            logException("Exception", (Exception) object);
        } else if (object instanceof String) {
            logDebug(object.toString());
        } else if (object instanceof Enum) {
            Enum e = (Enum) object;
            logDebug(e.name());
        } else if (object.getClass().isPrimitive() || object instanceof Number || object instanceof Boolean || object instanceof Character){
            logDebug(String.valueOf(object));
        } else {
            try {
                StringBuilder builder = new StringBuilder();
                Class<?> clazz = object.getClass();
                if (AppUtils.isAssignableTo(clazz,List.class)) {
                    List<?> list = (List<?>) object;
                    for (Object item: list) {
                        builder.append(describeObject(item));
                    }
                } else if (clazz.isArray()) {
                    List<Object> objects = new ArrayList<>();
                    // Array.get also reads primitive arrays by boxing each element, so int[] and
                    // Object[] are handled the same way.
                    for (int i = 0; i < Array.getLength(object); i++) {
                        objects.add(Array.get(object, i));
                    }
                    for (Object item: objects) {
                        builder.append(describeObject(item));
                    }
                } else if (object instanceof SparseArray) {
                    //noinspection unchecked
                    appendSparseArray(builder, (SparseArray<Object>) object);
                } else if (object instanceof ArrayMap) {
                    //noinspection unchecked
                    appendArrayMap(builder, (ArrayMap<Object, Object>) object);
                } else {
                    builder.append(describeObject(object));
                }
                writeLog(LogLevel.DEBUG, object.getClass(), builder.toString(), null);
            } catch (Exception e) {
                // Any failure is reported only to the Android log, and nothing is written to the
                // file.
                Log.e("", "", e);
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private static void appendArrayMap(StringBuilder builder, ArrayMap<?, ?> array) {
        for (int i = 0; i < array.size(); i++) {
            builder.append("[");
            builder.append(array.keyAt(i).toString());
            builder.append("]=>{");
            builder.append(describeObject(array.valueAt(i)));
            builder.append("}");
        }
        builder.append("#");
    }

    @SuppressWarnings("rawtypes")
    private static void appendSparseArray(StringBuilder builder, SparseArray<?> array) {
        for (int i = 0; i < array.size(); i++) {
            builder.append("[");
            builder.append(array.keyAt(i));
            builder.append("]=>{");
            builder.append(describeObject(array.valueAt(i)));
            builder.append("}");
        }
        builder.append("#");
    }

    public static String getLogDayName() {
        // Valid only after a log file has been created, since logFolder is set there; it returns
        // the dd_MM_yyyy folder name.
        return logFolder.getName().substring(0, 10);
    }

    @SuppressWarnings("rawtypes")
    public static String toLogString(Object object) {
        if (object == null) return "Giá trị truyền vào = null: ";
        if (object instanceof Exception){
            logException("Exception", (Exception) object);
            return ((Exception) object).getMessage();
        }
        if (object instanceof String) {
            return object.toString();
        }
        if (object instanceof Enum) {
            Enum obj = (Enum) object;
            return obj.name();
        }
        if (object.getClass().isPrimitive() || object instanceof Number || object instanceof Boolean || object instanceof Character){
            return object.toString();
        }
        try {
            StringBuilder builder = new StringBuilder();
            Class<?> clazz = object.getClass();
            if (AppUtils.isAssignableTo(clazz,List.class)) {
                List list = (List) object;
                for (Object item: list) {
                    builder.append(describeObject(item));
                }
            } else if (clazz.isArray()) {
                List<Object> objects = new ArrayList<>();
                for (int i = 0; i < Array.getLength(object); i++) {
                    objects.add(Array.get(object, i));
                }
                for (Object item: objects) {
                    builder.append(describeObject(item));
                }
            } else if (object instanceof SparseArray) {
                //noinspection unchecked
                appendSparseArray(builder, (SparseArray<Object>) object);
            } else if (object instanceof ArrayMap) {
                //noinspection unchecked
                appendArrayMap(builder, (ArrayMap<Object, Object>) object);
            } else {
                builder.append(describeObject(object));
            }
            return builder.toString();
        } catch (Exception e) {
            Log.e("", "", e);
            return e.getMessage();
        }
    }

    public static void logTCPMessage(TcpPacket message) {
        if (message == null) return;
        // The message is cast to BaseMessage, and the looper filter uses its type's connection
        // type.
        BaseMessage message3 = (BaseMessage) message.getMessage();
        if (!logLooperMessages && message3.getType().getConnectionType() == MessageType.ConnectionType.LOOPER) return;
        StringBuilder builder = new StringBuilder();
        String typeName = String.valueOf(message3.getType());
        String timeStamp = timeFormat.format(message.timestamp);
        builder.append(typeName).append("[").append(timeStamp).append("]{")
                .append(describeFields(message3)).append("}");
        writeLog(LogLevel.MSG_TCP, null, builder.toString(), null);
    }

}
