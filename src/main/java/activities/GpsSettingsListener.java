/*
 * Acts on a finished location settings check. A failure with status 6 opens the system dialog to
 * change the settings, and that dialog's result returns to the activity under request code 1. A
 * success and every other failure are dropped.
 */
package activities;

import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Result of the intro's location settings check: when the settings can be fixed (status 6), the
 * user is asked to turn location on.
 */
final class GpsSettingsListener implements OnCompleteListener<LocationSettingsResponse> {
    static final int REQUEST_CHECK_SETTINGS = 1;

    final IntroActivity activity;

    GpsSettingsListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
        try {
            // getResult rethrows the task's failure as ApiException; a successful response needs
            // no action, so its value is ignored.
            task.getResult(ApiException.class);
        } catch (ApiException exception) {
            if (exception.getStatusCode() == 6) {
                // The cast fails for an exception that cannot be resolved; that case and a failure
                // to launch the dialog both leave the settings as they are, with no message.
                try {
                    ((ResolvableApiException) exception).startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException | ClassCastException ignored) {
                }
            }
        }
    }
}
