package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.peltafen.parcelable.Address;
import com.peltafen.sdriver.main.common.TripStatus;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stores the current trip. saveTrip clears the table before inserting, and most updates have no
 * WHERE clause, so every write assumes at most one row.
 */
public class TripTable extends BaseTable {
	
	private static final String TABLE_NAME = "Trip";

	// Trip's columns
	private static final String TRIP_ID = "TripID";
	private static final String USER_ID = "UserID";
	private static final String FROM_NAME = "FromName";
	private static final String FROM_ADDRESS = "FromAddress";
	private static final String FROM_LOCATION = "FromLocation";
	private static final String TO_NAME = "ToName";
	private static final String TO_ADDRESS = "ToAddress";
	private static final String TO_LOCATION = "ToLocation";
	private static final String NOTE = "Note";
	private static final String TIME = "Time";
	private static final String PHONE = "Phone";

	private static final String IS_ROUTE = "isRoute";
	private static final String ROUTE_NAME = "RouteName";
	private static final String PRICE = "Price";
	private static final String STATUS = "Status";
	private static final String DISTANCE = "Distance";
	private static final String UPDATE_DATE = "UpdateDate";

	private static final String SALE_OFF_TYPE = "SaleOffType"; // DriverState.FeeMode
	private static final String VALUE_SALE_OFF = "ValueSaleOff"; // int
	private static final String UNIT_SOURCE = "UnitSource"; // DriverState.TripRole
	private static final String OPERATOR = "Operator"; // DriverState.Operator
	private static final String BOOK_TYPE = "BookType"; // byte
	private static final String PRIORITY = "Priority"; // byte
	private static final String IS_RECEIVED_CALL = "IsReceivedCall"; // boolean
	private static final String LANDMARK_NAME = "LanmarkName"; // String
	

	private static final String NEW_BOOK_ID = "NewBookID"; // String

	private static final String TRIP_TYPE = "TripType"; // INTEGER
	private static final String CREATED_TRIP_ID = "CreatedTripID";// VARCHAR

	private static final String USER_TYPE = "UserType"; // DriverState.UserType
	private static final String PARAMS = "Params";
	private static final String TRACKING_PARAM = "TrackingParam";
	private static final String ESTIMATE_PARAM = "EstimateParam";
	private static final String BLACKBOX_BOOK_ID = "blackboxBookId";
	private static final String SEGMENTS = "Segments";

	/**
	 * No primary key or unique constraint, so TRIP_ID duplicates are possible at the schema level.
	 * The one-row rule comes only from saveTrip deleting first.
	 */
	public static String createTableQuery() {
		AppLog.debug("getQueryCreateTable .................... " + TABLE_NAME);
		StringBuilder builder = new StringBuilder();
		builder
				.append("CREATE TABLE ")
				.append(TABLE_NAME)
				.append("(")
				.append(TRIP_ID).append(" VARCHAR(255),")
				.append(USER_ID).append(" INTEGER ,")
				.append(FROM_ADDRESS).append(" VARCHAR(100) ,")
				.append(FROM_NAME).append(" VARCHAR(30),")
				.append(FROM_LOCATION).append(" VARCHAR(30) ,")
				.append(TO_NAME).append(" VARCHAR(30), ")
				.append(TO_ADDRESS).append(" VARCHAR(100), ")
				.append(TO_LOCATION).append(" VARCHAR(30), ")
				.append(NOTE).append(" VARCHAR(255) ,")
				.append(TIME).append(" INTEGER ,")
				.append(PHONE).append(" VARCHAR(15), ")
				.append(IS_ROUTE).append(" BOOL DEFAULT (0),")
				.append(ROUTE_NAME).append(" VARCHAR(100),")
				.append(PRICE).append(" INTEGER, ")
				.append(STATUS).append(" INTEGER, ")
				.append(DISTANCE).append(" FLOAT, ")
				.append(SALE_OFF_TYPE).append(" INTEGER, ") // DriverState.FeeMode
				.append(VALUE_SALE_OFF).append(" INTEGER, ") // int
				.append(UNIT_SOURCE).append(" INTEGER, ") // DriverState.TripRole
				.append(OPERATOR).append(" INTEGER, ") // DriverState.Operator
				.append(BOOK_TYPE).append(" INTEGER, ") // byte
				.append(PRIORITY).append(" INTEGER, ") // byte
				.append(IS_RECEIVED_CALL).append(" BOOL DEFAULT (1), ") // boolean
				.append(LANDMARK_NAME).append(" VARCHAR(100), ")
				.append(NEW_BOOK_ID).append(" VARCHAR(40), ")
				.append(TRIP_TYPE).append(" INTEGER, ")
				.append(CREATED_TRIP_ID).append(" VARCHAR(40), ")
				.append(USER_TYPE).append(" INTEGER, ") // DriverState.UserType
				.append(TRACKING_PARAM).append(" VARCHAR, ")
				.append(SEGMENTS).append(" VARCHAR, ")
				.append(PARAMS).append(" VARCHAR, ")
				.append(ESTIMATE_PARAM).append(" VARCHAR, ")
				.append(BLACKBOX_BOOK_ID).append(" INTEGER ,")
				.append(UPDATE_DATE).append("  INTEGER)");
		return builder.toString();
	}
	
