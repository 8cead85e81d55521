/*
 * Stores key/value configuration rows in an SQLite table named Setting and loads them into an
 * in-memory ArrayMap keyed by setting key. Methods taking a Context open the database through
 * DriverDatabaseHelper and release or close it in finally. Methods taking an SQLiteDatabase use a
 * handle the caller owns and leave closing and transactions to it. saveAll replaces the whole
 * table by dropping and recreating it before inserting, while replaceSetting swaps one key by a
 * delete followed by an insert.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.collection.ArrayMap;

import java.sql.SQLDataException;
import java.util.List;

public class SettingDao extends BaseTable {
	private static final String TABLE_NAME = "Setting";
	private static final String colPkId = "PkID";
	private static final String colDataType = "DataType";
	private static final String colKey = "Key";
	private static final String colValue = "Value";

	/**
	 * This order matches the positional reads in findByKey: 0 id, 1 data type, 2 key, 3 value.
	 */
	private static final String[] columns = new String[] { colPkId, colDataType, colKey, colValue};

	public static String getCreateTableQuery() {
		AppLog.debug("getQueryCreateTable .................... " + TABLE_NAME);

		// Key is not declared unique, so several rows can share one key. Because the type name
		// contains CHAR, SQLite gives these columns text affinity and does not enforce the length
		// of 50.
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + colPkId
				+ " INTEGER PRIMARY KEY AUTOINCREMENT not null," + colDataType + " INTEGER ," + colKey + " VACHAR(50) ,"
				+ colValue + " VACHAR(50))";

	}
	
	public static String getDropTableQuery() {
		AppLog.debug("getQueryDropTable .................... " + TABLE_NAME);
		
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	
	
	/**
	 * Tải toàn bộ cấu hình từ cơ sở dữ liệu lên RAM
	 */
	public static boolean loadAll(Context context, ArrayMap<String, ConfigValue> list) {
		// True only when the query and copy both finish; on an exception it logs and returns
		// false, and any rows already put into the map stay there.
		boolean result = false;
        SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqLiteDatabase = DriverDatabaseHelper.getInstance(context).openWritable();
            sqLiteDatabase.beginTransaction();

			// Queries up to three times and stops at the first non-empty result; a table still
			// empty after three tries just adds nothing.
			for(int i = 0; i < 3; i++) {
				if(cursor != null) {
					cursor.close();
				}
				cursor = sqLiteDatabase.query(TABLE_NAME, columns, null, null, null, null, null);
				if(cursor.getCount() > 0) {
					break;
				}
			}
			cursor.moveToFirst();
			ConfigValue tmp = null;

			while (!cursor.isAfterLast()) {
				tmp = new ConfigValue();

				tmp.pkId = cursor.getInt(cursor.getColumnIndex(colPkId));
				tmp.dataType = cursor.getInt(cursor.getColumnIndex(colDataType));
				tmp.key = cursor.getString(cursor.getColumnIndex(colKey));
				tmp.value = cursor.getString(cursor.getColumnIndex(colValue));
				// A duplicate key overwrites the earlier entry, and entries already in the map
				// under other keys are kept.
				list.put(tmp.key, tmp);
				cursor.moveToNext();
			}

			cursor.close();

            // The transaction wraps only reads; marking it successful makes endTransaction commit
            // rather than roll back.
            sqLiteDatabase.setTransactionSuccessful();
			result = true;
		}catch (Exception e) {
			AppLog.error(TABLE_NAME, e);
		}finally {
			// Covers the exception path, where the cursor has not been closed yet.
			if(cursor != null) {
				cursor.close();
			}
			if(sqLiteDatabase != null) {
                sqLiteDatabase.endTransaction();
            }
			// The helper is released even when loading failed, pairing the openWritable call
			// above.
			DriverDatabaseHelper.getInstance(context).release();
		}

		return result;
	}

    /**
     * Same loading logic as loadAll but on a caller-owned database, with no transaction or
     * release. Exceptions reach the caller, and a null cursor after all tries becomes
     * IllegalArgumentException.
     */
    public static boolean loadAllFromDb(SQLiteDatabase db, ArrayMap<String, ConfigValue> list) {
        Cursor cursor = null;
        for(int i = 0; i < 3; i++) {
            if(null != cursor) {
                cursor.close();
            }
            cursor = db.query(TABLE_NAME, columns, null, null, null, null, null);
            if(null != cursor && cursor.getCount() > 0) {
                break;
            }
        }
        if(null != cursor) {
            cursor.moveToFirst();
            ConfigValue tmp = null;

            while (!cursor.isAfterLast()) {
                tmp = new ConfigValue();

                tmp.pkId = cursor.getInt(cursor.getColumnIndex(colPkId));
                tmp.dataType = cursor.getInt(cursor.getColumnIndex(colDataType));
                tmp.key = cursor.getString(cursor.getColumnIndex(colKey));
                tmp.value = cursor.getString(cursor.getColumnIndex(colValue));
                list.put(tmp.key, tmp);
                cursor.moveToNext();
            }

            cursor.close();

            return true;
        }else {
            throw new IllegalArgumentException("getSettings Lỗi khi không lấy được Cursor");
        }

    }
	
	public static ConfigValue findByKey(Context context, String givenKey) {
		ConfigValue result = null;
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();

			// String.valueOf turns a null key into the text "null", so a null key matches only
			// rows whose key is literally that string.
			Cursor cursor = db.query(TABLE_NAME, columns, colKey + " = ?", new String[] { String.valueOf(givenKey) }, null, null, null);
			cursor.moveToFirst();

			// When several rows share the key, each one overwrites result, so the last row wins;
			// with no match the method returns null.
			while (!cursor.isAfterLast()) {
				result = new ConfigValue();

				result.pkId = cursor.getInt(0);
				result.dataType = cursor.getInt(1);
				result.key = cursor.getString(2);
				result.value = cursor.getString(3);
				cursor.moveToNext();
			}

			cursor.close();


		}catch (Exception e) {
			AppLog.error(TABLE_NAME, e);
		}finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		
		return result;
	}
	
	/**
	 * Lưu setting vào cơ sở dữ liệu
	 */
	public static boolean saveAll(SQLiteDatabase db, List<ConfigValue> list, ArrayMap<String, ConfigValue> map) throws SQLDataException {
		// A null or empty list changes nothing and still returns true.
		if(null != list && !list.isEmpty()) {
			// Dropping and recreating the table clears every old row before the list is written.
			db.execSQL(getDropTableQuery());
			db.execSQL(getCreateTableQuery());
			for(ConfigValue set : list) {
				if(null == set)continue;
				ContentValues cv = new ContentValues();
				cv.put(colKey, set.key);
				cv.put(colDataType, set.dataType);
				cv.put(colValue, set.value);

				long result = -1;
				// Each insert is tried up to three times. If all three fail, SQLDataException
				// stops the save, and rows written earlier stay inserted and mapped unless the
				// caller's transaction rolls them back.
				for(int i = 0; i < 3; i++) {
					result = db.insert(TABLE_NAME, null, cv);
					if(result != -1) {
						break;
					}
				}

				if(result == -1) {
					throw new SQLDataException("Không insertOrUpdate được dữ liệu vào bảng Command");
				}
				// Only rows that were written reach the map, and the map is not cleared first.
				map.put(set.key, set);
			}

		}
		return true;
	}

	public static boolean replaceSetting(Context context, ConfigValue setting) {
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			// Deleting first removes every row with this key, so at most the one new row remains.
			// A null setting throws here on setting.key; the exception is logged and false is
			// returned.
			db.delete(TABLE_NAME, colKey + " = ?", new String[] { String.valueOf(setting.key) });
            return insertSetting(db, setting);

		}catch (Exception e) {
			AppLog.error(TABLE_NAME, e);
		}finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		return false;

	}
	
	public static boolean insertSetting(SQLiteDatabase db, ConfigValue setting) {
		if(null != setting) {
			ContentValues denominationRecord = new ContentValues();
			denominationRecord.put(colKey, setting.key);
			denominationRecord.put(colDataType, setting.dataType);
			denominationRecord.put(colValue, setting.value);

			// The insert result is not checked, so true means only that a non-null setting was
			// passed.
			db.insert(TABLE_NAME, null, denominationRecord);
			return true;
		}else {
			return false;
		}

	}

	public static void createTables(Context context) {
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			// Recreating the table wipes any stored settings.
			db.execSQL(getDropTableQuery());
			db.execSQL(getCreateTableQuery());
		} catch (Exception e) {
			LogUtils.logException("", e);
		} finally {
			DriverDatabaseHelper.getInstance(context).close();
		}
	}
}
