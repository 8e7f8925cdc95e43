/*
 * Stateless static helpers for time and duration text, address lines with coordinate fallbacks,
 * device and service checks, a one-button dialog and dp conversion.
 */
package objects;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AlertDialog;

import com.fillobotto.parkback.R;

import helpers.ActivityRecognitionService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ParkingUtils {

    public static String formatRelativeTime(Context context, long relativeTime) {
        // Times less than a minute old, and times in the future, show the now string. Older ones
        // use the platform's relative span, such as 5 minutes ago.
        if (relativeTime < System.currentTimeMillis() - 60000L) {
            return DateUtils.getRelativeTimeSpanString(relativeTime).toString();
        } else {

            return context.getString(R.string.time_ago_now);
        }
    }

    public static String formatClockTime(long relativeTime) {
        // 24-hour clock with milliseconds, for example 14:05:09.250, in the default locale.
        SimpleDateFormat s = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
        return s.format(new Date(relativeTime));
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Before Lollipop the result is false, and isPowerSaveMode, which that version added, is
        // never called.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && pm.isPowerSaveMode();
    }

    public static String formatDuration(long millis) {
        // Minutes are not wrapped into hours: 125000 ms gives 2 min, 5 sec, and 3725000 ms gives
        // 62 min, 5 sec.
        return String.format(Locale.getDefault(), "%d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    public static boolean isPlayServicesAvailable(Activity context) {
        int status = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // 0 means the services are available
        return (status == 0);
    }

    public static boolean isActivityServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A match is made by the fully qualified class name among the services ActivityManager
        // reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ActivityRecognitionService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The fallback applies when street is null or equals "unnamed road" in any letter case. With a
     * null streetNumber the result is "street, city", and a null city prints as "null".
     */
    public static String formatAddressLine(String street, String streetNumber, String city, String latitude, String longitude) {

        // if no address available, use just coordinates
        if (street == null || street.toLowerCase().equals("unnamed road")) {
            // With latitude 45.1, longitude 9.2 and city Rome, the result is 45.1,9.2, Rome.
            if (city != null)
                return latitude + "," + longitude + ", " + city;
            else
                return latitude + "," + longitude;
        }

        // A street number drops the city, giving street and number only.
        if (streetNumber != null)
            return street + " " + streetNumber;
        else
            return street + ", " + city;
    }

    public static boolean isServiceScheduled(Context context) {
        // FLAG_NO_CREATE returns null instead of creating an intent, so this is true only if a
        // service PendingIntent with request code 111 and an equal intent already exists.
        return (PendingIntent.getService(context, 111,
                new Intent(context, ActivityRecognitionService.class),
                PendingIntent.FLAG_NO_CREATE) != null);
    }

    public static String formatAddressWithFallback(String placeLabel, String street, String streetNumber, String city, String latitude, String longitude) {

        // A non-empty label wins over any address.
        if (placeLabel != null && !placeLabel.isEmpty()) {
            return placeLabel;
        }

        // if no address available, use just coordinates
        if (street == null || street.toLowerCase().equals("unnamed road")) {
            // Unlike formatAddressLine, a known city is returned alone, without coordinates.
            if (city != null)
                return city;
            else
                return latitude + "," + longitude;
        }

        if (streetNumber != null)
            return street + " " + streetNumber;
        else
            return street + ", " + city;
    }

    /**
     * Same rules as formatAddressWithFallback without the label. The city alone stands in for a
     * missing street.
     */
    public static String formatStreetLine(String street, String streetNumber, String city, String latitude, String longitude) {

        // if no address available, use just coordinates
        if (street == null || street.toLowerCase().equals("unnamed road")) {
            if (city != null)
                return city;
            else
                return latitude + "," + longitude;
        }

        if (streetNumber != null)
            return street + " " + streetNumber;
        else
            return street + ", " + city;
    }

    public static AlertDialog createAutoparkDialog(Activity context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getResources().getString(R.string.alert_autopark_title));
        // The only button is the positive one, and it cancels the dialog through
        // CancelClickListener.
        dialog.setMessage(R.string.alert_autopark_description)
                .setCancelable(true)
                .setPositiveButton(context.getResources().getString(R.string.alert_got), new CancelClickListener());
        return dialog.create();
    }

    /**
     * Converts dp to physical pixels
     */
    public static float dpToPixels(float dp, Context context) {
        Resources r = context.getResources();
        // densityDpi over 160 gives the scale, so 16 dp on a 480 dpi screen becomes 48 px.
        return (dp * ((float) r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
