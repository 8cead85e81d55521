package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** First start builds the whole schema; a later start keeps the data; an upgrade step mends an old table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DriverDatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The helper is a singleton; each test has a new application and data folder. */
    @After
    public void forgetHelper() throws Exception {
        DriverDatabaseHelper.getInstance(context).close();
        Field instance = DriverDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void firstStartCreatesEveryTableAndALaterStartKeepsTheRows() throws Exception {
        assertFalse(DriverDatabaseHelper.databaseExists(context));
        DriverDatabaseHelper.createDatabaseIfMissing(context);
        assertTrue(DriverDatabaseHelper.databaseExists(context));

        Set<String> tables = new HashSet<>();
        Cursor cursor = DriverDatabaseHelper.getInstance(context).openReadable()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        while (cursor.moveToNext()) tables.add(cursor.getString(0));
        cursor.close();
        DriverDatabaseHelper.getInstance(context).release();
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("User", "Company", "Trip",
                "AdditionalFee", "AdditionalFeeType", "Setting", "Landmarks", "VehicleTypes",
                "MobileOperationCommands", "Acronyms", "Quotation", "VesionData", "Advertisement",
                "SupportAnswer")));

        AcronymEntry entry = new AcronymEntry();
        entry.shortWord = "bv";
        entry.fullWord = "Bệnh viện";
        AcronymDao.insertAcronyms(DriverDatabaseHelper.getInstance(context).openWritable(), Arrays.asList(entry));
        DriverDatabaseHelper.getInstance(context).release();

        // Next start (a new helper): the file is there, nothing is recreated, the row is read back.
        forgetHelper();
        assertTrue(DriverDatabaseHelper.databaseExists(context));
        DriverDatabaseHelper.createDatabaseIfMissing(context);
        assertEquals("Bệnh viện", AcronymDao.loadAcronymMap(context).get("bv"));
        assertEquals("BV", AcronymDao.loadAcronyms(context).get(0).shortWord);
    }

    /** runMigrations' step for libs versions below 29: a Quotation table without the three newer columns. */
    @Test
    public void quotationStepMakesAnOldTableReadableAndKeepsItsRows() {
        SQLiteDatabase db = DriverDatabaseHelper.getInstance(context).openWritable();
        db.execSQL(QuotationTable.getDropTableSql());
        db.execSQL("CREATE TABLE Quotation(ID INTEGER ,CompanyID INTEGER,ApplyDate INTEGER,Formula VARCHAR, "
                + "DownPercent2ways INTEGER,BeginKm2Ways INTEGER ,VehiceTypeIds VARCHAR, QuotationJson VARCHAR, "
                + "Params VARCHAR, EndDate INTEGER)");
        db.execSQL("INSERT INTO Quotation(ID, VehiceTypeIds) VALUES (?, ?)", new Object[]{3, "1;2;"});
        DriverDatabaseHelper.getInstance(context).release();
        assertEquals(0, QuotationTable.getAll(context).size());

        QuotationTable.addNewColumns(context);
        assertEquals(1, QuotationTable.getAll(context).size());
        assertEquals(3, QuotationTable.findByVehicleTypeId(context, 2).pricingType);

        // Run again (a repeated migration): the ALTERs fail as one and the table stays as it is.
        QuotationTable.addNewColumns(context);
        assertEquals(1, QuotationTable.getAll(context).size());
    }
}
