package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database. Each openWritable or openReadable is paired with a release, and
 * the connection closes when the last one is released; close() ends it at once. Schema changes
 * after the first install are made by ScreenLoadActivity.runMigrations, not by onUpgrade.
 */
public class DriverDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "DriverData.db";
    private static final int DATABASE_VERSION = 1;

    private static DriverDatabaseHelper instance;

    private SQLiteDatabase database;
    private int openCount;

    private DriverDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DriverDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DriverDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean databaseExists(Context context) {
        return context.getDatabasePath(DATABASE_NAME).exists();
    }

    /**
     * Opening the database runs onCreate when its file does not exist yet.
     */
    public static void createDatabaseIfMissing(Context context) {
        DriverDatabaseHelper helper = getInstance(context);
        try {
            helper.openWritable();
        } finally {
            helper.release();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UserDao.createTableSql());
        db.execSQL(CompanyDao.getCreateTableSql());
        db.execSQL(TripTable.createTableQuery());
        db.execSQL(AdditionalFeeDao.getCreateTableQuery());
        db.execSQL(AdditionalFeeTypeTable.getQueryCreateTable());
        db.execSQL(SettingDao.getCreateTableQuery());
        db.execSQL(LandmarkTable.createTableSql());
        db.execSQL(VehicleTypeDao.getCreateTableQuery());
        db.execSQL(MobileOperationCommandTable.getCreateTableQuery());
        db.execSQL(AcronymDao.getCreateTableQuery());
        db.execSQL(QuotationTable.getCreateTableSql());
        db.execSQL(VersionDataTable.getCreateTableQuery());
        db.execSQL(AdvertisementDao.getCreateTableSql());
        db.execSQL(SupportAnswerTable.getQueryCreateTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase openWritable() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
        openCount++;
        return database;
    }

    public synchronized SQLiteDatabase openReadable() {
        return openWritable();
    }

    public synchronized void release() {
        if (openCount > 0 && --openCount == 0) {
            close();
        }
    }

    @Override
    public synchronized void close() {
        openCount = 0;
        database = null;
        super.close();
    }

    /**
     * An empty ContentValues for one update.
     */
    public ContentValues getValues() {
        return new ContentValues();
    }
}
