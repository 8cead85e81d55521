/*
 * Stores TripData objects in the SQLite table MobileOperationCommands, each field mapped to a
 * fixed column whose name differs from the field's. recreateAndInsert replaces the whole table
 * with a list. Every query method builds a WHERE string and ends in queryCommandMap. That method
 * opens the DriverDatabaseHelper instance, reads each matching row into a new TripData keyed by
 * tripId, and releases the helper. The list and single-row lookups are built from that map, so
 * rows sharing an ID collapse to one.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.peltafen.sdriver.main.common.TripStatus;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

public class MobileOperationCommandTable extends BaseTable {
    /**
     * Used by the create, drop, insert and query statements alike.
     */
    public static final String TABLE_NAME = "MobileOperationCommands";

    /**
     * Declared as plain INTEGER without a key constraint, so the schema accepts repeated IDs;
     * queryCommandMap then keeps only one row per ID.
     */
    protected static final String COLUMN_PK_COMMAND_ID = "PK_CommandID";
    protected static final String COLUMN_FK_STEP_WORKFLOW_ID = "FK_StepWorkflowID";
    protected static final String COLUMN_COMMAND_NAME = "CommandName";
    protected static final String COLUMN_HAS_LIMITED_TIME = "HasLimitedTime";
    protected static final String COLUMN_FROM_MINUTES = "FromMinutes";
    protected static final String COLUMN_TO_MINUTES = "ToMinutes";
    protected static final String COLUMN_PRIORITY = "Priority";
    protected static final String COLUMN_HAS_ALARM_VOICE = "HasAlarmVoice";
    protected static final String COLUMN_VOICE_ALARM = "VoiceAlarm";
    protected static final String COLUMN_BACKGROUND_COLOR = "BackgroundColor";
    protected static final String COLUMN_FORE_COLOR = "ForeColor";
    protected static final String COLUMN_ICON = "Icon";
    protected static final String COLUMN_SHOW = "Show";
    protected static final String COLUMN_ORDERS = "Orders";
    protected static final String COLUMN_SOURCE = "Source";
    protected static final String COLUMN_PARAM = "Param";
    protected static final String COLUMN_SPEECH_SYNTHESIZER_VOICE = "SpeechSynthesizerVoice";

    public static String getCreateTableQuery() {
        Log.d("", "getQueryCreateTable .................... " + TABLE_NAME);

        // Every column is nullable, and only HasLimitedTime and HasAlarmVoice get a default, which
        // is 0.
        return "CREATE TABLE " + TABLE_NAME + "("
                + COLUMN_PK_COMMAND_ID + " INTEGER ,"
                + COLUMN_FK_STEP_WORKFLOW_ID + " INTEGER ,"
                + COLUMN_COMMAND_NAME + " VARCHAR(100),"
                + COLUMN_HAS_LIMITED_TIME + " BOOL DEFAULT (0) ,"
                + COLUMN_FROM_MINUTES + " INTEGER, "
                + COLUMN_TO_MINUTES + " INTEGER, "
                + COLUMN_PRIORITY + " INTEGER, "
                + COLUMN_HAS_ALARM_VOICE + " BOOL DEFAULT (0) ,"
                + COLUMN_VOICE_ALARM + " VARCHAR(50),"

                + COLUMN_BACKGROUND_COLOR + " INTEGER, "
                + COLUMN_FORE_COLOR + " INTEGER,"
                + COLUMN_ICON + " VARCHAR(50),"
                + COLUMN_SHOW + " INTEGER, "
                + COLUMN_ORDERS + " INTEGER, "
                + COLUMN_SOURCE + " INTEGER, "
                + COLUMN_PARAM + " VARCHAR,"
                + COLUMN_SPEECH_SYNTHESIZER_VOICE + " VARCHAR(100)"
                + ")";
    }

    public static String getDropTableQuery() {
        Log.d("", "getQueryDropTable .................... " + TABLE_NAME);
        // IF EXISTS lets this run on a database where the table was never created.
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static boolean recreateAndInsert(SQLiteDatabase db, List<TripData> listCommand) throws SQLDataException {
        // A null or empty list returns true without touching the table, so the existing rows stay.
        if (listCommand == null || listCommand.isEmpty())
            return true;

        // The table is dropped and rebuilt before inserting, so after success it holds exactly the
        // non-null entries of the list.
        db.execSQL(getDropTableQuery());
        db.execSQL(getCreateTableQuery());

        for (TripData command : listCommand) {
            // Null entries are skipped silently.
            if (command == null)
                continue;

            ContentValues cv = new ContentValues();
            // These field-to-column pairs must mirror the reads in queryCommandMap, because the
            // column names do not match the field names.
            cv.put(COLUMN_PK_COMMAND_ID, command.tripId);
            cv.put(COLUMN_FK_STEP_WORKFLOW_ID, command.statusId);
            cv.put(COLUMN_COMMAND_NAME, command.passengerName);
            // Boolean fields go into BOOL columns and are read back as getInt(...) > 0.
            cv.put(COLUMN_HAS_LIMITED_TIME, command.sharedRide);
            cv.put(COLUMN_FROM_MINUTES, command.distance);
            cv.put(COLUMN_TO_MINUTES, command.duration);
            cv.put(COLUMN_PRIORITY, command.fare);
            cv.put(COLUMN_HAS_ALARM_VOICE, command.cancelled);
            cv.put(COLUMN_VOICE_ALARM, command.pickupAddress);

            cv.put(COLUMN_BACKGROUND_COLOR, command.passengerCount);
            cv.put(COLUMN_FORE_COLOR, command.rating);
            cv.put(COLUMN_ICON, command.note);
            // Read back with a byte cast, so only values from -128 to 127 survive the round trip
            // unchanged.
            cv.put(COLUMN_SHOW, command.flags);
            cv.put(COLUMN_ORDERS, command.zoneId);
            cv.put(COLUMN_SOURCE, command.seatCount);
            // Param is written with BaseTable.serializeParams and read back with
            // BaseTable.applyParams; both must agree on the format.
            cv.put(COLUMN_PARAM, BaseTable.serializeParams(command));
            cv.put(COLUMN_SPEECH_SYNTHESIZER_VOICE, command.vehicleNumber);

            // insert returns -1 on failure instead of throwing.
            long rowId = db.insert(TABLE_NAME, null, cv);
            // A failed row stops the loop with SQLDataException, and rows inserted before it are
            // not removed by this method.
            if (rowId == -1)
                throw new SQLDataException("Không insertOrUpdate được dữ liệu vào bảng Command");
            else
                continue;
        }
        return true;
    }


    public static ArrayMap<Integer, TripData> queryByWorkflowSourceAndShow(Context context, TripStatus statusWf,
                                                                              TripData.Status2 show, TripData.Role source) {
        // Values are concatenated into the condition: workflow ID 3, source 1 and show 0 give
        // "FK_StepWorkflowID = 3 AND Source = 1 AND Show = 0".
        StringBuilder query = MiscUtil.newBuilder(COLUMN_FK_STEP_WORKFLOW_ID + " = ").append(statusWf.getId())
                .append(" AND ").append(COLUMN_SOURCE).append(" = ").append(source.value)
                .append(" AND ").append(COLUMN_SHOW).append(" = ").append(show.code);

        // Returns the map keyed by command ID, not a list.
        return queryCommandMap(context, query.toString());
    }

    public static ArrayMap<Integer, TripData> queryCommandMap(Context context, String queryCondition) {
        // Returned even after an error, so callers get an empty or partial map, never null.
        ArrayMap<Integer, TripData> mapCommand = new ArrayMap<>();
        Cursor cursor = null;
        try {
            // Each open is paired with the release call in the finally block.
            SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
            String[] columnsToQuerry = {COLUMN_PK_COMMAND_ID, COLUMN_COMMAND_NAME, COLUMN_HAS_LIMITED_TIME
                    , COLUMN_FROM_MINUTES, COLUMN_TO_MINUTES, COLUMN_PRIORITY, COLUMN_HAS_ALARM_VOICE, COLUMN_VOICE_ALARM
                    , COLUMN_BACKGROUND_COLOR, COLUMN_FORE_COLOR, COLUMN_ICON, COLUMN_SHOW, COLUMN_ORDERS
                    , COLUMN_SPEECH_SYNTHESIZER_VOICE, COLUMN_FK_STEP_WORKFLOW_ID, COLUMN_SOURCE, COLUMN_PARAM};

            // A null condition selects every row, and with no ORDER BY the row order is whatever
            // SQLite returns.
            cursor = db.query(TABLE_NAME, columnsToQuerry, queryCondition, null, null, null, null, null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TripData command = new TripData();
                command.tripId = cursor.getInt(cursor.getColumnIndex(COLUMN_PK_COMMAND_ID));
                command.passengerName = cursor.getString(cursor.getColumnIndex(COLUMN_COMMAND_NAME));
                command.sharedRide = cursor.getInt(cursor.getColumnIndex(COLUMN_HAS_LIMITED_TIME)) > 0;
                command.distance = cursor.getInt(cursor.getColumnIndex(COLUMN_FROM_MINUTES));
                command.duration = cursor.getInt(cursor.getColumnIndex(COLUMN_TO_MINUTES));
                command.fare = cursor.getInt(cursor.getColumnIndex(COLUMN_PRIORITY));
                command.cancelled = cursor.getInt(cursor.getColumnIndex(COLUMN_HAS_ALARM_VOICE)) > 0;
                command.pickupAddress = cursor.getString(cursor.getColumnIndex(COLUMN_VOICE_ALARM));
                command.passengerCount = cursor.getInt(cursor.getColumnIndex(COLUMN_BACKGROUND_COLOR));
                command.rating = cursor.getInt(cursor.getColumnIndex(COLUMN_FORE_COLOR));
                command.note = cursor.getString(cursor.getColumnIndex(COLUMN_ICON));
                command.flags = (byte) cursor.getInt(cursor.getColumnIndex(COLUMN_SHOW));
                command.zoneId = cursor.getInt(cursor.getColumnIndex(COLUMN_ORDERS));
                command.vehicleNumber = cursor.getString(cursor.getColumnIndex(COLUMN_SPEECH_SYNTHESIZER_VOICE));
                command.statusId = cursor.getInt(cursor.getColumnIndex(COLUMN_FK_STEP_WORKFLOW_ID));
                command.seatCount = cursor.getInt(cursor.getColumnIndex(COLUMN_SOURCE));
                // Param is applied after the fixed columns, so any field it sets overrides the
                // value read above.
                BaseTable.applyParams(command, cursor.getString(cursor.getColumnIndex(COLUMN_PARAM)));
                // A later row with the same tripId replaces the earlier one in the map.
                mapCommand.put(command.tripId, command);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            LogUtils.logException("", e);
        } finally {
            if (cursor != null)
                cursor.close();
            // Runs on every exit path, including when opening the database itself failed.
            DriverDatabaseHelper.getInstance(context).release();
        }
        return mapCommand;
    }

    /**
     * Unlike the other filters, source is taken here as a raw int.
     */
    public static ArrayList<TripData> queryByWorkflowAndSource(Context context, TripStatus statusWf, int source) {
        StringBuilder query = MiscUtil.newBuilder(COLUMN_FK_STEP_WORKFLOW_ID + " = ").append(statusWf.getId())
                .append(" AND ").append(COLUMN_SOURCE).append(" = ").append(source);
        return queryCommandList(context, query.toString());
    }

    public static ArrayList<TripData> queryListByWorkflowSourceAndShow(Context context, TripStatus statusWf, TripData.Status2 show, TripData.Role source) {
        StringBuilder query = MiscUtil.newBuilder(COLUMN_FK_STEP_WORKFLOW_ID + " = ").append(statusWf.getId())
                .append(" AND ").append(COLUMN_SOURCE).append(" = ").append(source.value)
                .append(" AND ").append(COLUMN_SHOW).append(" = ").append(show.code);
        return queryCommandList(context, query.toString());
    }

    public static ArrayList<TripData> queryAllCommands(Context context) {
        // A null condition makes the query return every row.
        return queryCommandList(context, null);
    }

    public static TripData findByIdAndSource(Context context, int commandId, int source) {
        TripData command = new TripData();
        // -1 returns a default TripData without querying, and a missing row gives the same, so the
        // result is never null.
        if (commandId == -1)
            return command;

        ArrayList<TripData> listTemp =
                queryCommandList(context, COLUMN_PK_COMMAND_ID + " = " + commandId +
                        " AND " + COLUMN_SOURCE + " = " + source);
        // Because the map is keyed by ID, this list holds at most one entry.
        if (listTemp.size() > 0)
            return listTemp.get(0);
        else
            return command;
    }

    public static TripData findById(Context context, int commandId) {
        TripData command = new TripData();
        if (commandId == -1)
            return command;

        ArrayList<TripData> listTemp =
                queryCommandList(context, COLUMN_PK_COMMAND_ID + " = " + commandId);
        if (listTemp.size() > 0)
            return listTemp.get(0);
        else
            return command;
    }

    public static ArrayList<TripData> queryCommandList(Context context, String queryCondition) {
        ArrayMap<Integer, TripData> mapCommand = queryCommandMap(context, queryCondition);
        // Copies the map's values into a new list, so rows are already collapsed by ID and the
        // list is independent of the map.
        return new ArrayList<>(mapCommand.values());
    }
}
