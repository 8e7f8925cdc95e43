/*
 * Robolectric tests for the save paths of ManualAddActivity: adjusting an existing parking, saving
 * a new one from a location fix or from given coordinates, and adding a place that links the
 * parkings inside its radius. setUp leaves one parking, id 1, at 45.0703,7.6869, so the next saved
 * parking gets id 2. open waits until the map field is set, because the map loads asynchronously.
 */
package activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.DatabaseUtils;
import android.location.*;
import android.os.Looper;
import android.widget.*;

import com.fillobotto.parkback.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import helpers.ParkingDatabase;
import objects.*;
import support.StreetGeocoder;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ManualAddActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ParkingDatabase db;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        db = ParkingDatabase.getInstance(app);
        db.updateParking(0, 45.0703, 7.6869, null);
    }

    private Intent intent(String action, String coords) {
        return new Intent(app, ManualAddActivity.class).setAction(action).putExtra("location_coords", coords);
    }

    private static ManualAddActivity open(Intent intent) {
        ManualAddActivity a = Robolectric.buildActivity(ManualAddActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> a.map != null);
        return a;
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void adjustActionMovesTheParking() {
        // The coords extra holds latitude, longitude and an optional third field; here 80.0
        // appears as the radius of the map's circle.
        ManualAddActivity a = open(intent("manual_parking", "45.0703,7.6869,80.0").putExtra("parking_id", 1));
        assertEquals(new LatLng(45.0703, 7.6869), a.estimatedMarker.getPosition());
        assertEquals(80.0, a.map.getCircles().get(0).getRadius(), 0);
        a.map.click(new LatLng(45.071, 7.688));
        // With a parking_id, saving updates parking 1 in place; the StreetGeocoder shadow supplies
        // the street and civic number checked below.
        TestSupport.pressSave(a);
        TestSupport.idleUntil(a::isFinishing);
        assertEquals(app.getString(R.string.alert_position_marked), ShadowToast.getTextOfLatestToast());
        ParkingSpot spot = ParkingSpot.loadLatest(app);
        assertEquals("1 45.071 7.688 Via Roma 12", spot.getId() + " " + spot.getLatitude() + " "
                + spot.getLongitude() + " " + spot.getAddressStreet() + " " + spot.getAddressCiv());
    }

    @Test
    public void withoutCoordsTheFirstFixIsSavedAsANewParking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled("gps", true);
        ManualAddActivity a = open(intent("manual_parking", null));
        // Saving before any marker exists shows the tap-to-mark toast instead of finishing.
        TestSupport.pressSave(a);
        assertEquals(app.getString(R.string.alert_tap_to_mark), ShadowToast.getTextOfLatestToast());
        Location fix = new Location("gps");
        fix.setLatitude(45.1);
        // The fix reaches ManualLocationCallback, which places the marker there; only latitude is
        // set, so longitude stays 0.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.pressSave(a);
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("2 45.1", ParkingSpot.loadLatest(app).getId() + " " + ParkingSpot.loadLatest(app).getLatitude());
    }

    @Test
    public void withoutAnActionTheGivenCoordsAreSaved() {
        // A null action still saves the given coordinates as a new parking.
        ManualAddActivity a = open(intent(null, "45.072,7.68"));
        TestSupport.pressSave(a);
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("45.072", ParkingSpot.loadLatest(app).getLatitude());
    }

    @Test
    public void coordsNeedTwoFields() {
        assertEquals(new LatLng(45.07, 7.68), open(intent("add_place", "45.07,7.68")).radiusCircle.getCenter());
        // "45.07," has an empty longitude field, so no marker is placed; the add_place coords
        // above give a circle at that point.
        assertNull(open(intent("manual_parking", "45.07,")).estimatedMarker);
    }

    @Test
    public void addPlaceLinksTheParkingsInsideItsRadius() {
        db.updateParking(0, 45.0710, 7.6869, null); // 78 m from the place
        db.updateParking(0, 45.0715, 7.6869, null); // 133 m
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_places);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.place_add);
        // The add item of the places screen supplies the real add-place Intent, so the test also
        // covers how that screen opens this one.
        ManualAddActivity a = open(shadowOf(main).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.placeName)).setText("Home");
        a.map.click(new LatLng(45, 7));
        // The first tap creates the marker and the circle; the second moves both to the place
        // centre.
        a.map.click(new LatLng(45.0703, 7.6869));
        ((SeekBar) a.findViewById(R.id.radiusSeek)).setProgress(90);
        // SeekBarListener has set the circle's radius to the progress, in metres.
        assertEquals(90.0, a.radiusCircle.getRadius(), 0);
        TestSupport.pressSave(a);
        TestSupport.idleUntil(a::isFinishing);
        SavedPlace home = new SavedPlace(app, 1);
        // With a 90 m radius, parking 1 (0 m) and parking 2 (78 m) are inside and parking 3 (133
        // m) is outside, so the count is 2 and only ids 1 and 2 carry place 1 and its label.
        assertEquals("Home 90 2", home.getName() + " " + home.getRadius() + " " + home.getParkingNum());
        assertEquals(2, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "parking",
                "place_id = 1 AND place_label = 'Home' AND _id < 3"));
    }
}
