/*
 * Keeps the driver's profile in the SQLite table User and turns rows into User objects and back.
 * Every method takes the shared DriverDatabaseHelper, opens the database and calls release() in a
 * finally block, so each open is matched by a release even when an exception is thrown. Writes
 * either replace the table in one transaction (replaceUser) or update columns with no WHERE
 * clause, which changes every row. Reads take only the row with the newest UpdateDate. A group of
 * fields travels as one string in the Params column, written by BaseTable.serializeParams and
 * restored by BaseTable.applyParams.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Lưu thông tin người dùng
 */
public class UserDao extends BaseTable {
    /**
     * createTableSql, queryUser and the writers all use these column name constants, so one edit
     * changes every statement; a table that already exists keeps the column names it was created
     * with.
     */
    private static final String TABLE_NAME = "User";
    private static final String COL_ID = "ID";
    private static final String COL_NAME = "Name";
    private static final String COL_PHONE = "Phone";
    private static final String COL_AVATAR_LINK = "AvatarLink";
    private static final String COL_EMAIL = "Email";
    private static final String COL_ACTIVE = "Active";
    private static final String COL_PASSWORD = "Password";
    private static final String COL_USERNAME = "Username";
    private static final String COL_VEHICLE_PLATE = "VehiclePlate";
    private static final String COL_WATCH_KM = "WatchKm";
    private static final String COL_OUT_WORKING = "OutWorking";
    private static final String COL_TRIP_NUMBER = "TripNumber";
    private static final String COL_RATE = "Rate";
    private static final String COL_WORKING_TIME = "WorkingTime";
    private static final String COL_VEHICLE_NO = "vehicleNo";
    private static final String COL_COMPANY_ID = "companyID";
    private static final String COL_DRIVER_CODE = "driverCode";
    private static final String COL_CAR_TYPE = "carType";
    private static final String COL_UPDATE_DATE = "UpdateDate";
    /**
     * Params is part of the CREATE statement below, and addParamsColumn can also add it to an
     * existing table.
     */
    private static final String COL_PARAMS="Params";


