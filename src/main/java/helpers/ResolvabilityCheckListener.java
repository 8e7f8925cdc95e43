/*
 * Handles the result of the location settings check that GpsSettingsSlideFragment starts. Success
 * clears the owner's gpsResolutionRequired flag. It sets the flag only for status code 6 carried
 * by a ResolvableApiException; other failures leave the flag as it was.
 */
package helpers;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class ResolvabilityCheckListener implements OnCompleteListener<LocationSettingsResponse> {

    final GpsSettingsSlideFragment owner;

    ResolvabilityCheckListener(GpsSettingsSlideFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
        try {
            // Rethrows the task's failure as an ApiException, so the line below runs only when the
            // settings are satisfied.
            task.getResult(ApiException.class);
            owner.gpsResolutionRequired = false;
        } catch (ApiException exception) {
            // 6: the settings can be fixed by asking the user
            if (exception.getStatusCode() == 6) {
                try {
                    // The cast acts as a type test: a ClassCastException skips the assignment and
                    // leaves the flag unchanged.
                    ResolvableApiException resolvable = (ResolvableApiException) exception;
                    owner.gpsResolutionRequired = true;
                } catch (ClassCastException ignored) {
                }
            }
        }
    }
}
