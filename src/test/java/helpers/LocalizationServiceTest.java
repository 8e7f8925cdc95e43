/*
 * Tests how LocalizationService resolves a parking position from the last known fix and two
 * location updates, grades and stores it, and what it shows in notification 11. Each test resets
 * the database, starts a local AccountServer for analytics, turns off the map notification, grants
 * fine location and collects broadcast statuses. locate() runs one service instance and waits for
 * its final notification, and latest() reads back the stored quality and latitude.
 */
package helpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.location.*;
import android.os.*;

import com.fillobotto.parkback.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.time.Duration;
import java.util.*;

import objects.ParkingSpot;
import server.AccountServer;
import support.StreetGeocoder;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreetGeocoder.class)
public class LocalizationServiceTest {
    private Application app;
    private LocationManager locationManager;
    private NotificationManager notifications;
    private AccountServer server;
    private Intent start;
    private final List<String> statuses = new ArrayList<>();
    /**
     * Keeps strong references to each started service for the whole test.
     */
    private final List<LocalizationService> running = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        start = new Intent(app, LocalizationService.class);
        locationManager = app.getSystemService(LocationManager.class);
        notifications = app.getSystemService(NotificationManager.class);
        server = new AccountServer(0);
        server.start();
        System.setProperty("server.url", server.getBaseUrl());
        // the static map would come from Google: keep to the text-only notification
        AppPreferences.putBoolean(app, "notification_map", false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new RecognitionStatusBroadcaster(app, (status, code) -> statuses.add(status + ":" + code));
    }

    @After
    public void tearDown() {
        // let the analytics still queued reach this server
        TestSupport.finishQueuedTasks();
        server.stop();
        System.clearProperty("server.url");
    }

