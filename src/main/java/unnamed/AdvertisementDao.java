/*
 * Keeps advertisement records in one SQLite table, reached through the shared
 * DriverDatabaseHelper. Each public method that takes a Context opens the database and, in
 * finally, hands it back with release(), except createTables, which calls close(). queryAllMap
 * instead works on a database the caller already holds. That lets insertOrUpdateAll read the
 * existing rows keyed by IdInServer, then update, insert and delete inside one transaction. Errors
 * are logged and swallowed, so callers see null, empty, zero or false results rather than
 * exceptions.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every read method maps the same ten columns into Advertisement fields and passes the Params
 * text, together with the object, to BaseTable.applyParams; none of the write methods here put a
 * value in Params.
 */
public class AdvertisementDao extends BaseTable {
    public static final String TABLE_NAME = "Advertisement";

    /**
     * id is the local AUTOINCREMENT key and is used only by updateOne; IdInServer is the key for
     * syncing and for the maps built from the table.
     */
    private static final String COL_ID = "id";
    private static final String COL_ID_IN_SERVER = "IdInServer";
    private static final String COL_NAME = "Name";
    private static final String COL_LINK = "Link";
    private static final String COL_OTHER = "Other";
    private static final String COL_FILE_NAME = "FileName";
    private static final String COL_TIME = "Time";
    private static final String COL_CAPACITY = "Capacity";
    private static final String COL_IS_DOWNLOADED = "IsDownloaded";
    private static final String COL_PARAMS = "Params";

    public static String getCreateTableSql() {
        AppLog.debug("getQueryCreateTable .................... " + TABLE_NAME);
        // The column names are spelled out literally here rather than taken from the COL_
        // constants, so renaming a constant also means editing this statement.
        return "CREATE TABLE Advertisement(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "IdInServer INTEGER ," +
                "Name VARCHAR(100)," +
                "FileName VARCHAR(100)," +
                "Time INTEGER ," +
                "Capacity INTEGER ," +
                "Other VARCHAR ," +
                "Link VARCHAR ," +
                "IsDownloaded INTEGER ," +
                "Params VARCHAR)";
    }

    public static String getDropTableSql() {
        AppLog.debug("getQueryDropTable .................... " + TABLE_NAME);
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Returns whatever queryAllMap gives: a map keyed by IdInServer, or null when the table is
     * empty, when every attempt finds no rows, or when an exception is thrown.
     */
    public static HashMap<Integer, Advertisement> getAllMap(Context activity) {
        HashMap<Integer, Advertisement> list = null;
        try {
            final SQLiteDatabase db = DriverDatabaseHelper.getInstance(activity).openWritable();
            list = queryAllMap(db);
        } catch (Exception e) {
            AppLog.error("", e);
        } finally {
            DriverDatabaseHelper.getInstance(activity).release();
        }

        return list;
    }

    /**
     * Only rows with IsDownloaded above zero are read, keyed by FileName; rows that share a
     * FileName collapse into the last one read. The result is an empty map, never null, when
     * nothing matches or an error occurs.
     */
    public static ArrayMap<String, Advertisement> getDownloadedMap(Context activity) {
        ArrayMap<String, Advertisement> list = new ArrayMap<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DriverDatabaseHelper.getInstance(activity).openWritable();
            // The transaction only wraps reads; it is marked successful at the end of the try and
            // ended in finally, so an exception ends it without that mark.
            db.beginTransaction();

            final String[] projection = {
                    COL_ID,
                    COL_ID_IN_SERVER,
                    COL_NAME,
                    COL_LINK,
                    COL_OTHER,
                    COL_TIME,
                    COL_CAPACITY,
                    COL_PARAMS,
                    COL_FILE_NAME,
                    COL_IS_DOWNLOADED
            };

            // query tối đa 3 lần cho đến khi có dữ liệu
            // Up to three attempts; if all three come back empty, the last empty cursor is used
            // and the map stays empty.
            for (int i = 0; i < 3; i++) {
                // The previous attempt's cursor is closed before the next query, so at most one
                // cursor is open when the loop ends.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = db.query(TABLE_NAME, projection, COL_IS_DOWNLOADED + " > 0", null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    break;
                }
            }

            if (cursor != null) {
                Advertisement newData;
                Cursor rc = cursor;

                // On an empty cursor moveToFirst fails and isAfterLast is true, so the body is
                // skipped and the map stays empty.
                for (rc.moveToFirst(); !rc.isAfterLast(); rc.moveToNext()) {
                    newData = new Advertisement();

                    newData.id = rc.getInt(rc.getColumnIndex(COL_ID));
                    newData.idInServer = rc.getInt(rc.getColumnIndex(COL_ID_IN_SERVER));
                    newData.name = rc.getString(rc.getColumnIndex(COL_NAME));
                    newData.fileName = rc.getString(rc.getColumnIndex(COL_FILE_NAME));
                    newData.other = rc.getString(rc.getColumnIndex(COL_OTHER));
                    newData.link = rc.getString(rc.getColumnIndex(COL_LINK));
                    newData.time = rc.getLong(rc.getColumnIndex(COL_TIME));
                    newData.capacity = rc.getLong(rc.getColumnIndex(COL_CAPACITY));
                    // Any positive stored value counts as downloaded, matching the > 0 filter in
                    // the query.
                    newData.downloaded = rc.getInt(rc.getColumnIndex(COL_IS_DOWNLOADED)) > 0;

                    String extra = rc.getString(rc.getColumnIndex(COL_PARAMS));
                    BaseTable.applyParams(newData, extra);

                    list.put(newData.fileName, newData);
                }
                rc.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.error("", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
            }

            DriverDatabaseHelper.getInstance(activity).release();
        }

        return list;
    }