    /**
     * Tra lai cau lenh tao bang SQLITE
     */
    public static String createTableSql() {
        AppLog.debug("getQueryCreateTable .................... User");
        // CompanyID is written by replaceUser but is not in queryUser's column list; readUser
        // takes the company from CompanyDao instead.
        final StringBuilder sb = new StringBuilder();
        // tạo Data base
        sb.append("CREATE TABLE ").append(TABLE_NAME).append("(")
                .append(COL_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT not null, ")
                .append(COL_NAME).append(" VARCHAR(30), ")
                .append(COL_USERNAME).append(" VARCHAR(50), ")
                .append(COL_PASSWORD).append(" VARCHAR(30), ")
                .append(COL_PHONE).append(" VARCHAR(15), ")
                .append(COL_AVATAR_LINK).append(" VARCHAR, ")
                .append(COL_EMAIL).append(" VARCHAR(30), ")
                .append(COL_ACTIVE).append(" BOOL, ")
                .append(COL_OUT_WORKING).append(" BOOL, ")
                .append(COL_VEHICLE_PLATE).append("  VARCHAR(15), ")
                .append(COL_TRIP_NUMBER).append("  INTEGER, ")
                .append(COL_RATE).append("  FLOAT, ")
                .append(COL_WORKING_TIME).append("  INTEGER, ")
                .append(COL_VEHICLE_NO).append("  VARCHAR(15), ")
                .append(COL_COMPANY_ID).append("  INTEGER, ")
                .append(COL_WATCH_KM).append("  INTEGER, ")
                .append(COL_PARAMS).append(" VARCHAR, ")
                .append(COL_DRIVER_CODE).append("  VARCHAR(10), ")
                .append(COL_CAR_TYPE).append("  INTEGER, ")
                .append(COL_UPDATE_DATE).append("  INTEGER")
                .append(")");
        return sb.toString();
    }

    /**
     * Trường hợp update mỗi cột tham số, để đảm bảo dữ liệu không lỗi thì chỉ cho 1 cột
     * có tham số, các cột khác không có tham số
     */
    public static boolean updateParams(Context context, User user) {
        // Stays -1 only when an exception is thrown; update returns the count of changed rows, so
        // a table with zero rows still yields true.
        long result = -1;
        try {
            SQLiteDatabase database = DriverDatabaseHelper.getInstance(context).openWritable();
            ContentValues values = new ContentValues(1);

            values.put(COL_PARAMS,BaseTable.serializeParams(user));

            // A null where clause updates every row, which here is the single row that replaceUser
            // leaves.
            result = database.update(TABLE_NAME, values, null, null);
        } catch (Exception ex) {
            AppLog.error(TABLE_NAME, ex);
        } finally {
            DriverDatabaseHelper.getInstance(context).release();
        }
        return result != -1 ? true : false;
    }

    /**
     * Đọc thông tin User
     */
    public static User readUser(Context context) {
        SQLiteDatabase database = null;
        User user;
        // No catch here: any exception reaches the caller after the finally ends the transaction
        // and releases the helper.
        try {
            database = DriverDatabaseHelper.getInstance(context).openReadable();
            // The user, company and settings reads share one transaction on one handle; if any of
            // them throws, setTransactionSuccessful is skipped and endTransaction rolls back.
            database.beginTransaction();

            // An empty table does not throw: queryUser returns a blank User, and the company and
            // settings are still read.
            user = queryUser(database);

            // Reads the company through the same open database and replaces whatever operatorInfo
            // queryUser left.
            OperatorInfo company = CompanyDao.readCompany(database);
            user.operatorInfo = company;

            SettingManager.loadSettings(context, database);

            database.setTransactionSuccessful();
        } finally {
            // database is still null when openReadable itself threw, and then there is no
            // transaction to end.
            if (database != null) {
                database.endTransaction();
            }
            DriverDatabaseHelper.getInstance(context).release();
        }
        return user;
    }

    /**
     * Trong trường thông tin User bị lỗi hoặc trống thì chỉ trả lại 1 bản rỗng
     */
    public static User getUser(final Context context) {
        // Catches any Exception, including the IllegalArgumentException that queryUser throws when
        // it gets no cursor, and returns a fresh User.
        try {
            return readUser(context);
        } catch (Exception ex) {
            AppLog.error("getUser: Lấy dữ liệu của bảng bị lỗi: " + TABLE_NAME, ex);
            return new User();
        }
    }

    /**
     * Reads only the user row, with no company or settings, so user.operatorInfo is left as a fresh
     * User has it. On failure the blank User made above is returned.
     */
    public static User readUserSafely(Context context) {
        User user = new User();
        SQLiteDatabase database = null;
        try {
            database = DriverDatabaseHelper.getInstance(context).openWritable();
            database.beginTransaction();

            // Replaces the pre-made blank User only when queryUser returns normally.
            user = queryUser(database);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            AppLog.error("getUser: Lấy dữ liệu của bảng bị lỗi: " + TABLE_NAME, ex);
        } finally {
            if (database != null) {
                database.endTransaction();
            }
            DriverDatabaseHelper.getInstance(context).release();
        }
        return user;
    }

    /**
     * Returns the newest row by UpdateDate as a User, or a blank User when the table has no rows;
     * the caller owns the transaction and the database handle.
     */
    private static User queryUser(SQLiteDatabase database) {
        User user = new User();

        final String[] columns = new String[]{
                COL_ID,
                COL_NAME,
                COL_PHONE,
                COL_AVATAR_LINK,
                COL_EMAIL,
                COL_PASSWORD,
                COL_USERNAME,
                COL_VEHICLE_PLATE,
                COL_WATCH_KM,
                COL_OUT_WORKING,
                COL_TRIP_NUMBER,
                COL_RATE,
                COL_WORKING_TIME,
                COL_VEHICLE_NO,
                COL_DRIVER_CODE,
                COL_CAR_TYPE,
                COL_UPDATE_DATE,
                COL_ACTIVE,
                COL_PARAMS
        };
        Cursor cursor = null;
        // Makes up to three attempts, stopping at the first cursor with at least one row. Each
        // earlier cursor is closed before re-querying, so only the last stays open. With an empty
        // table all three attempts run and the last empty cursor is kept.
        for (int i = 0; i < 3; i++) {
            if (cursor != null) {
                cursor.close();
            }
            // Ordering by UpdateDate descending with limit "1" picks the most recently updated row
            // if several exist.
            cursor = database.query(TABLE_NAME, columns, null, null, null, null, COL_UPDATE_DATE + " DESC ", "1");
            if (cursor != null && cursor.getCount() > 0) {
                break;
            }
        }
        // Only the last attempt's cursor matters; when it is null the caller sees this exception,
        // which getUser and readUserSafely catch.
        if (cursor == null) {
            throw new IllegalArgumentException("getActiveUser Lỗi khi không lấy được Cursor");
        }

        cursor.moveToFirst();
        // Acts as an if: the break at the end means the body runs at most once, and an empty
        // cursor skips it because moveToFirst leaves it after the last row.
        while (!cursor.isAfterLast()) {
            // getColumnIndex finds each name here because every column read below is in the
            // requested list.
            user.id = cursor.getLong(cursor.getColumnIndex(COL_ID));
            user.name = (cursor.getString(cursor.getColumnIndex(COL_NAME)));
            user.phone = (cursor.getString(cursor.getColumnIndex(COL_PHONE)));
            user.avatarLink = (cursor.getString(cursor.getColumnIndex(COL_AVATAR_LINK)));
            user.email = cursor.getString(cursor.getColumnIndex(COL_EMAIL));
            user.password = cursor.getString(cursor.getColumnIndex(COL_PASSWORD));
            user.username = cursor.getString(cursor.getColumnIndex(COL_USERNAME));
            user.vehiclePlate = (cursor.getString(cursor.getColumnIndex(COL_VEHICLE_PLATE)));
            // The login screen keeps the typed plate as companyCode (its same-company check and prefill).
            user.companyCode = user.vehiclePlate;
            user.watchKm = cursor.getInt(cursor.getColumnIndex(COL_WATCH_KM));
            user.setOutWorking(BaseTable.readBoolean(cursor, COL_OUT_WORKING));
            user.tripNo = cursor.getInt(cursor.getColumnIndex(COL_TRIP_NUMBER));
            user.rate = cursor.getFloat(cursor.getColumnIndex(COL_RATE));
            user.workingTime = cursor.getLong(cursor.getColumnIndex(COL_WORKING_TIME));
            user.vehicleNo = cursor.getString(cursor.getColumnIndex(COL_VEHICLE_NO));
            user.driverCode = cursor.getString(cursor.getColumnIndex(COL_DRIVER_CODE));
            // The stored car type id is resolved through VehicleTypeDao on the same database, so
            // the caller's transaction covers this read as well.
            VehicleInfo type = VehicleTypeDao.queryById(database,
                    cursor.getInt(cursor.getColumnIndex(COL_CAR_TYPE)));
            user.vehicleInfo = type;
            user.updateDate = cursor.getLong(cursor.getColumnIndex(COL_UPDATE_DATE));
            user.setActive(BaseTable.readBoolean(cursor, COL_ACTIVE));

            // initialActive keeps the flag as loaded, separate from any later setActive on this
            // object.
            user.initialActive = user.isActive();

            //Đọc dữ liệu tham số
            String paramsJson=cursor.getString(cursor.getColumnIndex(COL_PARAMS));
            // Applied after every column read, so any field that applyParams sets overrides the
            // value just taken from its column.
            BaseTable.applyParams(user, paramsJson);

            break;
        }
        cursor.close();
        return user;
    }

    /**
     * Writes the out-working flag, watchKm and update time to every row; returns the number of
     * rows changed, or -1 if an exception was thrown.
     */
    public static long updateStatus(Context context, User user) {
        long result = -1;
        try {
            SQLiteDatabase database = DriverDatabaseHelper.getInstance(context).openWritable();

            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_OUT_WORKING, user.isOutWorking());
            contentValues.put(COL_WATCH_KM, user.watchKm);
            contentValues.put(COL_UPDATE_DATE, user.updateDate);

            result = database.update(TABLE_NAME, contentValues, null, null);
        } catch (Exception ex) {
            AppLog.error(TABLE_NAME, ex);
        } finally {
            DriverDatabaseHelper.getInstance(context).release();
        }
        return result;
    }

