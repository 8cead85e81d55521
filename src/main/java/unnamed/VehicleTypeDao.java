/*
 * SQLite access to the VehicleTypes table. saveAll replaces the whole table with a list, queryById
 * and findById read one row by id, and getAll reads every row. findById and getAll open the
 * database through DriverDatabaseHelper and release it in finally, while queryById and saveAll use
 * a database the caller holds. Columns map to VehicleInfo as ID to vehicleType, NameVI to
 * seatLabel, Seat to seats, IconCode to registration and Description to note.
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

public class VehicleTypeDao {
	public static final String TABLE_NAME = "VehicleTypes";
	private static final String COLUMN_ID = "ID";
	private static final String COLUMN_NAME_VI = "NameVI";
	private static final String COLUMN_NAME_EN = "NameEN";
	private static final String COLUMN_SEAT = "Seat";
	private static final String COLUMN_ICON_CODE = "IconCode";
	private static final String COLUMN_DESCRIPTION = "Description";

	public static String getCreateTableQuery() {
		Log.d("", "getQueryCreateTable .................... VehicleTypes");
		// ID has no key or unique constraint, so duplicate ids can be stored; queryById returns
		// only the first match.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
				"(ID INTEGER ," +
				COLUMN_NAME_VI + " VARCHAR(50) ," +
				COLUMN_NAME_EN + " VARCHAR(50)," +
				COLUMN_SEAT + " INTEGER, " +
				COLUMN_ICON_CODE + " VARCHAR(50)," +
				COLUMN_DESCRIPTION + " VARCHAR(100)" +
				")";
		return sql;
	}

	public static String getDropTableQuery() {
		Log.d("", "getQueryDropTable .................... VehicleTypes");
		String sql = "DROP TABLE IF EXISTS VehicleTypes";
		return sql;
	}

	/**
	 * Any exception, including a failed open, gives null; the helper is released either way.
	 */
	public static VehicleInfo findById(Context context, int vehicleTypeId) {
		SQLiteDatabase db = null;
		try {
			db = DriverDatabaseHelper.getInstance(context).openWritable();
			return queryById(db, vehicleTypeId);
		} catch (Exception e) {
			return null;
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
	}

	public static VehicleInfo queryById(SQLiteDatabase db, int vehicleTypeId) {
		final String[] COLUMNS = {
				COLUMN_ID, COLUMN_ICON_CODE, COLUMN_NAME_VI
		};
		final String where = MiscUtil.concatInt("ID = ", vehicleTypeId);
		Cursor cursor = null;
		// retry the query up to three times until it returns rows
		for (int i = 0; i < 3; i++) {
			// Closes the previous try's cursor before querying again.
			if (cursor != null) {
				cursor.close();
			}
			cursor = db.query(TABLE_NAME, COLUMNS, where, null, null, null, null,
					"1");
			if (cursor != null && cursor.getCount() > 0) {
				break;
			}
		}
		// If all three tries come back empty, moveToFirst fails and isAfterLast is true on the
		// empty cursor, so the loop is skipped and null is returned.
		if (cursor == null) {
			return null;
		}
		cursor.moveToFirst();
		VehicleInfo vehicleInfo = null;
		// The body runs at most once because of the break; status is derived from the icon code.
		while (!cursor.isAfterLast()) {
			vehicleInfo = new VehicleInfo();
			vehicleInfo.vehicleType = cursor.getInt(0);
			vehicleInfo.registration = cursor.getString(1);
			vehicleInfo.status = UiUtils.getFieldId(vehicleInfo.registration);
			vehicleInfo.seatLabel = cursor.getString(2);
			break;
		}
		cursor.close();
		return vehicleInfo;
	}

	public static boolean saveAll(SQLiteDatabase db, List<VehicleInfo> vehicleInfoList) throws SQLDataException {
		// Null or empty input returns true without touching the table, so the existing rows stay.
		if (vehicleInfoList == null || vehicleInfoList.isEmpty()) {
			return true;
		}
		// Dropping and recreating leaves exactly the list's non-null entries. A failed insert
		// throws SQLDataException after the old table is gone and the earlier rows are already
		// written.
		db.execSQL(getDropTableQuery());
		db.execSQL(getCreateTableQuery());
		for (int i = 0; i < vehicleInfoList.size(); i++) {
			VehicleInfo vehicleInfo = vehicleInfoList.get(i);
			if (vehicleInfo != null) {
				ContentValues initialValues = new ContentValues();
				initialValues.put(COLUMN_ID, vehicleInfo.vehicleType);
				initialValues.put(COLUMN_NAME_VI, vehicleInfo.seatLabel);
				initialValues.put(COLUMN_DESCRIPTION, vehicleInfo.note);
				initialValues.put(COLUMN_ICON_CODE, vehicleInfo.registration);
				initialValues.put(COLUMN_SEAT, vehicleInfo.seats);
				initialValues.put(COLUMN_ID, vehicleInfo.vehicleType);

				if (db.insert(TABLE_NAME, null, initialValues) == -1) {
					throw new SQLDataException("Không insertOrUpdate được dữ liệu vào bảng Command");
				}
			}
		}
		return true;
	}

	/**
	 * Always returns a list: on an exception it is logged and the rows read so far are returned.
	 */
	public static ArrayList<VehicleInfo> getAll(Context context) {
		final String[] COLUMNS = {
				COLUMN_ID,
				COLUMN_NAME_VI,
				COLUMN_SEAT
		};
		final ArrayList<VehicleInfo> vehicleInfoList = new ArrayList<>();
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null,
					null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				VehicleInfo c = new VehicleInfo();
				c.vehicleType = cursor.getInt(0);
				c.seatLabel = cursor.getString(1);
				c.seats = cursor.getInt(2);
				vehicleInfoList.add(c);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logException("", e);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		return vehicleInfoList;
	}
}
