/*
 * Tests the upload of parkings to a local AccountServer started for each test, with the server.url
 * system property pointing at it and cleared in tearDown. get() fetches a JSON object from that
 * server. The first test signs a user in, lets LocalizationService store a parking from two
 * simulated GPS fixes and checks the upload. It then follows the notification's Adjust action into
 * ManualAddActivity, moves the marker, saves, and checks that the server's single parking was
 * replaced. The second test runs AddParkingTask directly for a refused upload and for a user id of
 * 0.
 */
package helpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.fillobotto.parkback.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import activities.ManualAddActivity;
import objects.ParkingQuality;
import objects.ParkingSpot;
import server.AccountServer;
import support.StreetGeocoder;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AddParkingTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;
    private LocalizationService service;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        server = new AccountServer(0);
        server.start();
        // Set after start so getBaseUrl has the server's address; tearDown clears the property so
        // later tests don't inherit it.
        System.setProperty("server.url", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("server.url");
    }

    private JsonObject get(String query) {
        // Appends the query to the base URL and parses the whole response as one JSON object; the
        // IOException is wrapped unchecked so get can be called inside the idleUntil lambdas.
        try (InputStreamReader in = new InputStreamReader(new URL(server.getBaseUrl() + query).openStream())) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Location fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.07);
        fix.setLongitude(7.68);
        // An accuracy of 80 m is what gives the not-accurate notification used by the Adjust step.
        fix.setAccuracy(80);
        // Stamped with the current elapsed time so the fix counts as fresh when delivered.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void parkingDetectedWhileSignedInIsUploadedAndItsAdjustmentReplacesIt() throws Exception {
        // The account request returns the user_id and token that the sync query and saveUser both
        // need.
        JsonObject user = get("auth_account.php?email=bob%40x.org");
        int id = user.get("user_id").getAsInt();
        String sync = "sync_account.php?user_id=" + id + "&token=" + user.get("token").getAsString();
        AppPreferences.saveUser(app, id, user.get("token").getAsString());
        // Turned off so the parked notification stays text-only.
        AppPreferences.putBoolean(app, "notification_map", false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        service = Robolectric.buildService(LocalizationService.class).create().startCommand(0, 1).get();
        // Two fixes two seconds apart, delivered through the shadow location manager.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            shadowOf(lm).simulateLocation(fix());
        }
        // Waits until the server holds exactly one parking for this user before reading the sync
        // data.
        TestSupport.idleUntil(() -> server.getParkingCount(id) == 1);
        JsonObject sent = get(sync).getAsJsonArray("parking").get(0).getAsJsonObject();
        long parkedAt = DatabaseUtils.longForQuery(ParkingDatabase.getInstance(app).getReadableDatabase(),
                "SELECT parked_at FROM parking", null);
        // The uploaded parked_at equals the one in the local row, and the accuracy is sent as 80.
        assertEquals(parkedAt, sent.get("parked_at").getAsLong());
        assertEquals(80, sent.get("accuracy").getAsInt());

        // the not-accurate notification's Adjust action: move the marker and save
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(11);
        Intent adjust = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        ManualAddActivity activity = Robolectric.buildActivity(ManualAddActivity.class, adjust).setup().get();
        MapView mapView = activity.findViewById(R.id.mapView);
        // A one-element array lets the callback lambda store the map; the test idles until it
        // arrives.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(ready -> map[0] = ready);
        TestSupport.idleUntil(() -> map[0] != null);
        // Clicking the map moves the marker to the adjusted position.
        map[0].click(new LatLng(45.071, 7.681));
        TestSupport.pressSave(activity);
        // The adjusted upload is detected by its accuracy of 0.
        TestSupport.idleUntil(() -> get(sync).getAsJsonArray("parking").get(0).getAsJsonObject().get("accuracy").getAsInt() == 0);
        JsonArray synced = get(sync).getAsJsonArray("parking");
        // Still one parking: the adjustment replaced the first upload, kept its parked_at and took
        // its street from the StreetGeocoder shadow.
        assertEquals(1, synced.size());
        sent = synced.get(0).getAsJsonObject();
        assertEquals(parkedAt + " 45.071 7.681 Via Roma", sent.get("parked_at").getAsLong() + " "
                + sent.get("latitude").getAsString() + " " + sent.get("longitude").getAsString() + " "
                + sent.get("address_street").getAsString());
    }

    @Test
    public void refusedUploadAndSignedOutUserGiveNothing() throws Exception {
        // A parking stored locally and reloaded with loadLatest gives the spot both tasks send.
        ParkingDatabase.getInstance(app).insertParking(fix(), null, ParkingQuality.GOOD, false);
        ParkingSpot spot = ParkingSpot.loadLatest(app);
        // With user id 7 the server refuses the upload and the task yields null.
        assertNull(new AddParkingTask(spot, 7, 0).execute().get());
        // user id 0: no connection at all
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("server.url", "http://127.0.0.1:" + probe.getLocalPort() + "/");
            assertNull(new AddParkingTask(spot, 0, 0).execute().get(5, TimeUnit.SECONDS));
        }
    }
}
