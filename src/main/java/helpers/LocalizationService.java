/*
 * Runs one parking-fix cycle as an Android started service. Each start command reloads the
 * accuracy and age limits from preferences, posts a loading notification, connects a Google API
 * client if needed, then asks the fused location provider for the last known fix and for up to
 * maxUpdates fresh high-accuracy updates. resolveParkingLocation reads lastLocation,
 * recentLocations and currentTime, picks one fix, grades it as GOOD, TOO_OLD, NOT_ACCURATE or
 * NO_POSITION, and stops the updates. A ParkingLocationTask then geocodes and stores the fix in
 * the background. Back on the main thread it matches the fix to saved places, replaces the loading
 * notification under the same id, logs analytics and broadcasts a status.
 */
package helpers;

import activities.MainActivity;
import activities.ManualAddActivity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.LongSparseArray;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fillobotto.parkback.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Also acts as the connection callback for its own GoogleApiClient, so the start of location
 * updates is tied to the client's connection events.
 */
public class LocalizationService extends Service implements GoogleApiClient.ConnectionCallbacks {

    /**
     * The loading notification and every result notification use this one id, so each notify call
     * replaces the previous one and a cancel removes whichever is shown.
     */
    private static final int NOTIFICATION_ID = 11;
    private static final String CHANNEL_ID = "ParkTest_Channel_Park";
    private static final String TAG = "ParkTest";

    /**
     * Created lazily on the first startLocationUpdates and reused across cycles, so
     * removeLocationUpdates talks to the same client that requested updates.
     */
    private FusedLocationProviderClient locationClient;

    /**
     * Built once in the first onStartCommand and kept for later commands; only its connection
     * state decides whether updates start at once or after connect().
     */
    private GoogleApiClient googleApiClient;

    /**
     * Largest accepted horizontal accuracy radius in metres, compared with Location.getAccuracy().
     * onStartCommand overwrites this default from preferences.
     */
    private int maxAccuracy = 45;
    /**
     * Oldest accepted age of a fresh update in milliseconds. onStartCommand overwrites it with the
     * preference value in seconds times 1000.
     */
    private int maxFixAge = 40000;
    /**
     * Oldest accepted age, in milliseconds, of the last known location. No preference changes it,
     * so it stays at 13000.
     */
    private int maxLastFixAge = 13000;
    /**
     * Reference time that lastLocation.getTime() is subtracted from in resolveParkingLocation, so
     * it must be in the same millisecond clock as Location.getTime().
     */
    long currentTime;

    /**
     * Passed to setNumUpdates, so the fused provider delivers at most this many updates per
     * request.
     */
    int maxUpdates = 2;

    /**
     * The last known fix as a candidate. resolveParkingLocation uses it directly, as confirmation,
     * or as a fallback, and a null value just skips those branches.
     */
    Location lastLocation;
    /**
     * Fresh updates keyed by a long that resolveParkingLocation treats as a timestamp (it
     * subtracts getTime() from it). LongSparseArray keeps keys in ascending order, so keyAt(0) is
     * the smallest key. startLocationUpdates replaces the array each cycle.
     */
    LongSparseArray<Location> recentLocations;
    /**
     * Distance in metres under which two fixes count as the same spot, used both to confirm
     * lastLocation and to compare the two fresh updates.
     */
    private float clusterDistance = 50f;
    /**
     * Both flags are reset to false when a cycle starts and again after it is resolved, so each
     * cycle begins with neither source marked finished.
     */
    boolean lastLocationDone = false;
    boolean updatesDone = false;

    /**
     * Read from the "man" extra of each start command and handed to ParkingLocationTask, which
     * stores it with the parking.
     */
    private boolean isManual = false;

    /**
     * Reset to 0 right before each new updates request.
     */
    int updateCount = 0;

    /**
     * One callback instance is kept so that removeLocationUpdates in resolveParkingLocation can
     * match the exact object passed to requestLocationUpdates. The fused provider only removes
     * updates registered with that same instance.
     */
    private LocationCallback locationCallback = new LocationUpdateCallback(this);

