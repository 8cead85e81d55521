/*
 * Static helpers for the SupportAnswer SQLite table of NewsItem rows with ID, Title, Link and
 * UpdateDate columns. They build the create and drop statements, insert or update items by ID, and
 * read every row back sorted. Each database method opens the writable database through
 * DriverDatabaseHelper and calls release() in its finally block, whether or not the open
 * succeeded. Errors are logged through AppLog rather than thrown, so callers see -1, false or a
 * possibly partial list.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltafen.sdriver.support.NewsItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SupportAnswerTable {

	private static final String TABLE_NAME = "SupportAnswer";
	private static final String COLUMN_ID = "ID";
	private static final String COLUMN_TITLE = "Title";
	private static final String COLUMN_LINK = "Link";
	private static final String COLUMN_UPDATE_DATE = "UpdateDate";

	/**
	 * Inserts the given items, or updates the rows that already have their ID.
	 * 
	 * @param context
	 * @param items
	 * @return always -1
	 */
	public static long saveSupportAnswers(Context context, List<NewsItem> items) {
		// Each non-null item is looked up by ID and updated if a row exists, else inserted; all
		// items share one transaction that is committed only if the loop ends without an
		// exception, so a single failure rolls back every item.
		SQLiteDatabase db = null;
		try {
			db = DriverDatabaseHelper.getInstance(context).openWritable();

			db.beginTransaction();
			String sqldetialCheck = "ID";

			String[] columns = { sqldetialCheck };

			// One ContentValues object is reused, and all four keys are overwritten for each item,
			// so no value carries over from the previous item.
			ContentValues contentValues = new ContentValues();
			for(NewsItem item : items) {
				if (item == null) {
					continue;
				}
				Cursor cursor = null;

				contentValues.put(COLUMN_ID, item.order);
				contentValues.put(COLUMN_TITLE, item.title);
				contentValues.put(COLUMN_LINK, item.link);
				contentValues.put(COLUMN_UPDATE_DATE, item.timestamp);

				// create where condition
				String whereClause = COLUMN_ID + " = " + item.order;

				// select
				cursor = db.query(TABLE_NAME, columns, whereClause, null, null, null, null);

				if (cursor != null && cursor.getCount() > 0) {
					// update
					db.update(TABLE_NAME, contentValues, whereClause, null);

					cursor.close();

					continue;
				}
				else {
					if (cursor != null) {
						cursor.close();
					}
					db.insert(TABLE_NAME, null, contentValues);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			AppLog.error(TABLE_NAME, e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}

			DriverDatabaseHelper.getInstance(context).release();
		}

		return -1;
	}
	
	/**
	 * Reads all rows of the table, sorted.
	 * 
	 * @param context
	 * @return
	 */
	public static List<NewsItem> getSupportAnswers(Context context) {
		// Reads inside a transaction on the writable database; whichever query attempt ran last
		// supplies the rows, even if that attempt returned none.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<NewsItem> items = new ArrayList<NewsItem>();

		try {
			db = DriverDatabaseHelper.getInstance(context).openWritable();

			db.beginTransaction();

			String[] columns = { COLUMN_ID, COLUMN_TITLE, COLUMN_LINK, COLUMN_UPDATE_DATE };
			
			// query up to three times until rows come back
			for (int i = 0; i<3; i++) {
				if (cursor != null) {
					cursor.close();
				}
				cursor = db.query(TABLE_NAME, columns, null, null, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					break;
				}
			}

			// Columns are read by position, in the order of the columns array: 0 ID, 1 Title, 2
			// Link, 3 UpdateDate.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				NewsItem item = new NewsItem();
				item.order=cursor.getInt(0);
				item.title=cursor.getString(1);
				item.link=cursor.getString(2);
				item.timestamp=cursor.getInt(3);
				items.add(item);
			}

			cursor.close();

			db.setTransactionSuccessful();
		} catch (Exception e) {
			AppLog.error("getSupportItem: Lấy dữ liệu của bảng bị lỗi: " + TABLE_NAME, e);
		} finally {
			// Closes the cursor here only when an exception left it open.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				db.endTransaction();
			}

			DriverDatabaseHelper.getInstance(context).release();
		}
		// Sorting uses NewsItem's natural order and runs after the database is released, so after
		// an error the items read so far are still sorted and returned.
		Collections.sort(items);
		return items;
	}
	/**
	 * Because the statement uses IF NOT EXISTS, calling this again on an existing table changes
	 * nothing and still returns true; it returns false only after logging an exception.
	 */
	public static boolean createTable(Context context) {
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();

			db.execSQL(getQueryCreateTable());

			return true;
		} catch (Exception e) {
			AppLog.error(TABLE_NAME, e);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}

		return false;
	}

	/**
	 * Method này sẽ tạo câu sql để tạo cái table này
	 * 
	 * @return
	 */
	public static String getQueryCreateTable() {
		AppLog.debug("getQueryCreateTable .................... " + TABLE_NAME);

		// ID is the INTEGER PRIMARY KEY AUTOINCREMENT column, and saveSupportAnswers writes each
		// item's order value into it explicitly and uses it as the lookup key.
		String query = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
						+ "("
						+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT not null" + ", "
						+ COLUMN_TITLE + " VARCHAR(255)" + ", "
						+ COLUMN_LINK + " TEXT" + ", "
						+ COLUMN_UPDATE_DATE + "  INTEGER" + ")";

		return query;
	}

	public static String getQueryDropTable() {
		// Only builds the statement; the caller has to run it.
		String query = "DROP TABLE IF EXISTS " + TABLE_NAME;

		return query;
	}
}
