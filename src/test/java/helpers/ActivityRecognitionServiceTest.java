/*
 * Robolectric tests that drive ActivityRecognitionService through start intents and synthetic
 * detection batches, then check the parking status stored in ParkingDatabase, the notifications,
 * job scheduling and the statuses reported through RecognitionStatusBroadcaster. setUp resets the
 * database, registers a listener that appends "status:code" strings to statuses and creates the
 * service controller. The helpers detect, statusAfter and start feed intents into that controller
 * and advance the main looper or the clock, so tests can assert on state after each step.
 */
package helpers;

import static com.google.android.gms.location.DetectedActivity.*;
import static helpers.ActivityRecognitionService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.os.Looper;

import com.fillobotto.parkback.R;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

import java.util.*;

import objects.*;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecognitionServiceTest {
    private Application app;
    private NotificationManager notifications;
    private ServiceController<ActivityRecognitionService> service;
    /**
     * Filled by the listener from setUp in delivery order; tests read either the last entry or the
     * whole list, with entries such as "6:null" or "1:Walking: 40".
     */
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void setUp() {
        // Reset before the service is created, so the service and every assertion start from a
        // freshly reset database.
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // The broadcaster is not kept; registering it in the constructor is enough for the
        // listener to receive statuses for the rest of the test.
        new RecognitionStatusBroadcaster(app, (status, code) -> statuses.add(status + ":" + code));
        // Only create() runs here; each test delivers its own commands through startCommand on
        // this controller.
        service = Robolectric.buildService(ActivityRecognitionService.class).create();
    }

    /** Waits for the clock to move on, as between two real detections. */
    private void tick() {
        // Idles until the wall clock is strictly past the captured millisecond, so each later
        // detection is seen at a later time than the previous one.
        long now = System.currentTimeMillis();
        TestSupport.idleUntil(() -> System.currentTimeMillis() > now);
    }

    /** Delivers one detection batch: type, confidence, type, confidence... */
    private void detect(int... batch) {
        List<DetectedActivity> activities = new ArrayList<>();
        // Reads the arguments as type/confidence pairs; an odd-length batch throws
        // ArrayIndexOutOfBoundsException on batch[i + 1].
        for (int i = 0; i < batch.length; i += 2) {
            activities.add(new DetectedActivity(batch[i], batch[i + 1]));
        }
        // The result carries zero for both its time and elapsed time; the batch reaches the
        // service as the standard result extra on a start intent.
        service.withIntent(new Intent(app, ActivityRecognitionService.class).putExtra(
                ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, new ActivityRecognitionResult(activities, 0, 0)))
                .startCommand(0, 1);
        tick();
    }

    /** One detection per confidence; the status after each, as w(alking), v(ehicle), u(nset). */
    private String statusAfter(int type, int... confidences) {
        // For example, statusAfter(IN_VEHICLE, 90, 90, 90) returns "wwv" when the status only
        // turns to vehicle on the third detection.
        String result = "";
        for (int confidence : confidences) {
            detect(type, confidence);
            // Takes the first letter of the enum name read back from the database after each
            // detection.
            result += ParkingDatabase.getInstance(app).getCurrentStatus().name().charAt(0);
        }
        return result;
    }

    private static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    private void start(String action) {
        service.withIntent(new Intent(app, ActivityRecognitionService.class).setAction(action)).startCommand(0, 1);
        // Idling the main looper runs the work the command posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startBootWatchesUntilStoppedOrAutoDetectionIsOff() {
        start(ACTION_START_BOOT);
        assertTrue(ParkingUtils.isServiceScheduled(app));
        // Takes the first active notification as the sticky one that the boot start posts.
        Notification sticky = notifications.getActiveNotifications()[0].getNotification();
        assertEquals(app.getString(R.string.notification_sticky_subtitle), text(sticky));

        // Sends the sticky notification's first action back to the service, so the stop action is
        // exercised without naming it.
        start(shadowOf(sticky.actions[0].actionIntent).getSavedIntent().getAction());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(ParkingUtils.isServiceScheduled(app));
        assertEquals(0, notifications.getActiveNotifications().length);

        AppPreferences.setAutoDetection(app, false);
        // A fresh controller is needed because the previous service stopped itself.
        service = Robolectric.buildService(ActivityRecognitionService.class).create();
        start(ACTION_START_BOOT);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(ParkingUtils.isServiceScheduled(app));
    }

    @Test
    public void drivingThenWalkingStartsLocalizationAndDrivingAgainClearsTheParking() {
        // Fine location is granted so that walking after driving can start LocalizationService.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("wwv", statusAfter(IN_VEHICLE, 90, 90, 90));
        // The third vehicle detection is the one that reports status 6.
        assertEquals("6:null", statuses.get(statuses.size() - 1));
        assertEquals("w", statusAfter(WALKING, 80));
        assertEquals(LocalizationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Posts a placeholder under the parked id so the test can see driving again cancel it.
        notifications.notify(PARKED_NOTIFICATION_ID, new Notification());
        assertEquals("wwv", statusAfter(IN_VEHICLE, 90, 90, 90));
        assertNull(shadowOf(notifications).getNotification(PARKED_NOTIFICATION_ID));
        // Driving again starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void parkingWithoutPermissionOrOverTheQuotaGetsANotice() {
        // No location permission is granted here, so leaving the car reports status 2, stops the
        // service and shows the no-permission text in notification 12.
        statusAfter(IN_VEHICLE, 90, 90, 90);
        statusAfter(WALKING, 80);
        assertTrue(statuses.contains("2:null"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(app.getString(R.string.notification_subtitle_no_permission),
                text(shadowOf(notifications).getNotification(12)));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ParkingDatabase db = ParkingDatabase.getInstance(app);
        // Two parkings stored today with coarse permission now granted make the next walk show the
        // out-of-quota notice instead of starting LocalizationService.
        db.insertParking(new Location("gps"), null, ParkingQuality.GOOD, false);
        db.insertParking(new Location("gps"), null, ParkingQuality.GOOD, false);
        assertEquals("wwvw", statusAfter(IN_VEHICLE, 90, 90, 90) + statusAfter(WALKING, 80));
        assertNull(shadowOf(app).getNextStartedService());
        Notification quota = shadowOf(notifications).getNotification(12);
        assertEquals(app.getString(R.string.notification_subtitle_out_of_quota), text(quota));
        // The notice's second action carries the out_of_quota action.
        assertEquals("out_of_quota", shadowOf(quota.actions[1].actionIntent).getSavedIntent().getAction());
    }

    @Test
    public void detectionFilterKeepsOnlyConfidentRelevantActivities() {
        // UNKNOWN, ON_BICYCLE and TILTING are dropped even at 100; IN_VEHICLE and STILL pass at 60
        // but not 59; ON_FOOT, WALKING and RUNNING pass at 40 but not 39. The kept ones are
        // reported in input order.
        detect(UNKNOWN, 100, ON_BICYCLE, 100, TILTING, 100, IN_VEHICLE, 59, STILL, 59, ON_FOOT, 39, WALKING, 39,
                RUNNING, 39, IN_VEHICLE, 60, STILL, 60, ON_FOOT, 40, WALKING, 40, RUNNING, 40);
        assertEquals("[1:In Vehicle: 60, 1:Still: 60, 1:On Foot: 40, 1:Walking: 40, 1:Running: 40]", statuses.toString());
    }

    @Test
    public void statusRuleWeighsVehicleAndWalkingEvidence() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // three in-vehicle detections with an average of 80 or a peak of 98 since the last walk
        assertEquals("wwv", statusAfter(IN_VEHICLE, 97, 97, 60));
        // leaving the car: one walk needs 70, two need 65, three need 62
        assertEquals("vvw", statusAfter(WALKING, 60, 64, 62));
        // Two 60s and then a 98 reach vehicle through the peak rule, since the average is only
        // about 73.
        assertEquals("wwv", statusAfter(IN_VEHICLE, 60, 60, 98));
        // STILL and a vehicle detection of 70 keep the vehicle status, and a single walk of 69
        // falls short of 70.
        assertEquals("vvv", statusAfter(STILL, 100) + statusAfter(IN_VEHICLE, 70) + statusAfter(WALKING, 69));
    }

    @Test
    public void bluetoothDisconnectionIsStoredWhileTheServiceRuns() {
        // The service created in setUp has registered its receiver, which stores the disconnection
        // as a setting row.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, DatabaseUtils.queryNumEntries(ParkingDatabase.getInstance(app).getReadableDatabase(),
                "setting", "key_0 = ?", new String[]{"last_bluetooth_disconnection"}));
        assertEquals(1, bluetoothReceivers());
        // Destroying the service unregisters the receiver.
        service.destroy();
        assertEquals(0, bluetoothReceivers());
    }

    private long bluetoothReceivers() {
        // Counts only receivers whose instance is a BluetoothDisconnectReceiver.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver() instanceof BluetoothDisconnectReceiver).count();
    }

    @Test
    public void updateCheckRestartsRecognitionOnANewVersionAndSchedulesItselfAgain() {
        CheckOreoUpdatedService job = Robolectric.buildService(CheckOreoUpdatedService.class).create().get();
        // onStartJob is called with null parameters and returns false.
        assertFalse(job.onStartJob(null));
        // On the first run the job records version "1.0", restarts recognition with the boot
        // action and reschedules itself as job 0 with a minimum latency of 3600000 ms, one hour.
        assertEquals(ACTION_START_BOOT, shadowOf(app).getNextStartedService().getAction());
        assertEquals("1.0", AppPreferences.getLatestVersion(app));
        assertEquals(3600000, app.getSystemService(JobScheduler.class).getPendingJob(0).getMinLatencyMillis());

        start(ACTION_START_BOOT);
        // With the version already stored and recognition running, a second run starts no service.
        job.onStartJob(null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void appStartRestoresAMissingDatabaseAndCreatesTheChannels() {
        // The two channels exist from application start, with low and default importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("ParkTest_Channel").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel("ParkTest_Channel_Park").getImportance());

        ParkingDatabase db = ParkingDatabase.getInstance(app);
        // One place is backed up, the database file is deleted, and onCreate must restore that
        // single place from the backup.
        db.insertPlace("Work", 0, 1, 2, 50);
        db.backupDatabase(app);
        db.close();
        app.deleteDatabase("ParkTest.db");
        TestSupport.resetDatabase();
        app.onCreate();
        assertEquals(1, ParkingDatabase.getInstance(app).getPlaces().getCount());

        // With the database present, onCreate keeps it, so two places remain.
        ParkingDatabase.getInstance(app).insertPlace("Home", 0, 1, 2, 50);
        app.onCreate();
        assertEquals(2, ParkingDatabase.getInstance(app).getPlaces().getCount());
    }
}
