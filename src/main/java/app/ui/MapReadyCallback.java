/*
 * Receives the ready GoogleMap for a ParkingFragment, stores it on the fragment, and turns on the
 * my-location layer when location permission allows. It then calls the fragment's
 * showParkingLocation.
 */
package app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

class MapReadyCallback implements OnMapReadyCallback {
    final ParkingFragment fragment;
    MapReadyCallback(ParkingFragment fragment) {
        this.fragment = fragment;
    }
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap map) {
        fragment.map = map;
        // Fine and coarse location must both be granted. If either is missing, the layer stays
        // off, but the my-location button below is still enabled.
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fragment.map.setMyLocationEnabled(true);
        }
        fragment.map.getUiSettings().setMyLocationButtonEnabled(true);
        fragment.showParkingLocation();
    }
}
