/*
 * Stores fee rows (a type code, an amount, and each entry's note in the BookID column) in an
 * SQLite table and reads them back joined with AdditionalFeeType to get each type's Name. Methods
 * that take a Context open the database through DriverDatabaseHelper and release it in finally,
 * while methods that take an SQLiteDatabase leave opening and closing to the caller.
 * replaceAdditionalFees swaps the whole table content inside one transaction, and createTables
 * drops and recreates the table, discarding all rows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdditionalFeeDao extends BaseTable{
	
	public final static String TABLE_NAME = "AdditionalFee";
	
	private static final String COL_AF_TYPE_ID = "AFTypeID";
	private static final String COL_BOOK_ID = "BookID";
	private static final String COL_VALUE = "Value";
	
	public static String getCreateTableQuery() {
		Log.d("", "getQueryCreateTable .................... " + TABLE_NAME);
		// There is no primary key or unique constraint, so duplicate rows are accepted.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ "(" + COL_AF_TYPE_ID + " INTEGER ,"
				+ COL_VALUE + " FLOAT ,"
				+ COL_BOOK_ID + " VARCHAR(40)" + ")";
		return sql;
	}
	
	public static String getDropTableQuery() {
		Log.d("", "getQueryDropTable .................... " + TABLE_NAME);
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}
	
	/**
	 * With where and whereArgs both null, delete removes every row of the table. delete returns a
	 * row count of zero or more, so ret stays -1, and the result is false, only when delete
	 * throws.
	 */
	public static boolean deleteAllFees(SQLiteDatabase db, String bookId) {
		String table = TABLE_NAME;
		int ret = -1;
		try {
			 String where = null;
			 String[] whereArgs=null;
			ret = db.delete(table, where, whereArgs);
		} catch (Exception ex) {
			AppLog.error("delete: bị lỗi khi xóa dữ liệu cho bảng: "+TABLE_NAME, ex);
		}
		return ret != -1;
	}
	
	/**
	 * Returns null only when opening the database throws. Query errors are caught inside
	 * queryAdditionalFees, which then returns the rows read so far.
	 */
	public static ArrayList<FeeEntry> getAdditionalFees(Context context) {
    	try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			return queryAdditionalFees(db);
		} catch (Exception ex) {
			LogUtils.logException("", ex);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		return null;
    }
	
	/**
	 * Returns true even when the table was already empty, because a count of zero is not -1.
	 */
	public static boolean deleteAllFeeRows(SQLiteDatabase db) {
		String table = TABLE_NAME;
		int ret = -1;
		try {
			 String where = null;
			 String[] whereArgs=null;
			ret = db.delete(table, where, whereArgs);
		} catch (Exception ex) {
			AppLog.error("delete: bị lỗi khi xóa dữ liệu cho bảng: "+TABLE_NAME, ex);
		}
		return ret != -1;
	}
	
	/**
	 * Returns the new row id, or -1 when insert reports failure or anything throws. For example, a
	 * null entry or a null feeType throws, is caught, and gives -1.
	 */
	public static long insertAdditionalFee(Context context, FeeEntry entry) {
		long ret = -1;
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			ContentValues cv = new ContentValues();
			cv.put(COL_AF_TYPE_ID, entry.feeType.code);
			cv.put(COL_BOOK_ID, entry.note);
			cv.put(COL_VALUE, entry.amount);
			ret = db.insert(TABLE_NAME, null, cv);
		} catch (Exception ex) {
			LogUtils.logException("", ex);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		return ret;
    }
	
	public static ArrayList<FeeEntry> queryAdditionalFees(SQLiteDatabase db) {
		ArrayList<FeeEntry> list = new ArrayList<FeeEntry>();
    	try {
			// The inner join leaves out any fee whose AFTypeID has no matching ID in
			// AdditionalFeeType, so fewer items can come back than rows stored. ID and Name are
			// unqualified, so they resolve to AdditionalFeeType only while AdditionalFee has no
			// columns with those names.
			Cursor cursor = db.rawQuery("SELECT "+ COL_AF_TYPE_ID + ", " + COL_BOOK_ID + ", " + COL_VALUE + ", Name"
					+ " FROM " + TABLE_NAME + " INNER JOIN AdditionalFeeType ON " + COL_AF_TYPE_ID + " = ID"
					, null);
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// body never runs and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				final FeeEntry item = new FeeEntry();
				item.feeType = new StatusMessage();
				item.feeType.code = cursor.getInt(cursor.getColumnIndex(COL_AF_TYPE_ID));
				item.feeType.message = cursor.getString(cursor.getColumnIndex("Name"));
				item.note = cursor.getString(cursor.getColumnIndex(COL_BOOK_ID));
				item.amount = cursor.getFloat(cursor.getColumnIndex(COL_VALUE));
				list.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception ex) {
			LogUtils.logException("getAdditionalFees", ex);
		}
		return list;
    }
        
	/**
	 * Returns false when any insert reports -1. When isEmptyList reports the list empty, ret is
	 * set to 1, so the delete alone is committed and the table ends up empty.
	 */
	public static boolean replaceAdditionalFees(Context context, List<FeeEntry> listReceives) {
    	long ret = -1;
    	SQLiteDatabase db = null;
    	try {
    		db = DriverDatabaseHelper.getInstance(context).openWritable();
    		// The delete and all inserts share this transaction. With three entries where the
    		// second insert returns -1, the loop stops, nothing is marked successful, and
    		// endTransaction undoes both the delete and the first insert.
    		db.beginTransaction();
    		db.delete(TABLE_NAME, null, null);
    		
        	if(!AppUtils.isEmptyList(listReceives)) {
        		// One ContentValues is reused for every entry. Each put overwrites the same three
        		// keys, so no value from the previous entry carries over.
        		ContentValues cv = new ContentValues();
        		for (FeeEntry entry : listReceives) {
        			cv.put(COL_AF_TYPE_ID, entry.feeType.code);
        			cv.put(COL_BOOK_ID, entry.note);
        			cv.put(COL_VALUE, entry.amount);
        			ret = db.insert(TABLE_NAME, null, cv);
        			if (ret == -1) {
            			break;
            		}
        		}
        	} else {
        		ret = 1;
        	}
        	
        	// Marked only when nothing threw and no insert returned -1. Without it, endTransaction
        	// rolls back the delete as well.
        	if (ret != -1) {
        		db.setTransactionSuccessful();
        	}
    	} catch (Exception e) {
			LogUtils.logException("", e);
		} finally {
			if(db != null){
				db.endTransaction();
			}
			DriverDatabaseHelper.getInstance(context).release();
		}
		return ret != -1;
	}
	
	/**
	 * The drop runs first, so an existing table is replaced rather than kept by IF NOT EXISTS, and
	 * all stored fees are lost. This method ends with close() on the helper rather than release().
	 */
	public static void createTables(Context context){
		SQLiteDatabase db = null;
		try {
			db = DriverDatabaseHelper.getInstance(context).openWritable();
			db.execSQL(getDropTableQuery());
			db.execSQL(getCreateTableQuery());
		} catch (Exception ex) {
			LogUtils.logDetailed(ex);
		} finally {
			DriverDatabaseHelper.getInstance(context).close();
		}
	}
	
}