    /**
     * Age is applied through the wall-clock time, while the elapsed time is stamped only on
     * delivery in locate; the longitude is always 9.19.
     */
    private static Location fix(double latitude, float accuracy, long age) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(9.19);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - age);
        return location;
    }

    /** Runs the service on a last known fix and two updates 2 s apart; returns its final notification. */
    private Notification locate(Location last, Location... updates) {
        // last may be null, for the cases with no last known fix.
        shadowOf(locationManager).setLastKnownLocation("gps", last);
        // held like the system holds a running service: its task keeps only a weak reference
        running.add(Robolectric.buildService(LocalizationService.class, start).create().startCommand(0, 1).get());
        // With no updates, as in the provider-disabled cases, this loop is skipped and the service
        // works from the last known fix alone.
        for (Location update : updates) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The elapsed time is stamped after idling, so each update is current when it is
            // delivered.
            update.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(update);
        }
        // Waits until notification 11 is gone or no longer ongoing, so the result is the service's
        // final notification or null.
        TestSupport.idleUntil(() -> notification() == null || (notification().flags & Notification.FLAG_ONGOING_EVENT) == 0);
        return notification();
    }

    private Notification notification() {
        return shadowOf(notifications).getNotification(11);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static Intent action(Notification notification, int i) {
        return shadowOf(notification.actions[i].actionIntent).getSavedIntent();
    }

    private String latest() {
        ParkingSpot spot = ParkingSpot.loadLatest(app);
        return spot.getQuality() + "@" + spot.getLatitude();
    }

    @Test
    public void goodFixIsStoredNotifiedBroadcastAndSent() {
        // The last known fix at 45.47, 10 m accuracy and 1 s old, is the one stored, rather than
        // the 8 m updates at 45.4701.
        Notification parked = locate(fix(45.47, 10, 1000), fix(45.4701, 8, 0), fix(45.4701, 8, 0));
        assertEquals("GOOD@45.47", latest());
        assertEquals("Via Roma", ParkingSpot.loadLatest(app).getAddressStreet());
        assertEquals(app.getString(R.string.notification_parked_title), parked.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Via Roma 12", text(parked));
        assertEquals("navigate_to", action(parked, 0).getAction());
        // The second action carries "latitude,longitude,accuracy" of the stored fix.
        assertEquals("45.47,9.19,10.0", action(parked, 1).getStringExtra("location_coords"));
        // Exactly one status, 5, with the stored coordinates.
        assertEquals("[5:45.47,9.19]", statuses.toString());
        // Analytics arrive asynchronously, so the test waits for a record with this latitude and
        // address.
        TestSupport.idleUntil(() -> server.getAnalytics().stream()
                .anyMatch(sent -> "45.47".equals(sent.get("lat")) && "Via Roma 12".equals(sent.get("address"))));
    }

    @Test
    public void resolverChoosesTheFixAndGradesIt() {
        // a last known fix far from the updates is dropped; of two updates the first, the latest if far apart
        locate(fix(45.0, 10, 1000), fix(46.0, 10, 0), fix(46.0003, 10, 0));
        assertEquals("GOOD@46.0", latest());
        // Updates at 46.0 and 46.01 are far apart, so the latest one is kept.
        locate(null, fix(46.0, 10, 0), fix(46.01, 10, 0));
        assertEquals("GOOD@46.01", latest());

        // an inaccurate update yields to an accurate last known fix of up to 70 s
        Notification old = locate(fix(45.0, 20, 60000), fix(46.0, 80, 0), fix(46.0, 80, 0));
        // The 60 s old last fix is kept over the 80 m updates and graded TOO_OLD; the
        // notification's action carries the stored parking's id.
        assertEquals("TOO_OLD@45.0", latest());
        assertEquals(app.getString(R.string.notification_subtitle_old), text(old));
        assertEquals(ParkingSpot.loadLatest(app).getId(), action(old, 0).getIntExtra("parking_id", 0));

        // accuracy is judged before age
        Notification inaccurate = locate(null, fix(47.0, 80, 100000), fix(47.0, 80, 100000));
        assertEquals("NOT_ACCURATE@47.0", latest());
        assertEquals(app.getString(R.string.notification_subtitle_not_accurate), text(inaccurate));
        assertEquals(ParkingSpot.loadLatest(app).getId(), action(inaccurate, 0).getIntExtra("parking_id", 0));

        // Accurate updates that are 100 s old are graded TOO_OLD.
        locate(null, fix(48.0, 10, 100000), fix(48.0, 10, 100000));
        assertEquals("TOO_OLD@48.0", latest());

        // With both providers disabled no updates arrive.
        shadowOf(locationManager).setProviderEnabled("gps", false);
        shadowOf(locationManager).setProviderEnabled("network", false);
        // with no update at all, a last known fix of 20 s is still graded
        assertEquals("Via Roma 12", text(locate(fix(49.0, 10, 20000))));
        assertEquals("GOOD@49.0", latest());
        // With no fix at all the notice reports no position and no parking is stored, so the
        // latest stays at 49.0.
        Notification none = locate(null);
        assertEquals(app.getString(R.string.notification_subtitle_no_position), text(none));
        assertEquals("GOOD@49.0", latest());
    }

    @Test
    public void savedPlaceCountsAndLinksTheParkingOrDropsItWhenEnterIsOff() {
        ParkingDatabase db = ParkingDatabase.getInstance(app);
        long home = db.insertPlace("Home", 0, 45.46, 9.19, 100);
        // A fix close to the saved place is linked to it and raises the place's parking count to
        // 1.
        locate(fix(45.4605, 10, 0), fix(45.4605, 10, 0), fix(45.4605, 10, 0));
        assertEquals("Home", ParkingSpot.loadLatest(app).getPlaceLabel());
        assertEquals(1, new objects.SavedPlace(app, home).getParkingNum());

        // With these flags a second parking there leaves no notification and no new parking row,
        // yet the place's count rises to 2.
        db.setPlaceNotificationFlags(home, 0x0E);
        assertNull(locate(fix(45.4605, 10, 0), fix(45.4605, 10, 0), fix(45.4605, 10, 0)));
        assertEquals(1, db.getParkingListAll().getCount());
        assertEquals(2, new objects.SavedPlace(app, home).getParkingNum());
    }

    @Test
    public void parkHereActionStoresAManualParkingOutsideTheQuota() {
        // Creating the recognition service posts notification 10, and its second action is fed
        // straight to onStartCommand.
        ActivityRecognitionService recognition = Robolectric.buildService(ActivityRecognitionService.class).create().get();
        recognition.onStartCommand(action(shadowOf(notifications).getNotification(10), 1), 0, 1);
        // The intent that action started is reused as the start intent for locate.
        start = shadowOf(app).getNextStartedService();
        locate(fix(45.46, 10, 0), fix(45.46, 10, 0), fix(45.46, 10, 0));
        assertEquals("GOOD@45.46", latest());
        // The manual parking is stored but not counted among today's parkings.
        assertEquals(0, ParkingDatabase.getInstance(app).getTodayParkingCount());
    }
}