    /**
     * The query has no selection, so despite the method name every row is returned, downloaded or
     * not, in the order the query yields them. The result is an empty list on error.
     */
    public static List<Advertisement> getDownloadedList(Context activity) {
        List<Advertisement> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DriverDatabaseHelper.getInstance(activity).openWritable();
            db.beginTransaction();

            final String[] projection = {
                    COL_ID,
                    COL_ID_IN_SERVER,
                    COL_NAME,
                    COL_LINK,
                    COL_OTHER,
                    COL_TIME,
                    COL_CAPACITY,
                    COL_PARAMS,
                    COL_FILE_NAME,
                    COL_IS_DOWNLOADED
            };

            // query tối đa 3 lần cho đến khi có dữ liệu
            for (int i = 0; i < 3; i++) {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = db.query(TABLE_NAME, projection, null, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    break;
                }
            }
            if (cursor != null) {
                Advertisement newData;
                Cursor rc = cursor;

                for (rc.moveToFirst(); !rc.isAfterLast(); rc.moveToNext()) {
                    newData = new Advertisement();

                    newData.id = rc.getInt(rc.getColumnIndex(COL_ID));
                    newData.idInServer = rc.getInt(rc.getColumnIndex(COL_ID_IN_SERVER));
                    newData.name = rc.getString(rc.getColumnIndex(COL_NAME));
                    newData.fileName = rc.getString(rc.getColumnIndex(COL_FILE_NAME));
                    newData.other = rc.getString(rc.getColumnIndex(COL_OTHER));
                    newData.link = rc.getString(rc.getColumnIndex(COL_LINK));
                    newData.time = rc.getLong(rc.getColumnIndex(COL_TIME));
                    newData.capacity = rc.getLong(rc.getColumnIndex(COL_CAPACITY));

                    newData.downloaded = rc.getInt(rc.getColumnIndex(COL_IS_DOWNLOADED)) > 0;

                    // Only downloaded rows get downloadState 3; the other rows keep the value a
                    // new Advertisement starts with.
                    if (newData.downloaded) {
                        newData.downloadState = 3;
                    }

                    String extra = rc.getString(rc.getColumnIndex(COL_PARAMS));
                    BaseTable.applyParams(newData, extra);

                    list.add(newData);
                }
                rc.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.error("", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
            }

            DriverDatabaseHelper.getInstance(activity).release();
        }

        return list;
    }

