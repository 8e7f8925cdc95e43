/*
 * Tests ParkingFragment inside MainActivity. Rows in the parking and current_status tables,
 * followed by a "RecognitionStatusUpdate" local broadcast carrying a status code, stand in for
 * what a background service would write. After each broadcast the map's markers, circles and
 * camera and the action bar subtitle are checked. start builds MainActivity with an optional
 * action and idles. map reaches the fragment's map through the "parking" tag.
 */
package app.ui;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import activities.MainActivity;
import helpers.AppPreferences;
import helpers.ParkingDatabase;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ParkingFragmentTest {
    private Application app;
    private ParkingDatabase db;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        db = ParkingDatabase.getInstance(app);
    }

    private ActivityController<MainActivity> start(String action) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setAction(action)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static GoogleMap map(MainActivity a) {
        return ((ParkingFragment) a.getFragmentManager().findFragmentByTag("parking")).map;
    }

    /**
     * Inserts one parking at 45.1, 7.7 on Via Roma 12, stamped with the current time; accuracy
     * becomes the circle radius in the first test, while the 30 used in the second test draws no
     * circle.
     */
    private void park(int accuracy) {
        db.getWritableDatabase().execSQL("INSERT INTO parking (latitude, longitude, accuracy, goodness, parked_at,"
                + " address_street, address_co) VALUES ('45.1', '7.7', ?, 0, ?, 'Via Roma', '12')",
                new Object[]{accuracy, System.currentTimeMillis()});
    }

    /**
     * The status row is written before the broadcast, and idling the main looper delivers the
     * broadcast so the screen updates before the assertions.
     */
    private void status(int vehicle, long at, int broadcast) {
        db.getWritableDatabase().execSQL("INSERT INTO current_status (is_vehicle, created_at) VALUES (?, ?)",
                new Object[]{vehicle, at});
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("RecognitionStatusUpdate").putExtra("status", broadcast));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parkingScreenFollowsFixAndStatus() {
        // Both location permissions are granted up front, so the map's my-location layer is on
        // from the start.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> c = start(null);
        MainActivity a = c.get();
        GoogleMap map = map(a);
        assertTrue(map.isMyLocationEnabled());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.07);
        fix.setLongitude(7.68);
        shadowOf(lm).simulateLocation(fix);
        // The simulated location only moves the camera; no marker appears because no parking is
        // shown yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(45.07, 7.68), map.getCameraPosition().target);
        assertTrue(map.getMarkers().isEmpty());

        // What LocalizationService leaves behind while the user walks away, then its status 5.
        park(80);
        // Until this flag is cleared the parking stays hidden, as the second test shows.
        AppPreferences.setIgnoreParking(app, false);
        status(0, 1000, 5);
        assertEquals(new LatLng(45.1, 7.7), map.getMarkers().get(0).getPosition());
        // The circle radius equals the stored accuracy of 80.
        assertEquals(80, map.getCircles().get(0).getRadius(), 0);
        assertEquals(new LatLng(45.1, 7.7), map.getCameraPosition().target);
        // The subtitle is the street and number, then " · " and further text.
        assertTrue(a.getActionBar().getSubtitle().toString().startsWith("Via Roma 12 · "));
        // navigate_to starts a directions view from the last location to the parking's
        // coordinates.
        c.newIntent(new Intent(app, MainActivity.class).setAction("navigate_to"));
        assertEquals("http://maps.google.com/maps?saddr=45.07,7.68&daddr=45.1,7.7",
                shadowOf(a).getNextStartedActivity().getDataString());

        // A vehicle row with a later created_at, followed by status 6, clears both the marker and
        // the subtitle.
        status(1, 2000, 6);
        assertTrue(map.getMarkers().isEmpty());
        assertNull(a.getActionBar().getSubtitle());
        // every resume sends status 5: still driving, so no parking in the subtitle
        c.pause().resume();
        assertNull(a.getActionBar().getSubtitle());
    }

    @Test
    public void parkingShownOnlyWhileWalkingAndNotHidden() {
        // No permissions are granted in this test, which still shows the marker logic working.
        GoogleMap map = map(start(null).get());
        park(30);
        status(0, 1000, 4);
        // With the ignore flag still set, status 4 shows no parking.
        assertTrue(map.getMarkers().isEmpty());
        AppPreferences.setIgnoreParking(app, false);
        status(0, 1000, 4);
        assertEquals(1, map.getMarkers().size());
        assertTrue(map.getCircles().isEmpty());
        // Once the latest status row is a vehicle one, the marker goes away.
        status(1, 2000, 4);
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void myLocationOnlyWhenPermissionGranted() {
        // The gps_permission action makes the activity request location permissions at start.
        MainActivity a = start("gps_permission").get();
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED for both permissions, so my-location stays off; the grant below
        // plus zeros (PERMISSION_GRANTED) turns it on.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{-1, -1});
        assertFalse(map(a).isMyLocationEnabled());
        shadowOf(app).grantPermissions(r.requestedPermissions);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{0, 0});
        assertTrue(map(a).isMyLocationEnabled());
    }
}