    /**
     * Returns the number of deleted rows, so 0 means either an empty table or a logged failure.
     */
    public static int deleteAll(Context context) {
        int result = 0;
        try {
            SQLiteDatabase database = DriverDatabaseHelper.getInstance(context).openWritable();
            result = database.delete(TABLE_NAME, null, null);
        } catch (Exception ex) {
            AppLog.error("delete: bị lỗi khi xóa dữ liệu cho bảng: " + TABLE_NAME, ex);
        } finally {
            DriverDatabaseHelper.getInstance(context).release();
        }
        return result;
    }

    /**
     * Thay thế thông tin người dùng
     */
    public static long replaceUser(Context context, User user) {
        // Holds the new row id from insert; -1 is returned when the insert fails or an exception
        // occurs before it.
        long result = -1;
        SQLiteDatabase database = null;
        try {
            database = DriverDatabaseHelper.getInstance(context).openWritable();
            // Delete and insert run in one transaction, so if anything throws between them the
            // delete is rolled back and the old row survives.
            database.beginTransaction();

            //Xóa bỏ all
            database.delete(TABLE_NAME, null, null);

            // ID is not put, so the AUTOINCREMENT key gives the new row a fresh id larger than any
            // used before in this table.
            ContentValues values = new ContentValues();
            values.put(COL_USERNAME, user.username);
            values.put(COL_PASSWORD, user.password);
            values.put(COL_NAME, user.name);
            values.put(COL_PHONE, user.phone);
            values.put(COL_AVATAR_LINK, user.avatarLink);
            values.put(COL_EMAIL, user.email);
            values.put(COL_VEHICLE_PLATE, user.vehiclePlate);
            values.put(COL_ACTIVE, user.isActive());
            values.put(COL_WATCH_KM, user.watchKm);
            values.put(COL_OUT_WORKING, user.isOutWorking());

            values.put(COL_TRIP_NUMBER, user.tripNo);
            values.put(COL_RATE, user.rate);
            values.put(COL_WORKING_TIME, user.workingTime);
            values.put(COL_VEHICLE_NO, user.vehicleNo);
            // user.operatorInfo and user.vehicleInfo must be non-null. Otherwise the exception is logged,
            // the transaction rolls back, and -1 is returned.
            values.put(COL_COMPANY_ID, user.operatorInfo.id);
            values.put(COL_DRIVER_CODE, user.driverCode);
            values.put(COL_CAR_TYPE, user.vehicleInfo.vehicleType);
            values.put(COL_UPDATE_DATE, user.updateDate);

            // Params is filled from the same user, so the replaced row carries its current
            // serialized parameters.
            values.put(COL_PARAMS,BaseTable.serializeParams(user));

            result = database.insert(TABLE_NAME, null, values);

            database.setTransactionSuccessful();

        } catch (Exception ex) {
            AppLog.error(TABLE_NAME, ex);
        } finally {
            if (database != null) {
                database.endTransaction();
            }
            DriverDatabaseHelper.getInstance(context).release();
        }
        return result;
    }