    /**
     * Returning null makes the service unbindable; it is driven only by start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Once connected, the cycle proceeds straight to requesting fixes.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Logger.log("GoogleApiClient: connection OK");
        startLocationUpdates();
    }

    /**
     * Updates are requested on suspension as well, so a cycle still runs through to
     * resolveParkingLocation.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Logger.log("GoogleApiClient: connection failed: " + cause);
        startLocationUpdates();
    }

    /**
     * The intent may be null; isManual then becomes false instead of reading an extra. The order
     * matters: thresholds are refreshed and the loading notification is posted before any fix can
     * arrive and be resolved.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Update thresholds from current preferences
        maxAccuracy = AppPreferences.getNotAccurateThreshold(this);
        // Preference is in seconds; for example 40 becomes 40000 ms.
        maxFixAge = AppPreferences.getOldThreshold(this) * 1000;

        // Check if this is a manual parking request
        isManual = intent != null && intent.getBooleanExtra("man", false);

        // Shows an indeterminate progress notification under NOTIFICATION_ID; the result
        // notification later replaces it.
        getNotificationManager(this).notify(NOTIFICATION_ID, buildLoadingNotification(this));

        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(ActivityRecognition.API)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .build();
        }

        // Updates start either at once or from the onConnected or onConnectionSuspended callback after connect() is called. Both
        // callbacks start updates.
        if (googleApiClient.isConnected()) {
            startLocationUpdates();
        } else {
            googleApiClient.connect();
        }

        // START_NOT_STICKY: if the process is killed mid-cycle, the system does not restart the
        // service unless a new start intent is delivered.
        return START_NOT_STICKY;
    }

    /**
     * Builds the ongoing status notification with stop and add-parking actions, both sent to
     * ActivityRecognitionService. The two intents share request code 0, but their actions differ,
     * so they resolve to two separate PendingIntents.
     */
    public static Notification buildStickyNotification(Context context) {
        Intent stopIntent = new Intent(context, ActivityRecognitionService.class);
        stopIntent.setAction("stop_recognition");

        Intent addParkingIntent = new Intent(context, ActivityRecognitionService.class);
        addParkingIntent.setAction("add_parking");

        android.app.Notification notification;

        // The two branches differ only in setBadgeIconType, which is applied from Android O
        // onward.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_notification_white)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setColor(context.getResources().getColor(R.color.colorPrimaryDark))
                    .setContentText(context.getString(R.string.notification_sticky_subtitle))
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                    .addAction(R.drawable.ic_stop_black_24dp, context.getString(R.string.notification_action_stop), PendingIntent.getService(context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(R.drawable.ic_add_park_black_24dp, context.getString(R.string.notification_action_park), PendingIntent.getService(context, 0, addParkingIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();
        }else{
            notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setSmallIcon(R.mipmap.ic_notification_white)
                    .setColor(context.getResources().getColor(R.color.colorPrimaryDark))
                    .setContentText(context.getString(R.string.notification_sticky_subtitle))
                    .addAction(R.drawable.ic_stop_black_24dp, context.getString(R.string.notification_action_stop), PendingIntent.getService(context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(R.drawable.ic_add_park_black_24dp, context.getString(R.string.notification_action_park), PendingIntent.getService(context, 0, addParkingIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();
        }

        return notification;
    }

    /**
     * A null location makes buildParkedNotification take its loading branch, so this is the
     * silent, ongoing progress notification.
     */
    private static Notification buildLoadingNotification(Context context) {
        return buildParkedNotification(context, null, null, null);
    }

    /**
     * Both tapping the body and pressing the adjust action open ManualAddActivity with action
     * manual_parking and no coordinates, so the user can place the car by hand.
     */
    private static Notification buildNoPositionNotification(Context context) {
        Intent contentIntent = new Intent(context, ManualAddActivity.class);
        contentIntent.setAction("manual_parking");
        // SINGLE_TOP with CLEAR_TOP reuses an existing ManualAddActivity at the top of the task
        // rather than stacking a new one.
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_notification_white)
                .setColor(context.getResources().getColor(R.color.colorPrimaryDark))
                .setAutoCancel(true)
                .setShowWhen(true)
                .setContentIntent(pi)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getString(R.string.notification_subtitle_no_position)))
                .setContentText(context.getString(R.string.notification_subtitle_no_position))
                .addAction(R.drawable.ic_add_location_black_24dp, context.getString(R.string.notification_action_adjust), pi);

        // With vibration enabled, the default sound and all defaults play. Otherwise only lights
        // are kept, and the one-element pattern {0} means a zero delay followed by no vibration.
        if(AppPreferences.isNotificationVibrateEnabled(context)){
            notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notification.setDefaults(android.app.Notification.DEFAULT_ALL);
        }else{
            notification.setDefaults(android.app.Notification.DEFAULT_LIGHTS).setVibrate(new long[]{0});
        }

        return notification.build();
    }

    private static NotificationManager getNotificationManager(Context context) {
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Same content and actions as the TOO_OLD builder except for its text. The body opens
     * MainActivity, and the adjust action opens ManualAddActivity preloaded with the fix and the
     * stored parking id.
     */
    private static Notification buildNotAccurateNotification(Context context, Location location, long parkingId, objects.SavedPlace place) {
        Intent contentIntent = new Intent(context, ManualAddActivity.class);
        contentIntent.setAction("manual_parking");
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(location != null){
            // Extra format is latitude,longitude,accuracy, for example "45.1,9.2,30.0".
            contentIntent.putExtra("location_coords", location.getLatitude() + "," + location.getLongitude() + "," + location.getAccuracy());
        }

        // A parkingId of 0 means nothing was stored, so the extra is left out. The cast to int
        // keeps only the low 32 bits of larger ids.
        if(parkingId != 0L) {
            contentIntent.putExtra("parking_id", (int)parkingId);
        }

        // Every manual_parking intent across these builders uses request code 0 with
        // FLAG_UPDATE_CURRENT, so they share one PendingIntent whose extras are replaced by the
        // most recent build.
        PendingIntent pi = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent mainIntent = new Intent(context, MainActivity.class);
        PendingIntent mi = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_notification_white)
                .setColor(context.getResources().getColor(R.color.colorPrimaryDark))
                .setAutoCancel(true)
                .setShowWhen(true)
                .setContentIntent(mi)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getString(R.string.notification_subtitle_not_accurate)))
                .setContentText(context.getString(R.string.notification_subtitle_not_accurate))
                .addAction(R.drawable.ic_add_location_black_24dp, context.getString(R.string.notification_action_adjust), pi);

        // With no matched place, all defaults apply. With a place, the defaults start at lights
        // only; notifyAlways adds sound and notifyDwell adds vibration, otherwise vibration is
        // suppressed. For example, always=true and dwell=false gives lights plus sound and no
        // vibration.
        if(AppPreferences.isNotificationVibrateEnabled(context)){
            if(place == null){
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                builder.setDefaults(android.app.Notification.DEFAULT_ALL);
            }else{
                int p = android.app.Notification.DEFAULT_LIGHTS;
                if(place.isNotifyAlways()){
                    p |= android.app.Notification.DEFAULT_SOUND;
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
                if(place.isNotifyDwell()){
                    p |= android.app.Notification.DEFAULT_VIBRATE;
                }else{
                    builder.setVibrate(new long[]{0});
                }
                builder.setDefaults(p);
            }

        }else{
            // With the vibrate preference off, no default sound, vibration or lights are used.
            builder.setDefaults(0);
        }

        return builder.build();
    }

    /**
     * The permission lint check is suppressed here, so location permission is assumed granted
     * before the service is started.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Starts a fresh cycle: both flags cleared and an empty recentLocations.
        // resolveParkingLocation needs recentLocations to be non-null, so it must run after this.
        lastLocationDone = false;
        updatesDone = false;

        recentLocations = new LongSparseArray<>();

        if(locationClient == null){
            locationClient = LocationServices.getFusedLocationProviderClient(this);
        }

        // The last known fix is requested on its own, with results going to LastLocationListener
        // and failures to LocationFailureListener, each given this service.
        locationClient.getLastLocation()
                .addOnSuccessListener(new LastLocationListener(this))
                .addOnFailureListener(new LocationFailureListener(this));

        // Prepare location request
        LocationRequest locationRequest = LocationRequest.create();
        // High accuracy every 2000 ms, no faster than every 500 ms, at most maxUpdates fixes, and
        // the request expires after 20000 ms. With maxUpdates at 2, the request ends after two
        // fixes or 20 s, whichever comes first.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(500);
        locationRequest.setNumUpdates(maxUpdates);
        locationRequest.setExpirationDuration(20000);

        // Begin updates
        updateCount = 0;

        // A null Looper delivers locationCallback on the calling thread's Looper, which is the
        // main thread when called from onStartCommand or the connection callbacks.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * Chooses one fix from lastLocation and recentLocations, grades it, hands it to a
     * ParkingLocationTask and ends the updates. Nothing in this class calls it. It expects
     * currentTime, lastLocation and a non-null recentLocations from the current cycle.
     */
    final void resolveParkingLocation() {
        Location res = null;
        // Stays NO_POSITION only if no fix is picked; any picked fix is regraded at the end.
        // cutOver holds the picked fix's age in milliseconds.
        objects.ParkingQuality quality = objects.ParkingQuality.NO_POSITION;
        long cutOver = 0;

        // Pick last known location in case it's recent enough
        if (lastLocation != null && currentTime - lastLocation.getTime() <= maxLastFixAge && lastLocation.getAccuracy() <= maxAccuracy) {
            // Example: lastLocation 10000 ms older than currentTime with accuracy 30 m passes the
            // 13000 ms and default 45 m limits and becomes the candidate.
            res = lastLocation;
            cutOver = currentTime - lastLocation.getTime();
            quality = objects.ParkingQuality.GOOD;
        }

        // Get distance between recent updates
        boolean isPickLatest = false;
        // With no fresh updates, this block is skipped and only the last known fix can be used.
        if (recentLocations.size() > 0) {
            if (res != null) {
                boolean isClose = false;

                for (int i = 0; i < recentLocations.size(); i++) {
                    // distanceBetween writes the distance in metres to distance[0]; index 1
                    // receives the initial bearing, which is not used.
                    Location current = recentLocations.get(recentLocations.keyAt(i));

                    float[] distance = new float[2];
                    Location.distanceBetween(res.getLatitude(), res.getLongitude(), current.getLatitude(), current.getLongitude(), distance);

                    if (distance[0] < clusterDistance) {
                        // Just one close update is good enough to confirm
                        isClose = true;
                    }
                }

                // Keep the last known location only if it is close to a recent update
                if (!isClose) {
                    // Use the update if we don't have anything else
                    res = null;
                }
            }

            // Do we have only one recent location or more?
            if (recentLocations.size() == 2) {
                // Check distance between the two fixes
                long time0 = recentLocations.keyAt(0);
                long time1 = recentLocations.keyAt(1);
                Location location0 = recentLocations.get(time0);
                Location location1 = recentLocations.get(time1);

                float[] distance = new float[2];
                Location.distanceBetween(location0.getLatitude(), location0.getLongitude(), location1.getLatitude(), location1.getLongitude(), distance);

                // Two fresh fixes 80 m apart (not under 50 m) set isPickLatest, so the update with
                // the larger key is used. Fixes 20 m apart keep the smaller key. With one update,
                // or more than two, the flag stays false.
                isPickLatest = !(distance[0] < clusterDistance);
            }

            // Pick the first update, or the latest one if the two fixes are far apart
            long mostRecent = recentLocations.keyAt(isPickLatest ? 1 : 0);
            // Reached when lastLocation was missing, stale, inaccurate or not confirmed by any
            // fresh update within clusterDistance.
            if (res == null) {
                Location current = recentLocations.get(mostRecent);

                // The key minus the fix's own time is treated as the fix's age. Example: key
                // 100000, getTime 70000, so the age is 30000 ms; that is within 40000 ms, and with
                // accuracy 20 m it passes.
                if (mostRecent - current.getTime() <= maxFixAge && current.getAccuracy() <= maxAccuracy) {
                    // Update not too old and good accuracy
                    res = current;
                    cutOver = mostRecent - current.getTime();
                    quality = objects.ParkingQuality.GOOD;
                } else if (lastLocation != null && current.getAccuracy() >= 60 && currentTime - lastLocation.getTime() <= 70000 && lastLocation.getAccuracy() <= 25) {
                    // Update not accurate, is this better than lastLocation?
                    // If current update accuracy is below 60, it cannot be replaced
                    // Replace only if lastLocation is at most 70 seconds old and at most 25 meters accurate
                    res = lastLocation;
                    // Example: update at 70 m, lastLocation 50000 ms old at 20 m; lastLocation
                    // wins. An update between 45 m and 60 m never triggers this swap and falls to
                    // the else branch.
                    cutOver = currentTime - lastLocation.getTime();
                } else {
                    // Update is older than max age OR accuracy is not good enough, save it anyway
                    res = current;
                    // The fix is kept even though it failed the limits; the grading below then
                    // marks it NOT_ACCURATE or TOO_OLD.
                    cutOver = mostRecent - current.getTime();
                }
            }
        }

        // Covers two cases: no fresh updates at all, and a lastLocation that failed the initial
        // age or accuracy test. Its age still goes into cutOver, so grading can reject it.
        if (res == null && lastLocation != null) {
            // Use last known location (if no recent update has been found)
            res = lastLocation;

            cutOver = currentTime - lastLocation.getTime();
        }

        // Whichever fix was picked is graded here: NOT_ACCURATE, TOO_OLD, or else GOOD. Accuracy is
        // tested first, so a fix at 80 m and 60000 ms old reports NOT_ACCURATE rather than TOO_OLD.
        if (res != null) {
            // Example: the lastLocation from the 70 m case above, 50000 ms old at 20 m, passes the
            // accuracy test but exceeds the 40000 ms default, so it is graded TOO_OLD.
            if (res.getAccuracy() > maxAccuracy) {
                quality = objects.ParkingQuality.NOT_ACCURATE;
            }
            else if (cutOver > maxFixAge) {
                quality = objects.ParkingQuality.TOO_OLD;
            }
            else {
                quality = objects.ParkingQuality.GOOD;
            }
        }

        // A null res is passed as well; the task then reports NO_POSITION without storing
        // anything.
        new ParkingLocationTask(this, quality, isManual).execute(res);

        // Updates are removed after the hand-off, so no further fixes feed into this resolved
        // cycle.
        if(locationClient != null){
            locationClient.removeLocationUpdates(locationCallback);
        }

        // Flags are cleared so a later cycle does not see this one as already finished.
        lastLocationDone = false;
        updatesDone = false;
    }

    /**
     * Scans all saved places in cursor order and returns the first whose circle of radius metres
     * contains the point, or null if none does or the cursor is null. Example: radius 100 and
     * distance 80 give a match; distance 120 does not.
     */
    private static objects.SavedPlace findSavedPlace(Context context, double latitude, double longitude) {
        Cursor savedPlaces = ParkingDatabase.getInstance(context).getPlaces();

        objects.SavedPlace returnPlace = null;

        while (savedPlaces != null && savedPlaces.moveToNext()) {
            // Coordinates are stored as text and parsed, so a value that is not a number makes
            // parseDouble throw NumberFormatException.
            double placeLatitude = Double.parseDouble(savedPlaces.getString(savedPlaces.getColumnIndex("latitude")));
            double placeLongitude = Double.parseDouble(savedPlaces.getString(savedPlaces.getColumnIndex("longitude")));
            int placeRadius = savedPlaces.getInt(savedPlaces.getColumnIndex("radius"));

            float[] distance = new float[2];
            Location.distanceBetween(placeLatitude, placeLongitude, latitude, longitude, distance);

            if (distance[0] <= placeRadius) {
                long placeId = savedPlaces.getLong(savedPlaces.getColumnIndex("_id"));
                returnPlace = new objects.SavedPlace(context, placeId);
                // Stops at the first match, so overlapping places resolve to whichever the cursor
                // returns first.
                break;
            }
        }

        // The cursor is closed whether or not a match was found.
        if (savedPlaces != null) {
            savedPlaces.close();
        }

        return returnPlace;
    }

    /**
     * Same layout as the NOT_ACCURATE builder with the "old" text. The adjust action carries the
     * fix and parking id into ManualAddActivity so the stale spot can be corrected.
     */
    private static Notification buildOldParkingNotification(Context context, Location location, long parkingId, objects.SavedPlace place) {
        Intent contentIntent = new Intent(context, ManualAddActivity.class);
        contentIntent.setAction("manual_parking");
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(location != null){
            contentIntent.putExtra("location_coords", location.getLatitude() + "," + location.getLongitude() + "," + location.getAccuracy());
        }
        if(parkingId != 0L) {
            contentIntent.putExtra("parking_id", (int)parkingId);
        }
        PendingIntent pi = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent mainIntent = new Intent(context, MainActivity.class);
        PendingIntent mi = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_notification_white)
                .setColor(context.getResources().getColor(R.color.colorPrimaryDark))
                .setAutoCancel(true)
                .setShowWhen(true)
                .setContentIntent(mi)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getString(R.string.notification_subtitle_old)))
                .setContentText(context.getString(R.string.notification_subtitle_old))
                .addAction(R.drawable.ic_add_location_black_24dp, context.getString(R.string.notification_action_adjust), pi);

        if(AppPreferences.isNotificationVibrateEnabled(context)){
            if(place == null){
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                builder.setDefaults(android.app.Notification.DEFAULT_ALL);
            }else{
                int p = android.app.Notification.DEFAULT_LIGHTS;
                if(place.isNotifyAlways()){
                    p |= android.app.Notification.DEFAULT_SOUND;
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
                if(place.isNotifyDwell()){
                    p |= android.app.Notification.DEFAULT_VIBRATE;
                }else{
                    builder.setVibrate(new long[]{0});
                }
                builder.setDefaults(p);
            }

        }else{
            builder.setDefaults(0);
        }

        return builder.build();
    }

    /**
     * Serves two roles. A null location yields the loading notification. Otherwise it builds the
     * parked notification, whose address text comes from the latest stored ParkingSpot rather than
     * from the location argument.
     */
    private static Notification buildParkedNotification(Context context, Location location, Bitmap bitmap, objects.SavedPlace place) {
        // Three PendingIntents follow: adjust (manual_parking with coordinates), navigate
        // (MainActivity with action navigate_to) and the body tap (plain MainActivity). Their
        // actions differ, so they stay separate despite sharing request code 0.
        if(location != null) {
            Intent contentIntent = new Intent(context, ManualAddActivity.class);
            contentIntent.setAction("manual_parking");
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("location_coords", location.getLatitude() + "," + location.getLongitude() + "," + location.getAccuracy());
            PendingIntent pi = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent mapIntent = new Intent(context, MainActivity.class);
            mapIntent.setAction("navigate_to");
            PendingIntent mi = PendingIntent.getActivity(context, 0, mapIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Open the app
            PendingIntent oi = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            // Read from storage, so it reflects the row ParkingLocationTask inserted just before
            // this notification is built.
            objects.ParkingSpot latestParking = objects.ParkingSpot.loadLatest(context);

            NotificationCompat.Builder builder;

            // A downloaded map image uses BigPictureStyle with the address as a bold summary.
            // Without one, InboxStyle shows the same bold address as a single line. The sound
            // rules are the same in both branches.
            if(bitmap != null){

                String smallText = objects.ParkingUtils.formatAddressLine(
                        latestParking.getAddressStreet(),
                        latestParking.getAddressCiv(),
                        latestParking.getAddressCity(),
                        latestParking.getLatitude(),
                        latestParking.getLongitude()
                );

                // The same address text is built a second time, so it can carry a bold span over
                // its full length.
                Spannable bigText = new SpannableString(
                        objects.ParkingUtils.formatAddressLine(
                                latestParking.getAddressStreet(),
                                latestParking.getAddressCiv(),
                                latestParking.getAddressCity(),
                                latestParking.getLatitude(),
                                latestParking.getLongitude()
                        )
                );

                bigText.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        bigText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setContentTitle(context.getString(R.string.notification_parked_title))
                        .setSmallIcon(R.mipmap.ic_notification_white)
                        .setColor(context.getResources().getColor(R.color.colorPrimaryDark))
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setShowWhen(true)
                        .setContentText(smallText)
                        .setContentIntent(oi)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap).setSummaryText(bigText))
                        .addAction(R.drawable.ic_navigation_black_24dp, context.getString(R.string.notification_action_navigate), mi)
                        .addAction(R.drawable.ic_add_location_black_24dp, context.getString(R.string.notification_action_adjust), pi);

                if(AppPreferences.isNotificationVibrateEnabled(context)){
                    if(place == null){
                        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        builder.setDefaults(android.app.Notification.DEFAULT_ALL);
                    }else{
                        int p = android.app.Notification.DEFAULT_LIGHTS;
                        if(place.isNotifyAlways()){
                            p |= android.app.Notification.DEFAULT_SOUND;
                            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        }
                        if(place.isNotifyDwell()){
                            p |= android.app.Notification.DEFAULT_VIBRATE;
                        }else{
                            builder.setVibrate(new long[]{0});
                        }
                        builder.setDefaults(p);
                    }

                }else{
                    builder.setDefaults(0);
                }

            }else{

                String smallText = objects.ParkingUtils.formatAddressLine(
                        latestParking.getAddressStreet(),
                        latestParking.getAddressCiv(),
                        latestParking.getAddressCity(),
                        latestParking.getLatitude(),
                        latestParking.getLongitude()
                );

                Spannable bigText = new SpannableString(
                        objects.ParkingUtils.formatAddressLine(
                                latestParking.getAddressStreet(),
                                latestParking.getAddressCiv(),
                                latestParking.getAddressCity(),
                                latestParking.getLatitude(),
                                latestParking.getLongitude()
                        )
                );

                bigText.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        bigText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setContentTitle(context.getString(R.string.notification_parked_title))
                        .setSmallIcon(R.mipmap.ic_notification_white)
                        .setColor(context.getResources().getColor(R.color.colorPrimaryDark))
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setShowWhen(true)
                        .setContentText(smallText)
                        .setContentIntent(oi)
                        .setStyle(new NotificationCompat.InboxStyle()
                                .addLine(bigText))
                        .addAction(R.drawable.ic_navigation_black_24dp, context.getString(R.string.notification_action_navigate), mi)
                        .addAction(R.drawable.ic_add_location_black_24dp, context.getString(R.string.notification_action_adjust), pi);

                if(AppPreferences.isNotificationVibrateEnabled(context)){
                    if(place == null){
                        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        builder.setDefaults(android.app.Notification.DEFAULT_ALL);
                    }else{
                        int p = android.app.Notification.DEFAULT_LIGHTS;
                        if(place.isNotifyAlways()){
                            p |= android.app.Notification.DEFAULT_SOUND;
                            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        }
                        if(place.isNotifyDwell()){
                            p |= android.app.Notification.DEFAULT_VIBRATE;
                        }else{
                            builder.setVibrate(new long[]{0});
                        }
                        builder.setDefaults(p);
                    }

                }else{
                    builder.setDefaults(0);
                }

            }

            return builder.build();
        }else{
            // Loading state: ongoing and not auto-cancelled so the user cannot swipe it away,
            // silent (defaults 0), and an indeterminate progress bar.
            return new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_notification_white)
                    .setColor(context.getResources().getColor(R.color.colorPrimaryDark))
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setDefaults(0)
                    .setProgress(100, 0, true)
                    .setContentText(context.getString(R.string.notification_subtitle_loading))
                    .build();
        }
    }

    /**
     * Geocodes, stores and uploads one fix in doInBackground, then builds notifications, analytics
     * and a status broadcast in onPostExecute. Fields set in the background are read afterwards on
     * the main thread.
     */
    private static class ParkingLocationTask extends AsyncTask<Location, Void, Location> {

        /**
         * Starts as the grade from resolveParkingLocation and is forced to NO_POSITION when no
         * location is passed in.
         */
        private objects.ParkingQuality status;

        /**
         * Id returned by insertParking; it stays 0 when nothing was inserted, which the
         * notification builders and analytics check.
         */
        private long parkingId = 0L;

        /**
         * Picks the broadcast code in onPostExecute: 5 while true, intentStatus otherwise. Nothing
         * in this class changes it from true.
         */
        private boolean shouldNotify = true;

        /**
         * Held weakly so the pending task does not keep the service object alive. get() returns
         * null once the service has been collected.
         */
        private WeakReference<Service> contextRef;

        /**
         * Static map image downloaded in the background when the map preference is on; stays null
         * otherwise or when the download fails.
         */
        private Bitmap mapBitmap;

        private boolean isManual = false;

        /**
         * Captures the service, the grade and the manual flag before execute, so they are fixed
         * for this run.
         */
        ParkingLocationTask(Service context, objects.ParkingQuality status, boolean isManual) {
            this.contextRef = new WeakReference<>(context);
            this.status = status;
            this.isManual = isManual;
        }

        /**
         * Example: a geocoder IOException or an empty address list skips the first return. The fix
         * is then stored with a null address, still uploaded, and still returned, so its grade is
         * kept.
         */
        @Override
        protected Location doInBackground(Location... params) {
            if (params == null || params.length == 0 || params[0] == null) {
                status = objects.ParkingQuality.NO_POSITION;
                return null;
            }

            // Reverse-geocodes in the device locale and asks for one address; the first result, if
            // any, is stored with the parking.
            Geocoder geocoder = new Geocoder(contextRef.get(), Locale.getDefault());

            try {
                List<Address> addresses = geocoder.getFromLocation(
                        params[0].getLatitude(),
                        params[0].getLongitude(),
                        1);

                if (addresses != null && addresses.size() > 0) {

                    // The ignore-parking preference is cleared before each insert, on both the
                    // address path and the no-address path.
                    AppPreferences.setIgnoreParking(contextRef.get(), false);
                    parkingId = ParkingDatabase.getInstance(contextRef.get()).insertParking(params[0], addresses.get(0), status, isManual);

                    // Uploads the spot just inserted, loaded back as the latest ParkingSpot,
                    // together with the user id and expiry from preferences.
                    new AddParkingTask(
                            objects.ParkingSpot.loadLatest(contextRef.get()),
                            AppPreferences.getUserId(contextRef.get()),
                            AppPreferences.getUserExpiry(contextRef.get())
                    ).execute();

                    // The URL centres an 18-zoom 600x300 roadmap on the fix and places a red
                    // marker there; %7C is the encoded "|" separator between marker style and
                    // position.
                    if(AppPreferences.isNotificationMapEnabled(contextRef.get())){
                        mapBitmap = downloadBitmap(
                                "https://maps.googleapis.com/maps/api/staticmap" +
                                        "?center=" + params[0].getLatitude() + "," + params[0].getLongitude() +
                                        "&zoom=18&size=600x300&maptype=roadmap" +
                                        "&&markers=color:red%7C" + params[0].getLatitude() + "," + params[0].getLongitude() +
                                        "&key=YOUR_API_KEY"
                        );
                    }

                    return params[0];
                }
            } catch (IOException e) {

                Log.e(TAG, android.util.Log.getStackTraceString(e));
                e.printStackTrace();
            }

            AppPreferences.setIgnoreParking(contextRef.get(), false);
            parkingId = ParkingDatabase.getInstance(contextRef.get()).insertParking(params[0], null, status, isManual);

            new AddParkingTask(
                    objects.ParkingSpot.loadLatest(contextRef.get()),
                    AppPreferences.getUserId(contextRef.get()),
                    AppPreferences.getUserExpiry(contextRef.get())
            ).execute();

            if(AppPreferences.isNotificationMapEnabled(contextRef.get())){
                mapBitmap = downloadBitmap(
                        "https://maps.googleapis.com/maps/api/staticmap" +
                                "?center=" + params[0].getLatitude() + "," + params[0].getLongitude() +
                                "&zoom=18&size=600x300&maptype=roadmap" +
                                "&&markers=color:red%7C" + params[0].getLatitude() + "," + params[0].getLongitude() +
                                "&key=YOUR_API_KEY"
                );
            }

            return params[0];
        }

        /**
         * Returns the decoded image, or null on any exception. BitmapFactory.decodeStream also
         * returns null when the bytes are not an image. The stream is closed in every case.
         */
        private Bitmap downloadBitmap(String urlString) {
            Bitmap bitmap = null;
            InputStream stream = null;

            try {
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                stream = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(stream);
                return bitmap;

            } catch (Exception e) {
                return null;

            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Runs on the main thread. A matched place can count the visit and then either delete the
         * spot silently (notifyEnter false) or suppress the notification (notifyExit false).
         * Otherwise the notification for the grade replaces the loading one, and a status is
         * broadcast.
         */
        @Override
        protected void onPostExecute(Location location) {
            objects.SavedPlace place = null;

            // With no location, place stays null, so no counting or suppression happens and the
            // NO_POSITION notification is shown.
            if(location != null){

                // Find out if a parking spot is already saved in this location
                place = findSavedPlace(contextRef.get(), location.getLatitude(), location.getLongitude());

                // Increase the parking counter for this place
                if (place != null) {
                    // The visit counter is read from the loaded place and written back plus one,
                    // for example 3 becomes 4. The parking row is then linked to the place's id
                    // and name.
                    ParkingDatabase.getInstance(contextRef.get()).setPlaceParkingCount(place.getId(), place.getParkingNum() + 1);
                    ParkingDatabase.getInstance(contextRef.get()).setParkingPlace(parkingId, place.getId(), place.getName());

                    // For a place that does not notify on arrival, the just-saved latest spot is
                    // deleted and the loading notification removed. The method returns before
                    // analytics and the broadcast run.
                    if(place != null && !place.isNotifyEnter()){
                        objects.ParkingSpot.loadLatest(contextRef.get()).delete(contextRef.get());
                        getNotificationManager(contextRef.get()).cancel(NOTIFICATION_ID);
                        contextRef.clear();
                        contextRef = null;
                        return;
                    }
                }
            }

            // Broadcast code used only when shouldNotify is false.
            int intentStatus = 4;
            Notification notification = null;

            // Every ParkingQuality value handled here gets its own builder; GOOD passes the
            // downloaded map and the matched place for the sound rules.
            switch(status){
                case NO_POSITION: {
                    notification = buildNoPositionNotification(contextRef.get());
                    break;
                }

                case GOOD: {
                    notification = buildParkedNotification(contextRef.get(), location, mapBitmap, place);
                    break;
                }

                case TOO_OLD: {
                    notification = buildOldParkingNotification(contextRef.get(), location, parkingId, place);
                    break;
                }

                case NOT_ACCURATE: {
                    notification = buildNotAccurateNotification(contextRef.get(), location, parkingId, place);
                    break;
                }
            }

            // Analytics
            Bundle analyticsParams = new Bundle();
            if(location != null)
                analyticsParams.putString("location", location.getLatitude() + "," + location.getLongitude());

            // Event name is "parking_automatic_" plus the lowercase grade, for example
            // "parking_automatic_not_accurate". Locale.ROOT keeps the lowercasing independent of
            // the device language.
            FirebaseAnalytics.getInstance(contextRef.get()).logEvent("parking_automatic_" + status.toString().toLowerCase(Locale.ROOT), analyticsParams);

            if(location != null){
                HashMap<String, String> analyticsData = new HashMap<>();
                analyticsData.put("lat", String.valueOf(location.getLatitude()));
                analyticsData.put("long", String.valueOf(location.getLongitude()));
                analyticsData.put("accu", String.valueOf(location.getAccuracy()));
                // Settings.Secure.ANDROID_ID is the per-device identifier sent along with the
                // coordinates, accuracy and device model.
                analyticsData.put("udid", Settings.Secure.getString(contextRef.get().getContentResolver(), Settings.Secure.ANDROID_ID));
                analyticsData.put("model", Build.MODEL);
                // With a stored parking, the formatted street line of the latest spot is sent;
                // otherwise the raw "lat,long" pair.
                if(parkingId != 0L) {
                    objects.ParkingSpot pSpot = objects.ParkingSpot.loadLatest(contextRef.get());
                    analyticsData.put("address", objects.ParkingUtils.formatStreetLine(pSpot.getAddressStreet(), pSpot.getAddressCiv(), pSpot.getAddressCity(), pSpot.getLatitude(), pSpot.getLongitude()));
                }else{
                    analyticsData.put("address", String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
                }
                new AnalyticsTask(analyticsData).execute();
            }

            // A matched place with notifyExit false cancels the notification instead. In every
            // other case, including no place, the graded notification replaces the loading one
            // under the same id.
            if(place != null && !place.isNotifyExit()){
                getNotificationManager(contextRef.get()).cancel(NOTIFICATION_ID);
            }else{
                getNotificationManager(contextRef.get()).notify(NOTIFICATION_ID, notification);
            }
            // The extra carries "lat,long" of the fix, or an empty string when there is none.
            RecognitionStatusBroadcaster.sendStatusWithCode(contextRef.get(), shouldNotify ? 5 : intentStatus, location != null ? location.getLatitude() + "," + location.getLongitude() : "");

            // The reference is dropped so this finished task holds nothing further from the
            // service.
            contextRef.clear();
            contextRef = null;
        }

    }

}