    /**
     * Uses the caller's database and never opens or releases it, so it can run inside the
     * transaction of insertOrUpdateAll. The map is keyed by the IdInServer column, and FileName is
     * not copied into the objects.
     */
    public static HashMap<Integer, Advertisement> queryAllMap(final SQLiteDatabase db) {
        HashMap<Integer, Advertisement> list = null;
        try {

            final String[] projection = {
                    COL_ID,
                    COL_ID_IN_SERVER,
                    COL_NAME,
                    COL_LINK,
                    COL_OTHER,
                    COL_TIME,
                    COL_CAPACITY,
                    COL_PARAMS,
                    COL_FILE_NAME,
                    COL_IS_DOWNLOADED
            };
            // query tối đa 3 lần cho đến khi có dữ liệu
            Cursor cursor = null;
            for (int i = 0; i < 3; i++) {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = db.query(TABLE_NAME, projection, null, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // The map is created only once a query returns rows, so a null result covers
                    // both an empty table and an exception before this point.
                    list = new HashMap<>();
                    break;
                }
            }


            if (list != null) {
                Advertisement newData;
                Cursor rc = cursor;
                for (rc.moveToFirst(); !rc.isAfterLast(); rc.moveToNext()) {
                    newData = new Advertisement();

                    newData.id = rc.getInt(rc.getColumnIndex(COL_ID));
                    newData.idInServer = rc.getInt(rc.getColumnIndex(COL_ID_IN_SERVER));
                    newData.name = rc.getString(rc.getColumnIndex(COL_NAME));
                    newData.other = rc.getString(rc.getColumnIndex(COL_OTHER));
                    newData.link = rc.getString(rc.getColumnIndex(COL_LINK));
                    newData.time = rc.getLong(rc.getColumnIndex(COL_TIME));
                    newData.capacity = rc.getLong(rc.getColumnIndex(COL_CAPACITY));

                    newData.downloaded = rc.getInt(rc.getColumnIndex(COL_IS_DOWNLOADED)) > 0;

                    String extra = rc.getString(rc.getColumnIndex(COL_PARAMS));
                    BaseTable.applyParams(newData, extra);

                    // Rows with the same IdInServer overwrite each other, so the map holds one
                    // object per server id.
                    list.put(newData.idInServer, newData);
                }
                rc.close();
            } else if (cursor != null) {
                // No map was built, but the last empty cursor is still open and is closed here.
                cursor.close();
            }
        } catch (Exception e) {
            AppLog.error("", e);
        }
        return list;
    }


    // Xóa tất cả dữ liệu của bang thi hiện tại
    public static int deleteAll(Context activity) {
        // Returns the number of rows deleted, or 0 when the delete fails; it runs without a
        // transaction.
        int result = 0;
        try {
            SQLiteDatabase db = DriverDatabaseHelper.getInstance(activity).openWritable();
            result = db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            AppLog.error("delete: bị lỗi khi xóa dữ liệu cho bảng: " + TABLE_NAME, e);
        } finally {
            DriverDatabaseHelper.getInstance(activity).release();
        }

        return result;
    }

