/*
 * Stores fare calculators in the SQLite Quotation table and reads them back. replaceAll rebuilds
 * the table from a list, getAll loads every row, and findByVehicleTypeId returns the first row
 * whose stored id list holds a given value. addNewColumns upgrades an older table with the three
 * later columns. Each reader opens the database through DriverDatabaseHelper and releases it in
 * finally, and both readers look columns up by name, so column order in the create script does not
 * matter.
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

/**
 * Maps FareCalculator objects to rows of the Quotation table. Column names do not match field
 * names (COLUMN_ID holds pricingType, COLUMN_BEGIN_KM holds minBackDistance), so any change to the
 * write mapping must be mirrored in both readers.
 */
public class QuotationTable extends BaseTable {
	public final static String TABLE_NAME = "Quotation";

	/**
	 * Besides the pairs noted above, CompanyID holds pricingVersion, VehiceTypeIds the zone id
	 * list, QuotationJson levelJson and ExtendQuotationJson formulaJson.
	 */
	protected final static String COLUMN_ID = "ID";
	protected final static String COLUMN_COMPANY_ID = "CompanyID";
	protected final static String COLUMN_APPLY_DATE = "ApplyDate";
	protected final static String COLUMN_END_DATE = "EndDate";
	protected final static String COLUMN_FORMULA = "Formula";
	protected final static String COLUMN_DOWN_PERCENT = "DownPercent2ways";
	protected final static String COLUMN_BEGIN_KM = "BeginKm2Ways";
	protected final static String COLUMN_PARAMS = "Params";
	protected final static String COLUMN_VEHICLE_TYPE_IDS = "VehiceTypeIds";
	protected final static String COLUMN_QUOTATION_JSON = "QuotationJson";
	/**
	 * addNewColumns spells these last three column names as literals, so renaming any of them here
	 * means changing those ALTER statements too.
	 */
	protected final static String COLUMN_EXTEND_QUOTATION_JSON = "ExtendQuotationJson";
	protected final static String COLUMN_KM_PER_HOUR = "KmPerHour";
	protected final static String COLUMN_MONEY_PER_MINUTE = "MoneyPerMinute";

	/**
	 * Tạo câu sql tạo table: Quotation
	 *
	 * @return the create table Quotation script
	 */
	public static String getCreateTableSql() {
		Log.d("", "createTable .................... " + TABLE_NAME);
		// The script includes the three columns that addNewColumns adds to older tables, so a
		// freshly created table needs no upgrade. It declares no primary key or uniqueness, so
		// rows with the same ID can coexist.
		return "CREATE TABLE IF NOT EXISTS Quotation" +  "(" + COLUMN_ID + " INTEGER ," + COLUMN_COMPANY_ID
				+ " INTEGER," + COLUMN_APPLY_DATE + " INTEGER," + COLUMN_FORMULA + " VARCHAR, "
				+ COLUMN_DOWN_PERCENT + " INTEGER," + COLUMN_BEGIN_KM + " INTEGER ," + COLUMN_VEHICLE_TYPE_IDS
				+ " VARCHAR, " + COLUMN_QUOTATION_JSON + " VARCHAR, "
				+ COLUMN_EXTEND_QUOTATION_JSON + " VARCHAR, "
				+ COLUMN_KM_PER_HOUR + " INTEGER ,"
				+ COLUMN_MONEY_PER_MINUTE + " INTEGER ,"
				+ COLUMN_PARAMS + " VARCHAR, " + COLUMN_END_DATE + " INTEGER)";
	}

