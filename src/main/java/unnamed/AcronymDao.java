/*
 * Stores short-word and full-word pairs in the Acronyms table of the database that
 * DriverDatabaseHelper opens. insertAcronyms rebuilds the table on a database the caller passes
 * in, and inserts each entry. loadAcronymMap and loadAcronyms open the database through the
 * helper, read every row inside a transaction and release the helper at the end. createTable only
 * drops and recreates the table. The two loaders log a read error instead of throwing it, so they
 * can return an empty or partly filled result.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.collection.ArrayMap;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

public class AcronymDao extends BaseTable {
    private static final String TABLE_NAME = "Acronyms";

    private static final String SHORT_WORD_COLUMN = "ShortWord";
    private static final String FULL_WORD_COLUMN = "FullWord";

    /**
     * Both loaders query with this column list.
     */
    private static final String[] COLUMNS = {
            SHORT_WORD_COLUMN,FULL_WORD_COLUMN};

    public static String getCreateTableQuery() {
        String sql;
        AppLog.debug("getQueryCreateTable .................... " + TABLE_NAME);
        // The table declares no key or unique constraint, so the same short word can be stored
        // more than once.
        sql = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + "(" + SHORT_WORD_COLUMN + " VACHAR(50) ,"
                + FULL_WORD_COLUMN + " VACHAR(50))";
        return sql;
    }

    public static String getDropTableQuery() {
        AppLog.debug("getQueryDropTable .................... " + TABLE_NAME);
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static ArrayMap<String, String> loadAcronymMap(Context context) {
        ArrayMap<String, String> map = new ArrayMap<>();
        int count;
        SQLiteDatabase db = null;
        try {
            // The transaction begun next is ended in the finally block, and release runs there
            // even when openWritable throws.
            db = DriverDatabaseHelper.getInstance(context).openWritable();
            db.beginTransaction();
            Cursor cursor = null;
            // retry the query up to three times while the table reads empty
            for (count = 0; count < 3; count++) {
                if (cursor != null)
                    cursor.close();
                cursor = db.query(TABLE_NAME, COLUMNS,
                        null, null, null, null, null);
                // If all three attempts return no rows, the loop ends holding the last empty
                // cursor, and the reading loop below adds nothing.
                if (cursor.getCount() > 0)
                    break;
            }

            // On an empty cursor moveToFirst returns false and isAfterLast is true, so the while
            // loop body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A later row with the same short word overwrites the earlier one in the map.
                map.put(cursor.getString(cursor.getColumnIndex(SHORT_WORD_COLUMN)),
                        cursor.getString(cursor.getColumnIndex(
                                FULL_WORD_COLUMN)));
                cursor.moveToNext();
            }
            cursor.close();
            // This line is reached only if every row was read without an exception.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.error(TABLE_NAME, e);
        } finally {
            if(db != null)
                db.endTransaction();
            DriverDatabaseHelper.getInstance(context).release();
        }
        return map;
    }

    /**
     * db must already be open. Each non-null entry gets up to three insert attempts. A third
     * result of -1, the failure value of SQLiteDatabase.insert, throws SQLDataException, and rows
     * inserted before it stay unless the caller's transaction rolls them back.
     */
    public static boolean insertAcronyms(SQLiteDatabase db, List<AcronymEntry> acronymEntries) throws SQLDataException {
        long count = 0;
        // Dropping and recreating the table first means it ends up holding only the given entries;
        // an empty list leaves it empty.
        db.execSQL(getDropTableQuery());
        db.execSQL(getCreateTableQuery());

        for (AcronymEntry item : acronymEntries) {
            // Null entries are skipped and are not counted as failures.
            if(item == null)
                continue;
            count = -1;
            ContentValues cv = new ContentValues();
            cv.put(SHORT_WORD_COLUMN, item.shortWord);
            cv.put(FULL_WORD_COLUMN, item.fullWord);
            for (int i = 0; i < 3; i++) {
                count = db.insert(TABLE_NAME, null, cv);
                if (count != -1)
                    break;
            }
            if (count == -1)
                throw new SQLDataException("Không insertOrUpdate được dữ liệu vào bảng Command");
        }
        return true;
    }

    public static List<AcronymEntry> loadAcronyms(Context context) {
        List<AcronymEntry> map = new ArrayList<>();
        int count;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DriverDatabaseHelper.getInstance(context).openWritable();
            db.beginTransaction();
            // retry the query up to three times while the table reads empty
            for (count = 0; count < 3; count++) {
                if (cursor != null)
                    cursor.close();
                cursor = db.query(TABLE_NAME, COLUMNS,
                        null, null, null, null, null);
                if (cursor.getCount() > 0)
                    break;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AcronymEntry item = new AcronymEntry();
                // Short words come back upper-cased and trimmed, and full words trimmed: a stored
                // " abc " is read as "ABC". A null column makes the chained call throw, which the
                // catch below logs, and the entries read so far are returned.
                item.shortWord = cursor.getString(cursor.getColumnIndex(SHORT_WORD_COLUMN)).toUpperCase().trim();
                item.fullWord = cursor.getString(cursor.getColumnIndex(FULL_WORD_COLUMN)).trim();
                map.add(item);
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.error(TABLE_NAME, e);
        } finally {
            // cursor is declared outside the try so that this block can close it when an exception
            // stopped the reading early.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if(db != null)
                db.endTransaction();
            DriverDatabaseHelper.getInstance(context).release();
        }
        return map;
    }

    /**
     * Every existing row is discarded. Errors are only logged, and release always runs.
     */
    public static void createTable(Context context) {
        try {
            SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
            db.execSQL(getDropTableQuery());
            db.execSQL(getCreateTableQuery());
        } catch (Exception e) {
            LogUtils.logException("", e);
        }finally {
            DriverDatabaseHelper.getInstance(context).release();
        }
    }
}
