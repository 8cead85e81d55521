/*
 * Keeps one operator record in a SQLite table named Company and supplies the SQL to create and
 * drop that table. Each Context-taking method gets the database from the shared
 * DriverDatabaseHelper instance, does one operation, and calls release in finally, so every open
 * is paired with a release even when an exception is thrown. Queries and inserts are tried up to
 * three times. Errors are logged and turned into null, 0 or -1 rather than thrown. saveCompany
 * clears the table before inserting, so after a successful save the table holds exactly one row.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CompanyDao extends BaseTable {
  public static final String TABLE_NAME = "Company";
  private static final String COLUMN_ID = "id";
  private static final String COLUMN_NAME = "name";
  private static final String COLUMN_BRAND_NAME = "brandName";
  private static final String COLUMN_PHONE = "phone";
  private static final String COLUMN_LINK_LOGO = "LinkLogo";
  private static final String COLUMN_ADDRESS = "address";
  private static final String COLUMN_XN_CODE = "xnCode";
  private static final String COLUMN_LICENCE_KEY = "licenceKey";
  private static final String COLUMN_CODE = "code";
  private static final String COLUMN_LOGO = "Logo";

  public static String getCreateTableSql() {
    AppLog.debug("getQueryCreateTable .................... Company");
    // No column has a key or NOT NULL constraint, so the single-row rule rests only on saveCompany
    // deleting before it inserts.
    return "CREATE TABLE Company(id INTEGER ,name VARCHAR(100),brandName VARCHAR(50) ,address VARCHAR(30),xnCode VARCHAR(30),licenceKey VARCHAR(50) ,code VARCHAR(50),phone VARCHAR(15), LinkLogo VARCHAR(100), Logo BLOB )";
  }

  public static String getDropTableSql() {
    AppLog.debug("getQueryDropTable .................... Company");
    return "DROP TABLE IF EXISTS Company";
  }

  /**
   * Returns null when the table is empty or when anything throws, including the
   * IllegalArgumentException from readCompany; in both cases the helper is still released.
   */
  public static OperatorInfo getCompany(Context context) {
    try {
      DriverDatabaseHelper helper = DriverDatabaseHelper.getInstance(context);
      SQLiteDatabase database = helper.openWritable();
      OperatorInfo info = readCompany(database);
      return info;
    } catch (Exception e) {
      AppLog.error("", e);
    } finally {
      DriverDatabaseHelper.getInstance(context).release();
    }
    return null;
  }

  /**
   * The caller owns the database here: this method neither opens nor releases it. The query uses
   * limit "1", so at most the first row is read. The Logo column is fetched, but no field is set
   * from it.
   */
  public static OperatorInfo readCompany(SQLiteDatabase database) {
    String[] columns = new String[]{
        "id",
        "name",
        "brandName",
        "address",
        "xnCode",
        "phone",
        "LinkLogo",
        "code",
        "licenceKey",
        "Logo"
    };
    Cursor cursor = null;
    // Up to three attempts to get a non-empty cursor
    for (int i = 0; ; ++i) {
      if (i >= 3) {
        break;
      }
      // Closes the cursor from the previous attempt before querying again, so only the last cursor
      // is still open after the loop.
      if (cursor != null) cursor.close();
      cursor = database.query("Company", columns, null, null, null, null, null, "1");
      if ((cursor != null) && (cursor.getCount() > 0)) break;
    }
    if (cursor == null)
      throw new IllegalArgumentException("getCompany Lỗi khi không lấy được Cursor");
    cursor.moveToFirst();
    OperatorInfo info = null;
    // On an empty cursor moveToFirst leaves it after the last row. After three empty attempts the
    // method therefore returns null instead of throwing.
    if (!cursor.isAfterLast()) {
      info = new OperatorInfo();
      info.id = cursor.getInt(cursor.getColumnIndex("id"));
      info.name = cursor.getString(cursor.getColumnIndex("name"));
      info.brandName = cursor.getString(cursor.getColumnIndex("brandName"));
      info.address = cursor.getString(cursor.getColumnIndex("address"));
      info.xnCode = cursor.getString(cursor.getColumnIndex("xnCode"));
      info.phone = cursor.getString(cursor.getColumnIndex("phone"));
      info.linkLogo = cursor.getString(cursor.getColumnIndex("LinkLogo"));
      info.code = cursor.getString(cursor.getColumnIndex("code"));
      info.licenceKey = cursor.getString(cursor.getColumnIndex("licenceKey"));
    }
    cursor.close();
    return info;
  }

  /**
   * Deleting with a null where-clause removes every row and returns how many were removed. The
   * method returns 0 when the table is empty and also when an error occurs.
   */
  public static int deleteCompany(Context context) {
    try {
      DriverDatabaseHelper helper = DriverDatabaseHelper.getInstance(context);
      SQLiteDatabase database = helper.openWritable();
      int i = database.delete("Company", null, null);
      return i;
    } catch (Exception e) {
      AppLog.error("delete: bị lỗi khi xóa dữ liệu cho bảng: Company", e);
    } finally {
      DriverDatabaseHelper.getInstance(context).release();
    }
    return 0;
  }

  /**
   * Because of the limit "1", the result is 0 or 1, a presence check rather than a full row count.
   * Up to three queries are made while the result is 0.
   */
  public static int countCompany(Context context) {
    int count = 0;
    try {
      SQLiteDatabase database = DriverDatabaseHelper.getInstance(context).openWritable();
      String[] columns = new String[]{"id"};
      for (int i = 0; i < 3; i++) {
        Cursor cursor = database.query("Company", columns, null, null, null, null, null, "1");
        count = cursor.getCount();
        if (count > 0) {
          cursor.close();
          return count;
        }
        cursor.close();
      }
    } catch (Exception e) {
      AppLog.error("", e);
    } finally {
      DriverDatabaseHelper.getInstance(context).release();
    }
    return count;
  }

  /**
   * The delete and the insert attempts run with no transaction around them. If all three inserts
   * fail, the old row is already gone and -1 is returned. The Logo column is not written.
   */
  public static long saveCompany(Context context, OperatorInfo info) {
    try {
      SQLiteDatabase database = DriverDatabaseHelper.getInstance(context).openWritable();
      database.delete("Company", null, null);
      ContentValues values = new ContentValues();
      values.put("id", Integer.valueOf(info.id));
      values.put("name", info.name);
      values.put("brandName", info.brandName);
      values.put("address", info.address);
      values.put("xnCode", info.xnCode);
      values.put("LinkLogo", info.linkLogo);
      values.put("phone", info.phone);
      values.put("licenceKey", info.licenceKey);
      values.put("code", info.code);
      // -1 is the value SQLiteDatabase.insert returns on failure, so it also stands as the result
      // when no attempt succeeds.
      long l = -1L;
      for (int i = 0; ; ++i) {
        if (i >= 3) {
          break;
        }
        l = database.insert("Company", null, values);
        if (l != -1L) break;
      }
      return l;
    } catch (Exception e) {
      LogUtils.logException("", e);
    } finally {
      DriverDatabaseHelper.getInstance(context).release();
    }
    return -1L;
  }
}
