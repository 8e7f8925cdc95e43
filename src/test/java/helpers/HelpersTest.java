/*
 * Tests ParkingDatabase helpers and ParkingUtils formatters against a database reset before each
 * test. It covers case-insensitive setting keys and the count of today's automatic parkings. It
 * also covers upgrading a database file built with the version-2 schema, address fallbacks and
 * duration text.
 */
package helpers;

import static objects.ParkingUtils.*;
import static org.junit.Assert.*;

import android.content.*;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;

import objects.*;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ParkingDatabase db;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        db = ParkingDatabase.getInstance(app);
    }

    @Test
    public void settingsMatchByLike() {
        // The two keys differ only in case, yet only one row results, because settings match their
        // key by LIKE, which SQLite compares case-insensitively for ASCII.
        db.putSetting("last_bluetooth_disconnection", "1");
        db.putSetting("LAST_BLUETOOTH_DISCONNECTION", "2");
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "setting"));
    }

    @Test
    public void todayCountTakesOnlyTodaysAutomaticParkings() {
        Location fix = new Location("gps");
        db.insertParking(fix, null, ParkingQuality.GOOD, false);
        // This parking's last argument is true, so the count skips it as not automatic.
        db.insertParking(fix, null, ParkingQuality.GOOD, true);
        db.updateParking(0, 45, 7, null);
        ContentValues twoDaysAgo = new ContentValues();
        twoDaysAgo.put("parked_at", System.currentTimeMillis() - 2 * 86400000L);
        // A third parking is backdated by two days (2 × 86400000 ms) with a direct update, leaving
        // one counted parking.
        long old = db.insertParking(fix, null, ParkingQuality.GOOD, false);
        db.getWritableDatabase().update("parking", twoDaysAgo, "_id = ?", new String[]{String.valueOf(old)});
        assertEquals(1, db.getTodayParkingCount());
    }

    @Test
    public void upgradeFromVersion2() {
        File file = app.getDatabasePath("ParkTest.db");
        file.getParentFile().mkdirs();
        // Writes a file with the version-2 parking table and one row stamped now, before
        // ParkingDatabase opens it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE parking (_id INTEGER PRIMARY KEY,latitude TEXT,longitude TEXT,accuracy INTEGER,"
                + "address_co TEXT,address_street TEXT,address_city TEXT,parked_at REAL,goodness INTEGER)");
        old.execSQL("INSERT INTO parking VALUES (1,'45.0','7.0',5,null,null,null,?,0)", new Object[]{System.currentTimeMillis()});
        old.setVersion(2);
        old.close();
        // The upgraded database must still count the old row as today's and accept a place linked
        // to it.
        assertEquals(1, db.getTodayParkingCount());
        db.setParkingPlace(1, db.insertPlace("Home", 1, 45, 7, 100), "Home");
        assertEquals("Home", ParkingSpot.loadLatest(app).getPlaceLabel());
        assertTrue(new SavedPlace(app, 1).isNotifyAlways());
    }

    @Test
    public void addressFallbacksAndDurations() {
        // Callers pass street, number, city, latitude, longitude.
        assertEquals("Via Roma 12", formatAddressLine("Via Roma", "12", "Torino", "45.0", "7.0"));
        assertEquals("Via Roma, Torino", formatAddressLine("Via Roma", null, "Torino", "45.0", "7.0"));
        // "Unnamed Road" is replaced by "latitude,longitude", and the city is still appended.
        assertEquals("45.0,7.0, Torino", formatAddressLine("Unnamed Road", "1", "Torino", "45.0", "7.0"));
        assertEquals("Home", formatAddressWithFallback("Home", "Via Roma", "12", "Torino", "45.0", "7.0"));
        // An empty label falls back; "UNNAMED ROAD" in upper case is skipped too, leaving the city
        // alone.
        assertEquals("Torino", formatAddressWithFallback("", "UNNAMED ROAD", null, "Torino", "45.0", "7.0"));
        // With no street and no city, only the coordinates remain.
        assertEquals("45.0,7.0", formatStreetLine(null, "12", null, "45.0", "7.0"));
        // 125000 ms is 2 min 5 s.
        assertEquals("2 min, 5 sec", formatDuration(125000));
        // 3720999 ms is 62 min 0.999 s: the milliseconds are truncated and the minutes are not
        // carried into hours.
        assertEquals("62 min, 0 sec", formatDuration(3720999));
    }
}
