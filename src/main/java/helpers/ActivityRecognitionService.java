/*
 * Runs as a foreground Android service that receives activity recognition results from Google Play
 * services, filters them by type and confidence, stores them in ParkingDatabase and compares the
 * stored status before and after to spot a switch from vehicle to walking (a parking) or into a
 * vehicle (driving). onStartCommand dispatches on the incoming intent. The boot action connects a
 * GoogleApiClient, and its onConnected callback registers a PendingIntent pointing back at this
 * service with a 5000 ms detection interval, so results later arrive as new start commands. A
 * detected parking starts LocalizationService, unless location permission is missing or the daily
 * quota is used up, in which case an alert notification is posted instead. shutdownService removes
 * the same PendingIntent (request code 111), clears tracking and stops the service.
 */
package helpers;

import activities.MainActivity;
import activities.ManualAddActivity;
import objects.ActivityType;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fillobotto.parkback.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class ActivityRecognitionService extends Service implements GoogleApiClient.ConnectionCallbacks  {

    /**
     * The sticky ID is used by startForeground. The parked ID is cancelled when driving starts and
     * by shutdownService. The alert ID is shared by the no-permission and out-of-quota
     * notifications, so a later alert replaces an earlier one.
     */
    public static final int STICKY_NOTIFICATION_ID = 10;
    public static final int PARKED_NOTIFICATION_ID = 11;
    private static final int ALERT_NOTIFICATION_ID = 12;

    /**
     * These channel IDs are created in createNotificationChannels and must match the IDs passed to
     * each notification builder, or Android O and later will not show the notification.
     */
    private final static String STICKY_CHANNEL_ID="ParkTest_Channel";
    private final static String PARK_CHANNEL_ID="ParkTest_Channel_Park";
    private static final String LOG_TAG = "ParkTest";

    /**
     * These actions are matched in onStartCommand. Stop and add-parking come from the sticky
     * notification's buttons, and start_boot comes from CheckOreoUpdatedService.
     */
    public static final String ACTION_STOP_RECOGNITION="stop_recognition";
    public static final String ACTION_START_BOOT="start_boot";
    public static final String ACTION_ADD_PARKING="add_parking";

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * this service instance exists.
     */
    private final BroadcastReceiver bluetoothReceiver=new BluetoothDisconnectReceiver(this);

    /**
     * Stays null until the first start_boot command, is reused on later boots, and is disconnected
     * in onDestroy.
     */
    private GoogleApiClient googleApiClient;


    /**
     * Thresholds by type: vehicle and still need confidence 60, and foot, walking and running need
     * 40. For example, IN_VEHICLE at 55 is dropped while WALKING at 45 is stored. Unknown, bicycle
     * and tilting are dropped at any confidence, and other types pass unfiltered.
     */
    private void handleDetectedActivities(List<DetectedActivity> probableActivities) {

        // Read before any insert so it can be compared with the status recomputed after this
        // batch.
        ActivityType oldType=ParkingDatabase.getInstance(this).getCurrentStatus();
        for (DetectedActivity activity : probableActivities) {
            // ignore irrelevant activities and low-confidence detections
            if (activity.getType() == DetectedActivity.UNKNOWN) {
                continue;
            }
            if (activity.getType() == DetectedActivity.ON_BICYCLE) {
                continue;
            }
            if (activity.getType()== DetectedActivity.TILTING) {
                continue;
            }
            if(activity.getConfidence()<60&&activity.getType()== DetectedActivity.IN_VEHICLE){
                continue;
            }
            if(activity.getConfidence()<60&&activity.getType()== DetectedActivity.STILL){
                continue;
            }
            if(activity.getConfidence()<40&&(activity.getType()== DetectedActivity.ON_FOOT||activity.getType()== DetectedActivity.WALKING||activity.getType()== DetectedActivity.RUNNING)){
                continue;
            }
            // Each kept detection is stored and broadcast with status code 1 and a text such as
            // "Walking: 45".
            ParkingDatabase.getInstance(this).insertTrackingActivity(activity);
            Log.e(LOG_TAG, getActivityName(activity)+": "+activity.getConfidence());
            RecognitionStatusBroadcaster.sendStatusWithCode(this,1,getActivityName(activity)+": "+activity.getConfidence());
        }
        // newType is read only after this call, so the comparison below sees the status as
        // recomputed from this batch.
        ParkingDatabase.getInstance(this).updateStatusSlow();
        ActivityType newType=ParkingDatabase.getInstance(this).getCurrentStatus();
        // With no earlier status, no transition is reported; this batch only sets the baseline.
        if(oldType==ActivityType.unset){
            return;
        }
        // Only a direct vehicle-to-walking change counts as parking. A change from vehicle to
        // still, for example, triggers nothing here.
        if(oldType==ActivityType.vehicle&&newType==ActivityType.walking){
            //park detected

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Logger.log("No location permission");
                RecognitionStatusBroadcaster.sendStatus(this,2);

                Notification notification=buildNoPermissionNotification();
                // On Android O and later, the alert is made ongoing and non-clearable, so it stays
                // visible after the service stops.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    notification.flags |= Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
                }
                getNotificationManager().notify(ALERT_NOTIFICATION_ID,notification);
                // Passing false cancels only the parked notification, so the alert just posted
                // survives. Passing true would call cancelAll and remove it.
                shutdownService(false);
                return;
            }

            Logger.log("Parking detected, launching localization");

            // Example: if two parkings are already recorded today and there is no valid license,
            // this third parking posts the quota alert and no localization runs.
            if(ParkingDatabase.getInstance(this).getTodayParkingCount()>=2&&!ParkingDatabase.hasValidLicense(this)){
                getNotificationManager().notify(ALERT_NOTIFICATION_ID,buildOutOfQuotaNotification());
            }else {
                startService(new Intent(this, LocalizationService.class));
            }
        }else if(oldType!= ActivityType.vehicle&&newType==ActivityType.vehicle){
            Logger.log("Started driving");
            getNotificationManager().cancel(PARKED_NOTIFICATION_ID);
            RecognitionStatusBroadcaster.sendStatus(this,6);
        }
    }

    /**
     * A channel is created only when it does not exist yet, so the delete call runs only on an
     * absent ID. An existing channel keeps its settings, and the vibration preference is applied
     * only when it is first created. The sticky channel's importance is raised from min to low
     * before creation, so low is what gets registered.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannels(Context context){
        NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel;
        if (notificationManager != null && notificationManager.getNotificationChannel(STICKY_CHANNEL_ID) == null){
            notificationManager.deleteNotificationChannel(STICKY_CHANNEL_ID);
            channel=new NotificationChannel(STICKY_CHANNEL_ID,"ParkBack sticky channel", NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            channel.setImportance(NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(AppPreferences.isNotificationVibrateEnabled(context));
            notificationManager.createNotificationChannel(channel);
        }
        if(notificationManager!=null&&notificationManager.getNotificationChannel(PARK_CHANNEL_ID)==null){
            notificationManager.deleteNotificationChannel(PARK_CHANNEL_ID);
            channel=new NotificationChannel(PARK_CHANNEL_ID,"Your park assistant", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(AppPreferences.isNotificationVibrateEnabled(context));
            notificationManager.createNotificationChannel(channel);
        }

    }


    /**
     * The content text reflects the stored status at build time: vehicle reads as driving, and any
     * other status, unset included, reads as parked.
     */
    private Notification buildStatusNotification() {
        Intent stopIntent = new Intent(this, ActivityRecognitionService.class);
        stopIntent.setAction(ACTION_STOP_RECOGNITION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PARK_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_notification_white)
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setDefaults(Notification.DEFAULT_ALL)
                .setChannelId(PARK_CHANNEL_ID)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(ParkingDatabase.getInstance(this).getCurrentStatus()== ActivityType.vehicle ? "Driving a car" : "Parked car")
                .addAction(R.drawable.ic_stop_black_24dp, getString(R.string.notification_action_stop),
                        PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT));


        return builder.build();
    }



    private NotificationManager getNotificationManager(){
        return (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Request code 111 must match the code in shutdownService, because removal works on an equal
     * PendingIntent. If auto detection is off, the service stops itself and cancels all
     * notifications instead of registering.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Logger.log("ActivityRecognitionService:onConnected");
        Intent intent = new Intent(this, ActivityRecognitionService.class);
        Logger.log("ActivityRecognitionService:autoDetection:"+AppPreferences.isAutoDetectionEnabled(this));
        if(AppPreferences.isAutoDetectionEnabled(this)){
            PendingIntent pendingIntent = PendingIntent.getService(this, 111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ActivityRecognition.getClient(this).requestActivityUpdates(5000L, pendingIntent);
        }else{
            shutdownService(true);
        }
    }

    /**
     * Uses the same branching as onConnected, so updates are registered again, or the service
     * stops, when the connection is suspended.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Logger.log("ActivityRecognitionService:onConnectionSuspended");
        Intent intent = new Intent(this, ActivityRecognitionService.class);
        if(AppPreferences.isAutoDetectionEnabled(this)){
            PendingIntent pendingIntent = PendingIntent.getService(this, 111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ActivityRecognition.getClient(this).requestActivityUpdates(5000L, pendingIntent);
        }else{
            shutdownService(true);
        }
    }

    /**
     * On Android O and later, a service started with startForegroundService must call
     * startForeground, which is why the sticky notification is posted here before anything else.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForeground(STICKY_NOTIFICATION_ID,buildStickyNotification(this));
        }
        // Bluetooth disconnections feed the status rule while the service runs.
        IntentFilter bluetoothFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, bluetoothFilter);
    }

    @Override
    public void onDestroy() {
        Logger.log("ActivityRecognitionService:onDestroy");
        // Pairs with the registerReceiver in onCreate; skipping it would leak the receiver after
        // the service stops.
        unregisterReceiver(bluetoothReceiver);
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Expects a non-null intent. Recognition results carry no action and are detected by their
     * extras, which is why hasResult is checked after the boot action and before the other
     * actions.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_START_BOOT.equals(intent.getAction())) {
            Logger.log("ActivityRecognitionService:onStartCommand:start_boot");
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(ActivityRecognition.API)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .build();
            }
            googleApiClient.connect();

        } else if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            handleDetectedActivities(result.getProbableActivities());
        } else if (ACTION_STOP_RECOGNITION.equals(intent.getAction())) {
            shutdownService(true);
        }else if(ACTION_ADD_PARKING.equals(intent.getAction())){
            // Records two status entries, with flag true then false. It then starts
            // LocalizationService with the extra "man", which sets this start apart from the
            // automatic start in handleDetectedActivities, which passes no extras.
            ParkingDatabase.getInstance(this).insertCurrentStatus(true);
            ParkingDatabase.getInstance(this).insertCurrentStatus(false);
            FirebaseAnalytics.getInstance(this).logEvent("parking_manual",new Bundle());
            Intent addIntent=new Intent(this,LocalizationService.class);
            addIntent.putExtra("man",true);
            startService(addIntent);
        }
        // The system is not asked to recreate the service after it is killed. Detection resumes
        // when the registered PendingIntent or a new boot command starts it again.
        return START_NOT_STICKY;
    }

    /**
     * Both PendingIntents use request code 0 but target different activities with different
     * actions, so they stay distinct. Tapping the body opens manual adding, the same as the adjust
     * button.
     */
    private Notification buildOutOfQuotaNotification(){
        Intent adjustIntent = new Intent(this, ManualAddActivity.class);
        adjustIntent.setAction("manual_parking");
        adjustIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent buyIntent = new Intent(this, MainActivity.class);
        buyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        buyIntent.setAction("out_of_quota");
        PendingIntent adjustPendingIntent = PendingIntent.getActivity(this, 0, adjustIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent buyPendingIntent = PendingIntent.getActivity(this, 0, buyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PARK_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_notification_white)
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setAutoCancel(true)
                .setChannelId(PARK_CHANNEL_ID)
                .setContentIntent(adjustPendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.notification_subtitle_out_of_quota)))
                .setContentText(getString(R.string.notification_subtitle_out_of_quota))
                .addAction(R.drawable.ic_add_location_black_24dp, getString(R.string.notification_action_adjust), adjustPendingIntent)
                .addAction(R.drawable.ic_shopping_cart_white_24dp, getString(R.string.notification_action_buy), buyPendingIntent);
        // When vibration is enabled, the default sound and all defaults are used.
        if(AppPreferences.isNotificationVibrateEnabled(this)){
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setDefaults(Notification.DEFAULT_ALL);
        }else{
            // lights only, no vibration
            builder.setDefaults(Notification.DEFAULT_LIGHTS).setVibrate(new long[]{0L});
        }
        return builder.build();
    }


    /**
     * Maps each recognition type to a log and broadcast label. Any type not listed falls back to
     * "Unknown".
     */
    private static String getActivityName(DetectedActivity detectedActivity) {
        switch(detectedActivity.getType()) {
            case DetectedActivity.IN_VEHICLE:
                return "In Vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "On Bicycle";
            case DetectedActivity.ON_FOOT:
                return "On Foot";
            case DetectedActivity.STILL:
                return "Still";
            case DetectedActivity.WALKING:
                return "Walking";
            case DetectedActivity.UNKNOWN:
                return "Unknown";
            case DetectedActivity.RUNNING:
                return "Running";
            case DetectedActivity.TILTING:
                return "Tilting";
            default:
                return "Unknown";
        }
    }

    /**
     * Tapping opens MainActivity with the gps_permission action. The PendingIntent passes no
     * flags, so an existing matching PendingIntent is reused as is.
     */
    private Notification buildNoPermissionNotification(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("gps_permission");
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PARK_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_notification_white)
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setContentText(getString(R.string.notification_subtitle_no_permission))
                .setChannelId(PARK_CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.notification_subtitle_no_permission)))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);
        return builder.build();
    }

    /**
     * Static, so it can be built from any Context; it is used for startForeground in onCreate.
     * Both branches give the same content, and only the O-and-later branch also hides the badge
     * icon. Its stop and add-parking buttons send start commands back to this service, and they
     * share request code 0 but differ in action, so they stay distinct PendingIntents.
     */
    public static Notification buildStickyNotification(Context context) {
        Intent stopIntent = new Intent(context, ActivityRecognitionService.class);
        stopIntent.setAction(ACTION_STOP_RECOGNITION);
        Intent addIntent = new Intent(context, ActivityRecognitionService.class);
        addIntent.setAction(ACTION_ADD_PARKING);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notification = new NotificationCompat.Builder(context, STICKY_CHANNEL_ID)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_notification_white)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setColor(context.getResources().getColor(R.color.colorPrimaryDark))
                    .setContentText(context.getString(R.string.notification_sticky_subtitle))
                    .setContentIntent(PendingIntent.getActivity(context,0,new Intent(context,MainActivity.class),PendingIntent.FLAG_UPDATE_CURRENT))
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                    .setChannelId(STICKY_CHANNEL_ID)
                    .addAction(R.drawable.ic_stop_black_24dp, context.getString(R.string.notification_action_stop),
                            PendingIntent.getService(context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(R.drawable.ic_add_park_black_24dp, context.getString(R.string.notification_action_park), PendingIntent.getService(context, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build();
        } else {
            notification = new NotificationCompat.Builder(context, STICKY_CHANNEL_ID)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setSmallIcon(R.mipmap.ic_notification_white)
                    .setChannelId(STICKY_CHANNEL_ID)
                    .setColor(context.getResources().getColor(R.color.colorPrimaryDark))
                    .setContentText(context.getString(R.string.notification_sticky_subtitle))
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(R.drawable.ic_stop_black_24dp, context.getString(R.string.notification_action_stop),
                            PendingIntent.getService(context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(R.drawable.ic_add_park_black_24dp, context.getString(R.string.notification_action_park), PendingIntent.getService(context, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build();
        }
        // Sets the ongoing and non-clearable flags only on Android O and later, matching the
        // foreground start in onCreate.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notification.flags |= Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT;
        }
        return notification;
    }


    /**
     * The PendingIntent is rebuilt with the same component and request code 111 used in
     * onConnected, so removeActivityUpdates matches the registered one. Cancelling it also
     * invalidates any copy still held elsewhere.
     */
    private void shutdownService(boolean allNotifications){
        Logger.log("ActivityRecognitionService:shutdownService");
        Intent intent = new Intent(this, ActivityRecognitionService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ActivityRecognition.getClient(this).removeActivityUpdates(pendingIntent);
        pendingIntent.cancel();
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // True clears every notification from this app, including alerts. False clears only the
        // parked notification.
        if(allNotifications){
            notificationManager.cancelAll();
        }else{
            notificationManager.cancel(PARKED_NOTIFICATION_ID);
        }
        ParkingDatabase.getInstance(this).clearTracking();
        // stopForeground(true) removes the sticky notification even when allNotifications is
        // false.
        stopForeground(true);
        stopSelf();
    }
}
