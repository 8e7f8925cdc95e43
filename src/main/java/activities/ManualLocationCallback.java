package activities;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

/**
 * ManualAddActivity's first fix: the estimated marker (and the radius circle of a new place) goes
 * there, the camera follows and the updates stop.
 */
final class ManualLocationCallback extends LocationCallback {
    final ManualAddActivity activity;

    ManualLocationCallback(ManualAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        if (result == null || result.getLastLocation() == null || activity.map == null) {
            return;
        }
        Location location = result.getLastLocation();
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        if (activity.estimatedMarker == null) {
            new MapReadyCallback(activity).onMapClick(position);
        }
        activity.map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 17.0f));
        activity.locationClient.removeLocationUpdates(this);
    }
}
