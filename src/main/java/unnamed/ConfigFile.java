/*
 * Stores key/value settings in a properties file at BA/<package name>/key.properties under
 * external storage, creating the folders and an empty file when they are missing. Each constructor
 * calls load, which leaves properties null if the file cannot be made or read. In that case
 * getters return null or their defaults, and writers do nothing. Values go through
 * DesCipher.encrypt on write and DesCipher.decrypt on read, and every write rewrites the whole
 * file from the in-memory Properties.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConfigFile {
    private static String FILE_NAME = "key.properties";
    private static final String TAG = "CK";
    public Properties properties;
    public File file;
    public Context context;
    private String packageName;

    public ConfigFile(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
        load();
    }

    /**
     * Returns null for a null file or any read or parse failure, so callers treat null as having
     * no configuration.
     */
    public static Properties loadProperties(File properties) {
        if (properties == null) {
            return null;
        }

        Properties appProperties = null;
        try {
            FileInputStream instream = new FileInputStream(properties);
            DataInputStream ins = new DataInputStream(instream);
            appProperties = new Properties();
            appProperties.load(ins);
            ins.close();
            instream.close();
        } catch (Exception e) {
            return null;
        }

        return appProperties;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private void load() {
        file = getConfigFile();
        properties = loadProperties(file);
    }

    /**
     * Builds the path one level at a time, first <external>/BA and then <external>/BA/<package>,
     * creating each missing folder only while storage is mounted. The deepest folder is returned
     * even if creating it failed.
     */
    public File getStorageDir() {
        File file = null;
        StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().toString());
        for (String share : new String[]{"BA", packageName}) {
            sb.append("/");
            sb.append(share);
            file = new File(sb.toString());
            if (isExternalStorageMounted() && !file.exists()) {
                file.mkdir();
            }
        }
        return file;
    }

    /**
     * Any exception while building the path or creating the file yields null instead of
     * propagating.
     */
    public File getConfigFile() {
        try {
            String path = getStorageDir().getAbsolutePath() + "/" + FILE_NAME;
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    public ConfigFile(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        load();
    }

    /**
     * Merges the given entries, encrypted, into the loaded Properties. It then truncates the file
     * and writes every stored entry as one key=value line, so earlier keys are kept.
     */
    public void saveProperties(HashMap<String, String> properties) {
        try {
            if (this.properties == null) {
                return;
            }
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                Log.d("saveProperties ", entry.getKey());
                this.properties.setProperty(entry.getKey(), DesCipher.encrypt(entry.getValue()));
            }

            BufferedWriter writer = new BufferedWriter(new FileWriter(this.file, false));
            for (Map.Entry<Object, Object> entry : this.properties.entrySet()) {
                writer.append(entry.getKey() + "=" + entry.getValue());
                writer.newLine();
            }
            writer.close();
        } catch (FileNotFoundException e) {
            Log.e("Error", "Log file không được tìm thấy", e);
        } catch (Exception e) {
            Log.e("Error", "Không tạo được Log file", e);
        }
    }

    public String getString(String key) {
        if (properties == null) {
            return null;
        }
        String value = properties.getProperty(key);
        value = DesCipher.decrypt(value);
        return value;
    }

    public void putLong(String key, long number) {
        putString(key, String.valueOf(number));
    }

    public void putInt(String key, int number) {
        putString(key, String.valueOf(number));
    }

    /**
     * A null or empty key is ignored, and a null value is stored as an empty string.
     */
    public void putString(String key, String value) {
        if (properties == null || key == null || key.isEmpty()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>(1);
        map.put(key, value == null ? "" : value);
        saveProperties(map);
    }

    public void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    public boolean getBoolean(String key) {
        if (properties == null) {
            return false;
        }
        String value = getString(key);
        // Only a decrypted value equal to "true", in any letter case, gives true.
        return "true".equalsIgnoreCase(value);
    }

    public long getLong(String key, long defaultNum) {
        if (properties == null) {
            return defaultNum;
        }
        // Any failure while reading or parsing falls back to defaultNum through the catch.
        try {
            String value = getString(key);
            return Long.valueOf(value);
        } catch (Exception e) {
            return defaultNum;
        }
    }

    /**
     * This has no null check of its own. With properties null, getString returns null,
     * Integer.valueOf throws, and the catch returns defaultNum.
     */
    public int getInt(String key, int defaultNum) {
        try {
            String value = getString(key);
            return Integer.valueOf(value);
        } catch (Exception e) {
            return defaultNum;
        }
    }

    /**
     * Empties both the in-memory map and the file; it does nothing if loading failed.
     */
    public void clear() {
        if (properties == null) {
            return;
        }

        try {
            properties.clear();

            BufferedWriter writer = new BufferedWriter(new FileWriter(this.file, false));
            writer.append("");
            writer.close();
        } catch (FileNotFoundException e) {
            Log.e("Error", "Log file không được tìm thấy", e);
        } catch (Exception e) {
            Log.e("Error", "Không tạo được Log file", e);
        }

    }

    /**
     * Checks the same path that getStorageDir and getConfigFile build, but creates nothing.
     */
    public static boolean configExists(Context context) {
        try {
            StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().toString())
                    .append("/BA").append("/")
                    .append(context.getPackageName()).append("/")
                    .append(FILE_NAME);

            File file = new File(sb.toString());
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("Error", "Không tạo được Log file", e);
        }
        return false;
    }
}
