/*
 * Keeps a FeeOptions record in an SQLite table. save writes pricing, surcharge, discount and tax
 * into the VehicleType, LandMark, Command and Setting columns, plus a serialized Params string,
 * and readLatest maps them back from the row with the highest ID. Methods taking a Context open
 * the database through DriverDatabaseHelper, log and swallow exceptions, and release it in
 * finally; methods taking an SQLiteDatabase leave opening, releasing and errors to the caller.
 * recreate rebuilds the table with one inserted row, and resetSyncFlags zeroes chosen fields and
 * writes them back.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class VersionDataTable extends BaseTable {
    /**
     * This is the table's SQL name; changing it would leave rows stored under the old name unread.
     */
    public static final String TABLE_NAME = "VesionData";
    private static final String ID_COLUMN = "ID";
    private static final String VEHICLE_TYPE_COLUMN = "VehicleType";
    private static final String LANDMARK_COLUMN = "LandMark";
    private static final String COMMAND_COLUMN = "Command";
    private static final String SETTING_COLUMN = "Setting";
    private static final String PARAMS_COLUMN = "Params";

    /**
     * AUTOINCREMENT gives the newest insert the highest ID, which readLatest relies on.
     */
    public static String getCreateTableQuery() {
        AppLog.debug("getQueryCreateTable .................... " + TABLE_NAME);
        return "CREATE TABLE " + TABLE_NAME + "(" +
                ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                VEHICLE_TYPE_COLUMN + " INTEGER ," +
                LANDMARK_COLUMN + " INTEGER," +
                SETTING_COLUMN + " INTEGER," +
                COMMAND_COLUMN + " INTEGER," +
                PARAMS_COLUMN + " VARCHAR(50)" +
                ")";
    }

    private static boolean insertRow(SQLiteDatabase db, FeeOptions versionData) {
        return save(db, versionData, true);
    }

    /**
     * On any failure, the default FeeOptions built first is returned.
     */
    public static FeeOptions load(Context context) {
        FeeOptions versionData = new FeeOptions();
        try {
            SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
            versionData = readLatest(db);
        } catch (Exception e) {
            LogUtils.logException("", e);
        } finally {
            DriverDatabaseHelper.getInstance(context).release();
        }
        return versionData;
    }

    public static FeeOptions readLatest(SQLiteDatabase db) {
        FeeOptions versionData = new FeeOptions();
        // Chỉ lấy 1 record mới nhất
        Cursor mCursor = db.query(TABLE_NAME, new String[]{
                        VEHICLE_TYPE_COLUMN, LANDMARK_COLUMN, COMMAND_COLUMN,
                        SETTING_COLUMN, PARAMS_COLUMN},
                null,
                null,
                null,
                null,
                " " + ID_COLUMN + " DESC ", "1");
        // On an empty table moveToFirst fails and isAfterLast is true, so the defaults are
        // returned; otherwise the loop reads one row and breaks.
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            versionData.pricing = mCursor.getInt(mCursor.getColumnIndex(VEHICLE_TYPE_COLUMN));
            versionData.surcharge = mCursor.getInt(mCursor.getColumnIndex(LANDMARK_COLUMN));
            versionData.discount = mCursor.getInt(mCursor.getColumnIndex(COMMAND_COLUMN));
            versionData.tax = mCursor.getInt(mCursor.getColumnIndex(SETTING_COLUMN));
            // The Params text is decoded into the record by applyParams.
            applyParams(versionData, mCursor.getString(mCursor.getColumnIndex(PARAMS_COLUMN)));
            break;
        }
        mCursor.close();
        return versionData;
    }

    public static int deleteAll(Context context) {
        try {
            SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
            // Returns the count of deleted rows, or 0 after a logged failure.
            return db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            AppLog.error("delete: bị lỗi khi xóa dữ liệu cho bảng: " + TABLE_NAME, e);
        } finally {
            DriverDatabaseHelper.getInstance(context).release();
        }
        return 0;
    }

    public static String getDropTableQuery() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Drops all rows before inserting the given record, so exactly one row remains when the insert
     * succeeds.
     */
    public static boolean recreate(SQLiteDatabase db, FeeOptions versionData) {
        db.execSQL(getDropTableQuery());
        db.execSQL(getCreateTableQuery());
        return insertRow(db, versionData);
    }

    private static boolean save(SQLiteDatabase db, FeeOptions versionData, boolean isInsert) {
        ContentValues args = new ContentValues();
        args.put(VEHICLE_TYPE_COLUMN, versionData.pricing);
        args.put(LANDMARK_COLUMN, versionData.surcharge);
        args.put(COMMAND_COLUMN, versionData.discount);
        args.put(SETTING_COLUMN, versionData.tax);
        args.put(PARAMS_COLUMN, serializeParams(versionData));
        if (isInsert) {
            return db.insert(TABLE_NAME, null, args) != -1;
        } else {
            // With a null where clause, the update rewrites every row, not only the latest.
            return db.update(TABLE_NAME, args, null, null) != -1;
        }
    }

    public static boolean resetSyncFlags(Context ctx, int dataType) {
        try {
            SQLiteDatabase db = DriverDatabaseHelper.getInstance(ctx).openWritable();
            // The current values are read first, so fields not selected by dataType are written
            // back unchanged.
            FeeOptions row = readLatest(db);

            // Masks 1, 2, 4 and 8 select surcharge, region, quotation and pricing, and several can
            // be set in one call; any exception makes the method return false.
            if (BitFlags.isSet(dataType, 1)) {
                LogUtils.logDebug("Đồng bộ lại LANDMARK");
                row.surcharge = 0;
            }
            if (BitFlags.isSet(dataType, 2)) {
                LogUtils.logDebug("Đồng bộ lại REGION");
                row.region = 0;
            }
            if (BitFlags.isSet(dataType, 4)) {
                LogUtils.logDebug("Đồng bộ lại QUOTATION");
                row.quotation = 0;
            }
            if (BitFlags.isSet(dataType, 8)) {
                LogUtils.logDebug("Đồng bộ lại VEHICLE_TYPE");
                row.pricing = 0;
            }
            return save(db, row, false);
        } catch (Exception e) {
            LogUtils.logException("", e);
        } finally {
            DriverDatabaseHelper.getInstance(ctx).release();
        }
        return false;
    }

    public static void addParamsColumn(Context ctx) {
        try {
            SQLiteDatabase db = DriverDatabaseHelper.getInstance(ctx).openWritable();
            // SQLite rejects adding a column that already exists; that error is logged and
            // swallowed, so a repeat call only logs.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PARAMS_COLUMN + " VARCHAR(50);");
        } catch (Exception e) {
            AppLog.error("createParamsColum: tạo cột: " + TABLE_NAME, e);
        } finally {
            DriverDatabaseHelper.getInstance(ctx).release();
        }
    }
}