	/**
	 * Gets the drop table sql.
	 *
	 * @return the drop table Quotation script
	 */
	public static String getDropTableSql() {
		Log.d("", "dropTable .................... " + TABLE_NAME);
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	public static boolean replaceAll(SQLiteDatabase database, List<FareCalculator> calculators)
			throws SQLDataException {
		// A null or empty list leaves the existing rows untouched and still returns true.
		if (calculators != null && !calculators.isEmpty()) {
			// Dropping and recreating empties the table and brings it to the current schema before
			// inserting; this method opens no transaction of its own.
			database.execSQL(getDropTableSql());
			database.execSQL(getCreateTableSql());

			for (FareCalculator calculator : calculators) {
				// Null entries are skipped without failing the call.
				if (calculator != null) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_ID, calculator.pricingType);
					values.put(COLUMN_COMPANY_ID, calculator.pricingVersion);
					values.put(COLUMN_APPLY_DATE, calculator.startTime);
					values.put(COLUMN_END_DATE, calculator.endTime);
					values.put(COLUMN_FORMULA, calculator.formulaText);
					values.put(COLUMN_DOWN_PERCENT, calculator.discountPercent);
					values.put(COLUMN_BEGIN_KM, calculator.minBackDistance);
					values.put(COLUMN_VEHICLE_TYPE_IDS, calculator.zoneIdsToString());
					values.put(COLUMN_QUOTATION_JSON, calculator.levelJson);
					values.put(COLUMN_EXTEND_QUOTATION_JSON, calculator.formulaJson);
					values.put(COLUMN_KM_PER_HOUR, calculator.kmPerHour);
					values.put(COLUMN_MONEY_PER_MINUTE, calculator.moneyPerMinute);
					// Fields without a column of their own go into Params through serializeParams,
					// and both readers restore them with applyParams.
					values.put(COLUMN_PARAMS, BaseTable.serializeParams(calculator));
					// insert returns -1 on failure; the exception then stops the loop and leaves
					// the rows inserted so far in place, unless an enclosing transaction rolls
					// back.
					if (database.insert(TABLE_NAME, null, values) == -1) {
						throw new SQLDataException("Không insertOrUpdate được dữ liệu vào bảng " + TABLE_NAME);
					}
				}
			}
		}
		return true;
	}

	public static ArrayList<FareCalculator> getAll(Context context) {
		ArrayList<FareCalculator> listCal = new ArrayList<>();
		Cursor cursor = null;
		try {
			// Each openWritable here is paired with release in finally, whatever happens inside
			// the try.
			SQLiteDatabase database = DriverDatabaseHelper.getInstance(context).openWritable();
			// No selection or order is given, so all rows come back in whatever order SQLite
			// returns them.
			cursor = database
					.query(TABLE_NAME,
							new String[]{COLUMN_ID, COLUMN_COMPANY_ID, COLUMN_FORMULA, COLUMN_END_DATE,
									COLUMN_DOWN_PERCENT, COLUMN_BEGIN_KM, COLUMN_APPLY_DATE, COLUMN_PARAMS,
									COLUMN_VEHICLE_TYPE_IDS, COLUMN_QUOTATION_JSON, COLUMN_EXTEND_QUOTATION_JSON,
									COLUMN_KM_PER_HOUR, COLUMN_MONEY_PER_MINUTE},
							null,

							null, null, null, null, null);
			// On an empty table, moveToFirst leaves the cursor after the last row, so the loop
			// never runs and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				FareCalculator calculator = new FareCalculator();
				calculator.pricingType = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
				calculator.pricingVersion = cursor.getInt(cursor.getColumnIndex(COLUMN_COMPANY_ID));
				// The dates are read as long and the other numeric columns as int.
				calculator.startTime = cursor.getLong(cursor.getColumnIndex(COLUMN_APPLY_DATE));
				calculator.endTime = cursor.getLong(cursor.getColumnIndex(COLUMN_END_DATE));
				calculator.minBackDistance = cursor.getInt(cursor.getColumnIndex(COLUMN_BEGIN_KM));
				calculator.discountPercent = cursor.getInt(cursor.getColumnIndex(COLUMN_DOWN_PERCENT));
				calculator.formulaText = cursor.getString(cursor.getColumnIndex(COLUMN_FORMULA));
				calculator.levelJson = cursor.getString(cursor.getColumnIndex(COLUMN_QUOTATION_JSON));
				calculator.formulaJson = cursor.getString(cursor.getColumnIndex(COLUMN_EXTEND_QUOTATION_JSON));
				calculator.kmPerHour = cursor.getInt(cursor.getColumnIndex(COLUMN_KM_PER_HOUR));
				calculator.moneyPerMinute = cursor.getInt(cursor.getColumnIndex(COLUMN_MONEY_PER_MINUTE));
				// Params are applied after the column fields, so any field set by both ends up
				// with the Params value.
				BaseTable.applyParams(calculator, cursor.getString(cursor.getColumnIndex(COLUMN_PARAMS)));
				calculator.zoneIds = FareCalculator
						.parseZoneIds(cursor.getString(cursor.getColumnIndex(COLUMN_VEHICLE_TYPE_IDS)));

				listCal.add(calculator);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception ex) {
			Log.d("", "", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DriverDatabaseHelper.getInstance(context).release();
		}
		return listCal;
	}

	/**
	 * Scans the rows and fills a calculator only for the first whose parsed zone list contains
	 * vehicleTypeId; e.g. rows holding [1, 2] and [3] with vehicleTypeId 3 skip the first row and
	 * return the second. It returns null when nothing matches.
	 */
	public static FareCalculator findByVehicleTypeId(Context context, int vehicleTypeId) {
		FareCalculator calculator = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase database = DriverDatabaseHelper.getInstance(context).openWritable();
			cursor = database.query(TABLE_NAME,
					new String[]{COLUMN_ID, COLUMN_COMPANY_ID, COLUMN_FORMULA, COLUMN_END_DATE, COLUMN_DOWN_PERCENT,
							COLUMN_BEGIN_KM, COLUMN_APPLY_DATE, COLUMN_PARAMS, COLUMN_VEHICLE_TYPE_IDS,
							COLUMN_QUOTATION_JSON, COLUMN_EXTEND_QUOTATION_JSON, COLUMN_KM_PER_HOUR,
							COLUMN_MONEY_PER_MINUTE},
					null, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				List<Integer> zoneIds = FareCalculator
						.parseZoneIds(cursor.getString(cursor.getColumnIndex(COLUMN_VEHICLE_TYPE_IDS)));
				// parseZoneIds may give null, and such a row can never match.
				if (zoneIds != null) {
					for (Integer zoneId : zoneIds) {
						if (zoneId == vehicleTypeId) {
							calculator = new FareCalculator();
							break;
						}
					}
				}
				// calculator is assigned only on a match, so non-matching rows reach this guard
				// and are skipped.
				if (calculator == null) {
					cursor.moveToNext();
					continue;
				}
				calculator.pricingType = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
				calculator.pricingVersion = cursor.getInt(cursor.getColumnIndex(COLUMN_COMPANY_ID));
				calculator.startTime = cursor.getLong(cursor.getColumnIndex(COLUMN_APPLY_DATE));
				calculator.endTime = cursor.getLong(cursor.getColumnIndex(COLUMN_END_DATE));
				calculator.minBackDistance = cursor.getInt(cursor.getColumnIndex(COLUMN_BEGIN_KM));
				calculator.discountPercent = cursor.getInt(cursor.getColumnIndex(COLUMN_DOWN_PERCENT));
				calculator.formulaText = cursor.getString(cursor.getColumnIndex(COLUMN_FORMULA));
				calculator.levelJson = cursor.getString(cursor.getColumnIndex(COLUMN_QUOTATION_JSON));
				calculator.zoneIds = zoneIds;
                calculator.formulaJson = cursor.getString(cursor.getColumnIndex(COLUMN_EXTEND_QUOTATION_JSON));
				calculator.kmPerHour = cursor.getInt(cursor.getColumnIndex(COLUMN_KM_PER_HOUR));
				calculator.moneyPerMinute = cursor.getInt(cursor.getColumnIndex(COLUMN_MONEY_PER_MINUTE));
				BaseTable.applyParams(calculator, cursor.getString(cursor.getColumnIndex(COLUMN_PARAMS)));
				// Stops at the first match, so later rows holding the same id are ignored.
				break;
			}
			cursor.close();
		} catch (Exception ex) {
			Log.d("", "", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DriverDatabaseHelper.getInstance(context).release();
		}
		return calculator;
	}

    /**
     * Bổ sung Cột mới
     */
    public static void addNewColumns(Context context) {
		SQLiteDatabase database = null;
        try {
            database = DriverDatabaseHelper.getInstance(context).openWritable();
            // The three ALTERs share one transaction. If any fails, for example because the column
            // already exists, setTransactionSuccessful is skipped, endTransaction rolls all three
            // back and the exception is logged.
            database.beginTransaction();
            database.execSQL("ALTER TABLE Quotation ADD COLUMN ExtendQuotationJson VARCHAR;");
            database.execSQL("ALTER TABLE Quotation ADD COLUMN KmPerHour INTEGER;");
            database.execSQL("ALTER TABLE Quotation ADD COLUMN MoneyPerMinute INTEGER;");
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logException("alterColumn: tạo cột: " + TABLE_NAME, e);
        } finally {
			// database stays null if openWritable throws, and endTransaction must not be called
			// then; release still runs.
			if(database != null) {
				database.endTransaction();
			}
			DriverDatabaseHelper.getInstance(context).release();
		}
    }
}
