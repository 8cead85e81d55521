/*
 * Stores landmark stops in a SQLite table and reads them back. A save replaces the whole table: it
 * drops it, recreates it from createTableSql and inserts one row for each non-null Stop. The two
 * loaders run the same query through the shared DriverDatabaseHelper and map each row back into a
 * Stop. One loader collects them into a map keyed by code and the other into a list, and both
 * release the helper when done.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.collection.ArrayMap;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

public class LandmarkTable extends BaseTable {

    public static final String TABLE_NAME = "Landmarks";
    private static final String COLUMN_PK_ID = "PK_LandmarkID";
    private static final String COLUMN_NAME = "Name";
    private static final String COLUMN_CODE = "Code";
    private static final String COLUMN_ADDRESS = "Address";
    private static final String COLUMN_LOCATION = "Location";
    private static final String COLUMN_ACTIVE = "Acitive";
    private static final String COLUMN_POLYGON = "Polygon";
    private static final String COLUMN_PARENT_ID = "ParentID";
    private static final String COLUMN_RADIUS = "Radius";
    private static final String COLUMN_OPTION_SERVER = "OptionServer";
    private static final String COLUMN_PARAMS = "Params";

    /**
     * IF NOT EXISTS lets this statement run again when the table already exists without failing.
     */
    public static String createTableSql() {
        Log.d("", "createTable .................... " + TABLE_NAME);
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME)
                .append("(")
                .append(COLUMN_PK_ID).append(" INTEGER ,")
                .append(COLUMN_NAME).append(" VARCHAR(50),")
                .append(COLUMN_ADDRESS).append(" VARCHAR(100),")
                .append(COLUMN_ACTIVE).append(" INTEGER, ")
                .append(COLUMN_POLYGON).append(" VARCHAR,")
                .append(COLUMN_PARENT_ID).append(" VARCHAR ,")
                .append(COLUMN_RADIUS).append(" INTEGER ,")
                .append(COLUMN_PARAMS).append(" VARCHAR,")
                .append(COLUMN_CODE).append(" VARCHAR,")
                .append(COLUMN_LOCATION).append(" VARCHAR(30))");
        return sb.toString();
    }

    public static String dropTableSql() {
        Log.d("", "dropTable .................... " + TABLE_NAME);
        StringBuilder sb = new StringBuilder();
        // IF EXISTS keeps the drop from failing when the table has never been created.
        sb.append("DROP TABLE IF EXISTS " + TABLE_NAME);
        return sb.toString();
    }

    public static boolean saveLandmarks(SQLiteDatabase db, List<Stop> landmarks) throws SQLDataException {
        // Stays true on every path; an insert failure is reported by throwing, not through this
        // value.
        boolean result = true;

        // A null or empty list leaves the existing table and its rows untouched instead of
        // clearing them.
        if (landmarks == null || landmarks.isEmpty()) return result;
        // Drop-then-create discards every earlier row, so each save fully replaces the stored set
        // rather than merging into it.
        db.execSQL(dropTableSql());
        db.execSQL(createTableSql());
        for (Stop landmark : landmarks) {
            // Null entries are skipped and produce no row.
            if (landmark != null) {
                ContentValues contentValues = new ContentValues();
                // Some Stop fields go into columns with other names: phone into Polygon, zone into
                // ParentID and kind into Radius. The loaders read them back from these same
                // columns.
                contentValues.put(COLUMN_PK_ID, landmark.id);
                contentValues.put(COLUMN_NAME, landmark.name);
                contentValues.put(COLUMN_ADDRESS, landmark.address);
                contentValues.put(COLUMN_LOCATION, encodeLocation(landmark.location));
                contentValues.put(COLUMN_POLYGON, landmark.phone);
                contentValues.put(COLUMN_PARENT_ID, landmark.zone);
                contentValues.put(COLUMN_RADIUS, landmark.kind);
                contentValues.put(COLUMN_CODE, landmark.code);
                long insertID = db.insert(TABLE_NAME, null, contentValues);
                // SQLiteDatabase.insert returns -1 on failure. The loop stops here, and rows
                // inserted before this one stay in the table because nothing in this method wraps
                // the loop in a transaction.
                if (insertID == -1) {
                    throw new SQLDataException("Không insertOrUpdate được dữ liệu vào bảng Command");
                }
            }
        }
        return result;
    }

    /**
     * Reads every row into a Stop keyed by its Code value; when two rows share a code, the later
     * row replaces the earlier entry.
     */
    public static ArrayMap<String, Stop> loadLandmarkMap(Context context) {
        ArrayMap<String, Stop> result = new ArrayMap<>();
        Cursor cursor = null;
        try {
            DriverDatabaseHelper dbhelper = DriverDatabaseHelper.getInstance(context);
            SQLiteDatabase database = dbhelper.openWritable();
            cursor = database.query(TABLE_NAME, new String[]{COLUMN_PK_ID, COLUMN_NAME, COLUMN_ACTIVE, COLUMN_LOCATION,
                            COLUMN_POLYGON, COLUMN_PARENT_ID, COLUMN_ADDRESS, COLUMN_RADIUS,
                            COLUMN_PARAMS, COLUMN_CODE},
                    null, null, null, null, null, null);
            // On an empty table isAfterLast is already true after moveToFirst, so the loop is
            // skipped and an empty map is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Stop landmark = new Stop();
                landmark.id = cursor.getInt(cursor.getColumnIndex(COLUMN_PK_ID));
                landmark.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                // The Acitive column is read into sortOrder.
                landmark.sortOrder = cursor.getInt(cursor.getColumnIndex(COLUMN_ACTIVE));
                landmark.location = BaseTable.readLatLng(cursor, COLUMN_LOCATION);
                landmark.phone = cursor.getString(cursor.getColumnIndex(COLUMN_POLYGON));
                landmark.zone = cursor.getString(cursor.getColumnIndex(COLUMN_PARENT_ID));
                landmark.address = cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS));
                landmark.kind = cursor.getInt(cursor.getColumnIndex(COLUMN_RADIUS));

                String params = cursor.getString(cursor.getColumnIndex(COLUMN_PARAMS));
                BaseTable.applyParams(landmark, params);
                landmark.code = cursor.getString(cursor.getColumnIndex(COLUMN_CODE));
                result.put(landmark.code, landmark);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            LogUtils.logDebug(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            // Releasing in finally balances the open done in the try, whether reading succeeded or
            // failed.
            DriverDatabaseHelper dbhelper = DriverDatabaseHelper.getInstance(context);
            dbhelper.release();
        }
        return result;
    }

    /**
     * Uses the same query and row mapping as loadLandmarkMap but collects rows in cursor order
     * into a list, so rows that share a code all appear.
     */
    public static ArrayList<Stop> loadLandmarks(Context context) {
        ArrayList<Stop> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            DriverDatabaseHelper dbhelper = DriverDatabaseHelper.getInstance(context);
            SQLiteDatabase database = dbhelper.openWritable();
            cursor = database.query(TABLE_NAME, new String[]{COLUMN_PK_ID, COLUMN_NAME, COLUMN_ACTIVE, COLUMN_LOCATION,
                            COLUMN_POLYGON, COLUMN_PARENT_ID, COLUMN_ADDRESS, COLUMN_RADIUS,
                            COLUMN_PARAMS, COLUMN_CODE},
                    null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Stop landmark = new Stop();
                landmark.id = cursor.getInt(cursor.getColumnIndex(COLUMN_PK_ID));
                landmark.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                landmark.sortOrder = cursor.getInt(cursor.getColumnIndex(COLUMN_ACTIVE));
                landmark.location = BaseTable.readLatLng(cursor, COLUMN_LOCATION);
                landmark.phone = cursor.getString(cursor.getColumnIndex(COLUMN_POLYGON));
                landmark.zone = cursor.getString(cursor.getColumnIndex(COLUMN_PARENT_ID));
                landmark.address = cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS));
                landmark.kind = cursor.getInt(cursor.getColumnIndex(COLUMN_RADIUS));
                // Unlike the map loader, this also keeps the raw Params text in note before
                // applyParams reads the same value.
                landmark.note = cursor.getString(cursor.getColumnIndex(COLUMN_PARAMS));

                String params = cursor.getString(cursor.getColumnIndex(COLUMN_PARAMS));
                BaseTable.applyParams(landmark, params);
                landmark.code = cursor.getString(cursor.getColumnIndex(COLUMN_CODE));

                result.add(landmark);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            LogUtils.logDebug(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            DriverDatabaseHelper dbhelper = DriverDatabaseHelper.getInstance(context);
            dbhelper.release();
        }
        return result;
    }
}
