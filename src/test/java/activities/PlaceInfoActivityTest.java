/*
 * Robolectric tests for the places list and PlaceInfoActivity: how parking counts appear in the
 * list, how the notification switches map to stored flags, and what removing a place's records and
 * then the place does to the database. setUp stores one place named Home at 45.0703,7.6869, and
 * the tests reuse its id.
 */
package activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.DatabaseUtils;
import android.view.*;
import android.widget.*;

import com.fillobotto.parkback.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import helpers.ParkingDatabase;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PlaceInfoActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ParkingDatabase db;
    private long home;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        db = ParkingDatabase.getInstance(app);
        home = db.insertPlace("Home", 1, 45.0703, 7.6869, 100);
    }

    private ActivityController<PlaceInfoActivity> open() {
        Intent intent = new Intent(app, PlaceInfoActivity.class).putExtra("place_id", home);
        return Robolectric.buildActivity(PlaceInfoActivity.class, intent).setup();
    }

    private long count(String table, String where) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table, where);
    }

    @Test
    public void placesListShowsCountsOrTheEmptyPanel() {
        // The only place is deleted first, so the list opens on its empty panel.
        db.deletePlace((int) home);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        shadowOf(main).clickMenuItem(R.id.menu_places);
        TestSupport.idleUntil(() -> main.findViewById(R.id.noPlacePanel) != null && main.findViewById(R.id.noPlacePanel).isShown());

        // Home, Work and Gym get the counts 3, none and 1, which the rows must show as three
        // times, never and once.
        db.setPlaceParkingCount(db.insertPlace("Home", 1, 45, 7, 100), 3);
        db.insertPlace("Work", 1, 45.1, 7, 100);
        db.setPlaceParkingCount(db.insertPlace("Gym", 1, 45.2, 7, 100), 1);
        // the second resume restarts the reload that the first one started and that waits for the database
        db.getWritableDatabase().beginTransaction();
        c.pause().resume().pause().resume();
        // Ending the transaction frees the database, so the restarted reload can finish.
        db.getWritableDatabase().endTransaction();
        ListView list = (ListView) ((ViewGroup) main.findViewById(R.id.placesList)).getChildAt(0);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertFalse(main.findViewById(R.id.noPlacePanel).isShown());
        shadowOf(list).populateItems();
        String rows = "";
        for (int i = 0; i < 3; i++) {
            rows += ((TextView) list.getChildAt(i).findViewById(R.id.place_item_times)).getText() + ". ";
        }
        assertEquals("Parked here 3 times. Never parked here. Parked here once. ", rows);
        list.getChildAt(2).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        // Gym, the third place inserted after the first was deleted, opens with place_id 3.
        assertEquals("activities.PlaceInfoActivity 3", info.getComponent().getClassName() + " " + info.getLongExtra("place_id", 0));
    }

    @Test
    public void switchesFollowTheStoredFlags() {
        // Flags 5 must show record and vibration on and notification and sound off, read in the
        // order of the switch ids below.
        db.setPlaceNotificationFlags(home, 5);
        ActivityController<PlaceInfoActivity> c = open();
        PlaceInfoActivity a = c.get();
        assertEquals("Home", a.getActionBar().getTitle());
        String shown = "";
        for (int id : new int[]{R.id.recordForPlace, R.id.notificationForPlace, R.id.vibrationForPlace, R.id.soundForPlace}) {
            shown += ((Switch) a.findViewById(id)).isChecked() ? 1 : 0;
            ((Switch) a.findViewById(id)).setChecked(id != R.id.vibrationForPlace);
        }
        assertEquals("1010", shown);
        c.pause().stop().destroy();
        // After every switch but vibration is turned on and the screen is closed, the stored flags
        // must be 11.
        assertEquals(1, count("place", "notification_flags = 11"));
    }

    @Test
    public void removeRecordsAndRemovePlace() {
        db.updateParking(0, 45.0703, 7.6869, null);
        db.updateParking(0, 45.0710, 7.6869, null); // 78 m
        db.updateParking(0, 45.0715, 7.6869, null); // 133 m, linked when the radius was wider
        db.setParkingPlace(3, home, "Home");
        db.setPlaceParkingCount(home, 3);
        PlaceInfoActivity a = open().get();
        ViewGroup root = (ViewGroup) a.findViewById(R.id.mapView).getParent();
        // The second-to-last child of the map's parent is the remove-records control; the last
        // child is the remove-place control.
        root.getChildAt(root.getChildCount() - 2).performClick();
        TestSupport.idleUntil(() -> "Done!".equals(ShadowToast.getTextOfLatestToast()));
        // Only parking 1 (0 m) and parking 2 (78 m) go; the product is 1 only when exactly one row
        // is left and that row is id 3. The place's count then drops to 0.
        assertEquals(1, count("parking", "_id = 3") * count("parking", null));
        assertEquals(1, count("place", "parking_num = 0"));

        root.getChildAt(root.getChildCount() - 1).performClick();
        assertTrue(a.isFinishing());
        // Removing the place finishes the screen, deletes the place row and clears place_id and
        // place_label on every parking, so the sum is 0.
        assertEquals(0, count("place", null) + count("parking", "place_id IS NOT NULL OR place_label IS NOT NULL"));
    }
}