    /**
     * Incoming objects carry the server id in their id field, which is written to IdInServer.
     * Example: stored IdInServer {5, 7} and incoming ids [5, 9] give an update for 5, an insert
     * for 9, and a delete for 7. If an exception stops the loop, the transaction ends without
     * being marked successful, while items added before it stay in the returned list.
     */
    public static List<Advertisement> insertOrUpdateAll(Context activity, List<Advertisement> list) {
        LogUtils.logDebug("chèn quảng cáo insertOrUpdate ...........................................");
        List<Advertisement> insertedList = new ArrayList<>();
        long flag;
        SQLiteDatabase db = null;
        try {
            db = DriverDatabaseHelper.getInstance(activity).openWritable();
            db.beginTransaction();

            // Uses the open transaction's database. When the table is empty this is null, so every
            // item is inserted and nothing is deleted.
            HashMap<Integer, Advertisement> allServerIds = queryAllMap(db);

            for (Advertisement loc : list) {
                // Null entries are skipped and never appear in the returned list.
                if (loc == null) {
                    continue;
                }

                ContentValues cv = new ContentValues();

                cv.put(COL_ID_IN_SERVER, loc.id);
                cv.put(COL_NAME, loc.name);
                cv.put(COL_LINK, loc.link);
                cv.put(COL_OTHER, loc.other);
                cv.put(COL_FILE_NAME, loc.fileName);
                cv.put(COL_CAPACITY, loc.capacity);
                cv.put(COL_TIME, loc.time);
                cv.put(COL_IS_DOWNLOADED, loc.downloaded ? 1 : 0);
                if (allServerIds != null) {
                    // Removing the id records that it is still present, so the delete loop below
                    // keeps its row. A repeated id in the input is no longer in the map on its
                    // second occurrence, so it is inserted as an extra row.
                    if (allServerIds.remove(loc.id) != null) {
                        flag = db.update(TABLE_NAME, cv, COL_ID_IN_SERVER + " = " + loc.id, null);
                    } else {
                        flag = db.insert(TABLE_NAME, null, cv);
                    }
                } else {
                    flag = db.insert(TABLE_NAME, null, cv);
                }
                // insert returns -1 on failure, but update returns a row count, so an update that
                // touches 0 rows still counts as success here.
                if (flag != -1) {
                    insertedList.add(loc);
                }
            }

            if (allServerIds != null) {
                // Các id trên server chưa được sử dụng đếu không còn nữa
                // => xoá đi
                for (Integer id : allServerIds.keySet()) {
                    // Whatever ids remain were not in the incoming list, so their rows are
                    // removed.
                    db.delete(TABLE_NAME, COL_ID_IN_SERVER + " = " + id, null);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logException("", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }

            DriverDatabaseHelper.getInstance(activity).release();
        }
        return insertedList;
    }

    /**
     * Matches on the local id column and keeps info.idInServer in IdInServer. Returns true only
     * if at least one row changed; an exception returns false.
     */
    public static boolean updateOne(Context activity, Advertisement info) {
        boolean isSuccess = false;
        SQLiteDatabase db = null;
        try {
            db = DriverDatabaseHelper.getInstance(activity).openWritable();
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put(COL_ID_IN_SERVER, info.idInServer);
            cv.put(COL_NAME, info.name);
            cv.put(COL_LINK, info.link);
            cv.put(COL_OTHER, info.other);
            cv.put(COL_FILE_NAME, info.fileName);
            cv.put(COL_CAPACITY, info.capacity);
            cv.put(COL_TIME, info.time);
            cv.put(COL_IS_DOWNLOADED, info.downloaded ? 1 : 0);

            // The where clause uses the local id, so an object read by queryAllMap, which also
            // fills id, can be passed here.
            String where = COL_ID + " = " + info.id;
            long flag = db.update(TABLE_NAME, cv, where, null);
            db.setTransactionSuccessful();

            // The transaction is already marked successful before this check, so a match on zero
            // rows still commits and just returns false.
            isSuccess = flag > 0;
        } catch (Exception e) {
            LogUtils.logException("", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }

            DriverDatabaseHelper.getInstance(activity).release();
        }
        return isSuccess;
    }


    /**
     * Dropping before creating wipes every stored advertisement. The two statements run outside a
     * transaction, so if the create fails after the drop, no table is left. The helper is closed
     * rather than released in finally.
     */
    public static void createTables(Context activity) {
        SQLiteDatabase db = null;
        try {
            db = DriverDatabaseHelper.getInstance(activity).openWritable();

            // xoá nếu tồn tại
            final String sqlDrop = getDropTableSql();
            db.execSQL(sqlDrop);

            // Tạo mới
            final String sqlCreate = getCreateTableSql();
            db.execSQL(sqlCreate);


        } catch (Exception e) {
            LogUtils.logDetailed(e);
        } finally {
            DriverDatabaseHelper.getInstance(activity).close();
        }
    }

}
