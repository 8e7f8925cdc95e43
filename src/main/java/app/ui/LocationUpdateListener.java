package app.ui;

import android.annotation.SuppressLint;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

/**
 * Moves the map and reports the fragment's position from location callbacks.
 */
class LocationUpdateListener extends LocationCallback {
    final ParkingFragment fragment;
    LocationUpdateListener(ParkingFragment fragment) {
        this.fragment = fragment;
    }
    @SuppressLint("MissingPermission")
    @Override
    public void onLocationAvailability(LocationAvailability availability) {
        // While location is available there is nothing to do.
        if (availability.isLocationAvailable()) {
            return;
        }
        // When location becomes unavailable, the position is reported as null. The callback is
        // then passed to locationClient.removeLocationUpdates, if a client exists.
        fragment.listener.onLocationSelected(null);
        if (fragment.locationClient != null) {
            fragment.locationClient.removeLocationUpdates(fragment.locationCallback);
        }
    }
    @Override
    public void onLocationResult(LocationResult result) {
        // Null or empty results are ignored. Otherwise the last location is used.
        if (result == null || result.getLocations().isEmpty()) {
            return;
        }
        // The camera moves at zoom 16 only once the map is ready, but the position is reported
        // either way.
        if (fragment.map != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(
                    result.getLastLocation().getLatitude(), result.getLastLocation().getLongitude()
            ), 16.0f);
            fragment.map.animateCamera(update);
        }
        fragment.listener.onLocationSelected(new LatLng(
                result.getLastLocation().getLatitude(), result.getLastLocation().getLongitude()
        ));
        // After a result, the callback is passed to locationClient.removeLocationUpdates, the same call made when
        // location becomes unavailable.
        if (fragment.locationClient != null) {
            fragment.locationClient.removeLocationUpdates(fragment.locationCallback);
        }
    }
}