    /**
     * Chỉ cập nhật trạng thái hoạt động của người dùng
     */
    public static long updateActive(Context context, User user) {
        long result = -1;
        try {
            SQLiteDatabase database = DriverDatabaseHelper.getInstance(context).openWritable();

            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_ACTIVE, user.isActive());

            // The id is a long, so plain concatenation gives a valid clause such as "ID = 42" with
            // no quoting.
            final String where = COL_ID + " = " + user.id;
            int index = 0;
            // Repeats the update at most three times and stops once update returns anything other
            // than -1, including 0 when no row has this id.
            while (index < 3 && result == -1) {
                result = database.update(TABLE_NAME, contentValues, where, null);
                index++;
            }
        } catch (Exception ex) {
            AppLog.error(TABLE_NAME, ex);
        } finally {
            DriverDatabaseHelper.getInstance(context).release();
        }
        return result;
    }

    /**
     * Returns true whenever update returns without throwing, even if no row had this id; returns
     * false only after a logged exception.
     */
    public static boolean updatePassword(Context context, long userId, String pwd) {
        boolean result = false;
        try {
            SQLiteDatabase database = DriverDatabaseHelper.getInstance(context).openWritable();

            ContentValues values = new ContentValues();
            values.put(COL_PASSWORD, pwd);
            final String where = COL_ID + " = " + userId;
            result = database.update(TABLE_NAME, values, where, null) != -1;

        } catch (Exception ex) {
            AppLog.error(TABLE_NAME, ex);
        } finally {
            DriverDatabaseHelper.getInstance(context).release();
        }
        return result;
    }

    /**
     * Tăng số lượt chuyến
     */
    public static boolean incrementTripNumber(Context context, User user,int blackboxBookId) {
        long result = -1;

        try {
            SQLiteDatabase database = DriverDatabaseHelper.getInstance(context).openWritable();
            ContentValues values = new ContentValues(1);
            // The in-memory user changes before the write, so tripNo stays incremented even when
            // the update fails; for example, 4 becomes 5 either way.
            user.tripNo++;

            // Ids of 0 or below keep the user's existing blackboxBookId.
            if(blackboxBookId>0){
                user.blackboxBookId = blackboxBookId;
            }

            // Only Params is written, on every row, so the new trip count and book id reach the
            // table only if serializeParams includes them.
            values.put(COL_PARAMS,BaseTable.serializeParams(user));

            result = database.update(TABLE_NAME, values, null, null);

        } catch (Exception ex) {
            AppLog.error(TABLE_NAME, ex);
        } finally {
            DriverDatabaseHelper.getInstance(context).release();
        }
        return result == -1 ? false : true;
    }

    /**
     * Tạo cột chứa tham số trong bảng người dùng
     */
    public static void addParamsColumn(Context context) {
        try {
            SQLiteDatabase database = DriverDatabaseHelper.getInstance(context).openWritable();

            final StringBuilder strBuilder = new StringBuilder();
            // SQLite rejects ADD COLUMN for a name that already exists; that error is caught and
            // logged, so calling this on a table that already has Params leaves it unchanged.
            strBuilder.append("ALTER TABLE ").append(TABLE_NAME)
                    .append(" ADD COLUMN ").append(COL_PARAMS).append(" VARCHAR");
            strBuilder.append(";");
            database.execSQL(strBuilder.toString());

        } catch (Exception ex) {
            AppLog.error("createParamsColum: tạo cột: " + TABLE_NAME, ex);
        } finally {
            DriverDatabaseHelper.getInstance(context).release();
        }
    }

    public static String dropTableSql() {
        // IF EXISTS keeps the statement from failing when the table is absent.
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
