package activities;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * PlaceInfoActivity asks for a single fix; once it arrives the updates stop.
 */
final class PlaceLocationCallback extends LocationCallback {
    final PlaceInfoActivity activity;

    PlaceLocationCallback(PlaceInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        activity.locationClient.removeLocationUpdates(this);
    }
}
