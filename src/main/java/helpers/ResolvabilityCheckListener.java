package helpers;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;

class ResolvabilityCheckListener implements c.d.b.a.m.e_2<LocationSettingsResponse> {

    final GpsSettingsSlideFragment owner;

    ResolvabilityCheckListener(GpsSettingsSlideFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(@NonNull c.d.b.a.m.l<LocationSettingsResponse> task) {
        try {
            task.a(ApiException.class);
            owner.gpsResolutionRequired = false;
        } catch (ApiException exception) {
            // 6: the settings can be fixed by asking the user
            if (exception.getStatusCode() == 6) {
                try {
                    ResolvableApiException resolvable = (ResolvableApiException) exception;
                    owner.gpsResolutionRequired = true;
                } catch (ClassCastException ignored) {
                }
            }
        }
    }
}