	public static String dropTableQuery() {
		AppLog.debug("getQueryDropTable .................... " + TABLE_NAME);
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	// ========================================================================

	/**
	 * Cập nhật lại '<b>status</b>' theo trạng thái của chuyến.
	 * 
	 * @param context
	 * @param trip
	 *            - Chuyến mang trạng thái cần cập nhật.
	 * @return <i>int</i> - số hàng bị ảnh hưởng, -1 nếu chuyến null hoặc
	 *         có lỗi.
	 */
	public static int updateStatusFromTrip(Context context, DriverState trip) {
		if (trip == null) {
			return -1;
		}
		// A null tripId means the status is written to every stored row.
		return updateStatusForTrip(context, trip.tripStatus, null);
	}

	/**
	 * Lấy về thông tin về chuyến gần nhất: trạng thái và mã chuyến.
	 * 
	 * @param context
	 * @return Trip - mang về '<i>null</i>' nếu không có dữ liệu.
	 */
	public static DriverState getLatestTrip(Context context) {
		DriverState trip = null;
		try {
			// Check the Database to see if any trip is available
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			// The projection order is fixed: index 0 is TRIP_ID and index 1 is STATUS.
			Cursor cursor = db.query(TABLE_NAME, new String[] { TRIP_ID, STATUS }, null, null, null, null, UPDATE_DATE + " DESC ", "1");
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				trip = new DriverState(null);
				trip.tripId = cursor.getString(0);
				trip.tripStatus = TripStatus.fromId(cursor.getInt(1));
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logException("getLatestTrip", e);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		return trip;
	}

	/**
	 * To reset value of <b>SaleOffValue</b>.
	 * 
	 * @param context
	 * @return true if the value was successfully set, and false if not.
	 */
	public static boolean resetValueSaleOff(Context context) {
		int affectedRows = -1;
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			ContentValues initialValues = new ContentValues();
			initialValues.put(VALUE_SALE_OFF, 0);
			// Retries only while the result is -1. A result of 0, meaning no stored trip, ends the
			// loop and counts as success.
			for (int i = 0; i < 3 && affectedRows == -1; i++) {
				affectedRows = db.update(TABLE_NAME, initialValues, null, null);
			}
		} catch (Exception e) {
			LogUtils.logException("", e);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		return affectedRows != -1 ? true : false;
	}

	/**
	 * To insert current trip into Trip's table of database for further 
	 * manipulation.
	 * 
	 * @param context
	 * @param trip
	 * @param userId
	 * @return '<i>the row ID</i>' of the newly inserted row, or '<i>-1</i>' if an
	 *         error occurred.
	 */
	public static long saveTrip(Context context, DriverState trip, long userId) {
		// Set by the first insert that succeeds. It stays -1 if every attempt fails or an
		// exception is thrown.
		long rowId = -1;
		SQLiteDatabase db = null;
		try {
			db = DriverDatabaseHelper.getInstance(context).openWritable();
			// Inside a transaction. If a null field below throws, setTransactionSuccessful is
			// skipped, so the earlier delete is rolled back.
			db.beginTransaction();
			db.delete(TABLE_NAME, null, null);
			ContentValues values = new ContentValues();
			values.put(TRIP_ID, trip.tripId);
			values.put(USER_ID, userId);
			// fromAddress must be non-null. toAddress is optional and guarded below.
			values.put(FROM_ADDRESS, trip.fromAddress.address);
			values.put(FROM_NAME, trip.fromAddress.detail);
			values.put(FROM_LOCATION, BaseTable.encodeLocation(trip.fromAddress.location));
			if (trip.toAddress != null) {
				values.put(TO_NAME, trip.toAddress.detail);
				values.put(TO_ADDRESS, trip.toAddress.address);
				values.put(TO_LOCATION, BaseTable.encodeLocation(trip.toAddress.location));
			}
			values.put(NOTE, trip.note);
			values.put(TIME, trip.time);
			values.put(PHONE, trip.phone);
			values.put(STATUS, trip.tripStatus.getId());
			// UPDATE_DATE holds the trip start time. getLatestTrip and getTripById sort on it.
			values.put(UPDATE_DATE, trip.startTimeMillis);
			// Enums are stored by ordinal. Reordering FeeMode, TripRole, Operator or UserType
			// changes how existing rows are read back through AppUtils.enumAt.
			values.put(SALE_OFF_TYPE, trip.feeMode.ordinal());
			values.put(VALUE_SALE_OFF, trip.feeValue);
			values.put(UNIT_SOURCE, trip.role.ordinal());
			values.put(OPERATOR, trip.operator.ordinal());
			values.put(BOOK_TYPE, trip.bookType);
			values.put(PRIORITY, trip.priority);
			values.put(IS_RECEIVED_CALL, trip.isReceivedCall);
			values.put(LANDMARK_NAME, trip.landmarkName);
			values.put(USER_TYPE, trip.userType.ordinal());
			values.put(PRICE, trip.price);
			values.put(BLACKBOX_BOOK_ID, trip.pendingCode);
			values.put(PARAMS, BaseTable.serializeParams(trip));
			if (trip.getEstimate() != null) {
				values.put(ESTIMATE_PARAM, BaseTable.serializeParams(trip.getEstimate()));
			}
			// Thử ghi lại tối đa 3 lần
			for (int i = 0; i < 3 && rowId == -1; i++) {
				// Each attempt clears the table again, so a retry never leaves a second row
				// behind.
				db.delete(TABLE_NAME, null, null);
				rowId = db.insert(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logException("", e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			DriverDatabaseHelper.getInstance(context).release();
		}
		return rowId;
	}

	/**
	 * Ghi lại TripID và xoá NewBookID của chuyến đã lưu.
	 * 
	 * @param context
	 * @param driverId - TripID cần ghi.
	 * @param dummy - không dùng.
	 * @return boolean
	 */
	public static boolean resetNewBookId(Context context, String driverId, String dummy) {
		int affectedRows = -1;
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			ContentValues initialValues = new ContentValues();
			// Overwrites TRIP_ID on every row with driverId. The third parameter is never read.
			initialValues.put(TRIP_ID, driverId);
			// Cleared to an empty string, not NULL.
			initialValues.put(NEW_BOOK_ID, "");
			// Returns true even when no row exists, because 0 rows is not -1.
			for (int i = 0; i < 3 && affectedRows == -1; i++) {
				affectedRows = db.update(TABLE_NAME, initialValues, null, null);
			}
		} catch (Exception e) {
			LogUtils.logException("", e);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		return affectedRows != -1 ? true : false;
	}
	
	/**
	 * Xoá các chuyến cùng với additional-fee.
	 * 
	 * @param context
	 * @return affected rows.
	 */
	public static int deleteAllTrips(Context context) {
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			// Fee rows are removed first and outside any transaction, so they stay deleted if the
			// Trip delete below throws.
			AdditionalFeeDao.deleteAllFeeRows(db);
			return db.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			AppLog.error("delete: b\u1ecb l\u1ed7i khi x\u00f3a d\u1eef li\u1ec7u cho b\u1ea3ng: " + TABLE_NAME, e);
		} finally {
			 DriverDatabaseHelper.getInstance(context).release();
		}
		// On error this returns 0, the same value as deleting from an empty table.
		return 0;
	}

	/**
	 * Lấy về đối tượng Trip <i>nếu tồn tại</i> trong DB theo tripId, mang
	 * về <i>null</i> nếu không tồn tại trong bảng Trip hoặc có lỗi khi mở DB.
	 * 
	 * @param context
	 * @param id - ID của chuyến.
	 * @return Trip object.
	 */
	public static DriverState getTripById(Context context, String id) {
		DriverState trip = null;
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		
		Cursor cursor = null;
		try {
			// Không có thì trả về NULL
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			String selection = "" + TRIP_ID + " = ?";
			cursor = db.query(TABLE_NAME, new String[] { TRIP_ID, FROM_NAME, FROM_LOCATION, FROM_ADDRESS, 
					TO_NAME, TO_ADDRESS, TO_LOCATION, NOTE, TIME, PHONE, 
					IS_ROUTE, ROUTE_NAME, PRICE, DISTANCE, UPDATE_DATE, STATUS, 
					SALE_OFF_TYPE, VALUE_SALE_OFF, UNIT_SOURCE, OPERATOR, BOOK_TYPE, 
					PRIORITY, IS_RECEIVED_CALL, LANDMARK_NAME, 
					USER_TYPE, NEW_BOOK_ID, PARAMS, TRACKING_PARAM, ESTIMATE_PARAM, 
					BLACKBOX_BOOK_ID, SEGMENTS}, 
					selection, new String[] { id }, null, null, UPDATE_DATE + " DESC ", "1");
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				trip = new DriverState(null);
				// Columns are looked up by name, so the projection order above does not matter
				// here, unlike getLatestTrip.
				trip.tripId = cursor.getString(cursor.getColumnIndex(TRIP_ID));
				trip.fromAddress = new com.peltafen.parcelable.Address();
				trip.fromAddress.detail = cursor.getString(
						cursor.getColumnIndex(FROM_NAME));
				trip.fromAddress.location = readLatLng(cursor, FROM_LOCATION);
				trip.fromAddress.address = cursor.getString(
						cursor.getColumnIndex(FROM_ADDRESS));
				String address = cursor.getString(
						cursor.getColumnIndex(TO_ADDRESS));
				// The destination exists only when TO_ADDRESS is non-empty. A trip saved without
				// toAddress keeps whatever DriverState(null) sets.
				if (address != null && !address.isEmpty()) {
					trip.toAddress = new com.peltafen.parcelable.Address();
					trip.toAddress.detail = cursor.getString(
							cursor.getColumnIndex(TO_NAME));
					trip.toAddress.address = address;
					trip.toAddress.location = readLatLng(cursor, TO_LOCATION);
				}
				trip.note = cursor.getString(cursor.getColumnIndex(NOTE));
				
				// Narrowed to short, so values outside -32768..32767 wrap. For example, 40000 is
				// read back as -25536.
				trip.time = (short) cursor.getInt(cursor.getColumnIndex(TIME));
				trip.phone = cursor.getString(cursor.getColumnIndex(PHONE));
				trip.startTimeMillis = cursor.getLong(cursor.getColumnIndex(UPDATE_DATE));
				trip.tripStatus = TripStatus.fromId(cursor.getInt(cursor.getColumnIndex(STATUS)));
				trip.feeMode = AppUtils.enumAt(DriverState.FeeMode.class, 
						cursor.getInt(cursor.getColumnIndex(SALE_OFF_TYPE)));
				trip.feeValue = cursor.getInt(cursor.getColumnIndex(VALUE_SALE_OFF));
				trip.role = AppUtils.enumAt(DriverState.TripRole.class, 
						cursor.getInt(cursor.getColumnIndex(UNIT_SOURCE)));
				trip.operator = AppUtils.enumAt(DriverState.Operator.class, 
						cursor.getInt(cursor.getColumnIndex(OPERATOR)));
				// Narrowed to byte, so values above 127 wrap. For example, 200 is read back as
				// -56. The same applies to PRIORITY.
				trip.bookType = (byte) cursor.getInt(cursor.getColumnIndex(BOOK_TYPE));
				trip.priority = (byte) cursor.getInt(cursor.getColumnIndex(PRIORITY));
				trip.isReceivedCall = readBoolean(cursor, IS_RECEIVED_CALL);
				trip.landmarkName = cursor.getString(cursor.getColumnIndex(LANDMARK_NAME));
				trip.userType = AppUtils.enumAt(DriverState.UserType.class, 
						cursor.getInt(cursor.getColumnIndex(USER_TYPE)));
				// The NEW_BOOK_ID column is read into trip.label.
				trip.label = cursor.getString(cursor.getColumnIndex(NEW_BOOK_ID));
				trip.price = cursor.getInt(cursor.getColumnIndex(PRICE));
				trip.pendingCode = cursor.getInt(cursor.getColumnIndex(BLACKBOX_BOOK_ID));
				// Lấy về params
				String params = cursor.getString(cursor.getColumnIndex(PARAMS));
				BaseTable.applyParams(trip, params);
				// Additional-fee
				trip.setSurcharges(AdditionalFeeDao.queryAdditionalFees(db));
				trip.getSegmentRecord().fromJson(cursor.getString(cursor.getColumnIndex(SEGMENTS)));
				// Ước tính chuyến
				String estimatePart = cursor.getString(cursor.getColumnIndex(ESTIMATE_PARAM));
				// A null or empty ESTIMATE_PARAM leaves the estimate unset rather than parsing an
				// empty string.
				if (!TextUtils.isEmpty(estimatePart)) {
					trip.setEstimate(BaseTable.parseJson(DriverState.RouteEstimate.class, estimatePart));
				}
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.logException("getActiveTrip", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			DriverDatabaseHelper.getInstance(context).release();
		}
		return trip;
	}

	/**
	 * To update the trip status of all stored trips.
	 * 
	 * @param context
	 * @param status
	 * @return <i>int</i> - number of rows affected, or -1 on error.
	 */
	public static int updateStatus(Context context, TripStatus status) {
		return updateStatusForTrip(context, status, null);
	}

	/**
	 * Update-status cho một chuyến cụ thể, hoặc mọi chuyến nếu tripId rỗng.
	 * 
	 * @param context
	 * @param status
	 * @param tripId
	 * @return <i>int</i> - number of rows affected, or -1 on error.
	 */
	public static int updateStatusForTrip(Context context, TripStatus status, 
			String tripId) {
		int affectedRows = -1;
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			ContentValues initialValues = new ContentValues();
			initialValues.put(STATUS, status.getId());
			String whereClause = null;
			String[] whereArgs = null;
			// A null or empty tripId updates every row.
			if (tripId != null && !tripId.isEmpty()) {
				whereClause = TRIP_ID + " = ?";
				whereArgs = new String[] { tripId };
			}
			for (int i = 0; i < 3 && affectedRows == -1; i++) {
				affectedRows = db.update(TABLE_NAME, initialValues, whereClause, whereArgs);
			}
		} catch (Exception e) {
			LogUtils.logException("", e);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		return affectedRows;
	}

	/**
	 * To update the recent-trip information.
	 * 
	 * @param context
	 * @param cv
	 * @return true if the value was successfully set, and false if not.
	 */
	public static boolean updateTrip(Context context, ContentValues cv) {
		int affectedRows = -1;
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			// cv is applied to every row. Any column name in cv must exist in this table, or
			// update throws and false is returned.
			for (int i = 0; i < 3 && affectedRows == -1; i++) {
				affectedRows = db.update(TABLE_NAME, cv, null, null);
			}
		} catch (Exception e) {
			LogUtils.logException("", e);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		return affectedRows != -1 ? true : false;
	}

	/**
	 * Cập nhật NewBookID cho chuyến có TripID cho trước, hoặc mọi chuyến
	 * nếu TripID rỗng.
	 *
	 * @param context
	 * @param newBookId
	 * @param driverId - TripID của chuyến cần cập nhật.
	 * @return boolean
	 */
	public static boolean updateNewBookId(Context context, String newBookId, String driverId) {
		int affectedRows = -1;
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			ContentValues initialValues = new ContentValues();
			initialValues.put(NEW_BOOK_ID, newBookId);
			String whereClause = null;
			String[] whereArgs = null;
			// A null or empty driverId writes newBookId to every row.
			if (driverId != null && !driverId.isEmpty()) {
				whereClause = TRIP_ID + " = ?";
				whereArgs = new String[] { driverId };
			}
			for (int i = 0; i < 3 && affectedRows == -1; i++) {
				affectedRows = db.update(TABLE_NAME, initialValues, whereClause, whereArgs);
			}
		} catch (Exception e) {
			LogUtils.logException("", e);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		return affectedRows != -1 ? true : false;
	}

	/**
	 * Update destination's <i>address</i> and <i>location</i> for a trip.
	 * 
	 * @param context
	 * @param toAddress
	 * @param toLocation
	 * @return int - The number of rows affected.
	 */
	public static int updateDestination(Context context, String toAddress, LatLng toLocation) {
		int affectedRows = -1;
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			ContentValues initialValues = new ContentValues();
			initialValues.put(TO_ADDRESS, toAddress);
			initialValues.put(TO_LOCATION, BaseTable.encodeLocation(toLocation));

			// Single attempt with no retry. Returns -1 only if an exception is thrown. TO_NAME is
			// left unchanged.
			affectedRows = db.update(TABLE_NAME, initialValues, null, null);
		} catch (Exception e) {
			LogUtils.logException("", e);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		return affectedRows;
	}

	public static boolean updateBlackboxBookId(Context context, int blackboxBookId) {
		int n = -1;
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			ContentValues initialValues = new ContentValues();
			initialValues.put(BLACKBOX_BOOK_ID, blackboxBookId);
			// As in the other update loops, 0 affected rows still returns true.
			for (int i = 0; i < 3 && n == -1; i++) {
				n = db.update(TABLE_NAME, initialValues, null, null);
			}
		} catch (Exception e) {
			LogUtils.logException("", e);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		return n != -1 ? true : false;
	}
	
	public static int deleteTripsOfUser(Context context, String userId) {
		int affectedRows = 0;
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			// Xoá luôn additional-fee
			AdditionalFeeDao.deleteAllFees(db, userId);
			affectedRows = db.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			AppLog.error("delete: b\u1ecb l\u1ed7i khi x\u00f3a d\u1eef li\u1ec7u cho b\u1ea3ng: " + TABLE_NAME, e);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		return affectedRows;
	}

	/**
	 * Xoá và tạo lại bảng Trip trong cơ sở dữ liệu hiện tại.
	 * 
	 * @param context
	 */
	public static void createTables(Context context) {
		// Dropping first discards all stored trips. Fee rows are not touched here.
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			db.execSQL(dropTableQuery());
			db.execSQL(createTableQuery());
		} catch (Exception e) {
			LogUtils.logException("", e);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
	}

	/**
	 * Lưu lại tham số ước tính về DB. 
	 * 
	 * @param context
	 * @param trip
	 * @return int trả về: -1 nếu thất bại, số hàng bị ảnh hường nếu thành công.
	 */
	public static int updateEstimateParam(Context context, DriverState trip) {
		int affectedRows = -1; 
		// Returns -1 without touching the database when there is nothing to store.
		if (trip == null || trip.getEstimate() == null) {
			return affectedRows;
		}
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			ContentValues cv = new ContentValues();
			cv.put(ESTIMATE_PARAM, BaseTable.serializeParams(trip.getEstimate()));
			affectedRows = db.update(TABLE_NAME, cv, null, null);
		} catch (Exception e) {
			LogUtils.logException("", e);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		return affectedRows;
	}

	/**
	 * Synchronized on the class, so concurrent calls cannot interleave the timestamp, detail save,
	 * serialization and write of the segment record.
	 */
	public synchronized static int updateSegments(Context context, DriverState trip) {
		int affectedRows = -1; 
		if (trip == null || trip.getSegmentRecord() == null) {
			return affectedRows;
		}
		try {
			// Stamped before toJsonString() so that the stored JSON carries this update time.
			trip.getSegmentRecord().endTime = System.currentTimeMillis();
			// getOffset brings the meter's quota fields up to date before they are stored.
			if (trip.getDetail() != null) {
				trip.getDetail().getOffset();
			}
			String segmentsJson = trip.getSegmentRecord().toJsonString();
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			ContentValues cv = DriverDatabaseHelper.getInstance(context).getValues();
			cv.put(SEGMENTS, segmentsJson);
			// Updates every row, matching the single-row model.
			affectedRows = db.update(TABLE_NAME, cv, null, null);
		} catch (Exception e) {
			LogUtils.logException("", e);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
		return affectedRows;
	}

	/**
	 * Adds SEGMENTS to a Trip table that lacks it. If the column already exists, ALTER TABLE
	 * throws, and the error is only logged.
	 */
	public static void addSegmentsColumn(Context context) {
		try {
			SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SEGMENTS
					+ " VARCHAR;");
		} catch (Exception e) {
			LogUtils.logException("createSegmentsColumn: tạo cột: " + TABLE_NAME, e);
		} finally {
			DriverDatabaseHelper.getInstance(context).release();
		}
	}
}
