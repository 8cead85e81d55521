/*
 * Keeps a SQLite table of additional fee types as ID/Name rows, written from and read back into
 * StatusMessage objects (code to ID, message to Name). insertList replaces the whole table on a
 * database the caller supplies. getList and recreateTable open the database through the
 * DriverDatabaseHelper singleton themselves and release it in finally. All three rebuild or read
 * the table through the same two query builders, so they share one schema.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

public class AdditionalFeeTypeTable extends BaseTable {

    public static final String TABLE_NAME = "AdditionalFeeType";
    private static final String COLUMN_ID = "ID";
    public static final String COLUMN_NAME = "Name";

    /**
     * Tạo table
     */
    public static String getQueryCreateTable() {
        Log.d("", "getQueryCreateTable .................... " + TABLE_NAME);
        // ID has no primary key or unique constraint, so duplicate codes in an inserted list are
        // all stored as separate rows.
        return "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("
                +COLUMN_ID+" INTEGER ,"
                +COLUMN_NAME+" VARCHAR(100))";
    }
    /**
     * Drop table
     */
    public static String getQueryDropTable() {
        Log.d("", "getQueryDropTable .................... " + TABLE_NAME);
        return "DROP TABLE IF EXISTS "+TABLE_NAME;
    }

    /**
     * Insert danh sách AdditionalFeeType vào db
     */
    public static boolean insertList(SQLiteDatabase db, List<StatusMessage> list) throws SQLDataException {
        // A null or empty list leaves the table untouched and still returns true. A non-empty list
        // first drops and recreates the table, so the old rows are gone before any insert runs.
        if (list != null && !list.isEmpty()) {
            db.execSQL(getQueryDropTable());
            db.execSQL(getQueryCreateTable());
            for (int i = 0; i < list.size(); i++) {
                StatusMessage item = list.get(i);
                // Null entries are skipped without error.
                if (item != null) {
                    ContentValues cv = new ContentValues();
                    cv.put(COLUMN_ID, item.code);
                    cv.put(COLUMN_NAME, item.message);

                    long result = db.insert(TABLE_NAME, null, cv);
                    // SQLiteDatabase.insert returns -1 on failure. The exception stops the loop,
                    // and rows inserted before it remain unless a transaction held by the caller
                    // rolls them back.
                    if (result == -1) {
                        throw new SQLDataException("Không insertOrUpdate được dữ liệu vào bảng Command");
                    }
                }
            }
        }
        return true;
    }

    public static ArrayList<StatusMessage> getList(Context context) {
        ArrayList<StatusMessage> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // get database
            DriverDatabaseHelper DBHelper = DriverDatabaseHelper.getInstance(context);
            SQLiteDatabase db = DBHelper.openWritable();
            cursor = db.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_NAME},
                    null, null, null, null,
                    null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StatusMessage item = new StatusMessage();

                item.code = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                item.message = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                result.add(item);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            // Errors, including a missing table, are only logged, so the caller receives whatever
            // rows were read before the failure, possibly none.
            LogUtils.logException("", ex);
        } finally {
            if (cursor != null)
                cursor.close();
            // The helper is released even when opening or reading failed, pairing with the
            // openWritable call above.
            DriverDatabaseHelper DBHelper = DriverDatabaseHelper.getInstance(context);
            DBHelper.release();
        }
        return result;

    }

    public static void recreateTable(Context context) {
        try {
            DriverDatabaseHelper dbHelper = DriverDatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.openWritable();

            // Dropping and recreating leaves an empty table with the current schema; failures are
            // logged and not rethrown.
            db.execSQL(getQueryDropTable());
            db.execSQL(getQueryCreateTable());
        } catch (Exception ex) {
            LogUtils.logDetailed(ex);
        } finally {
            DriverDatabaseHelper DBHelper = DriverDatabaseHelper.getInstance(context);
            DBHelper.release();
        }
    }
}
