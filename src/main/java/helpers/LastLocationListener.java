/*
 * Handles success of LocalizationService's last-known-location request. It marks that branch done,
 * stores a non-null location together with the time it arrived, and calls resolveParkingLocation
 * only if location updates have already finished. With LocationUpdateCallback and
 * LocationFailureListener it forms a join: whichever branch finishes second starts resolution.
 */
package helpers;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

class LastLocationListener implements OnSuccessListener<Location> {

    final LocalizationService service;

    LastLocationListener(LocalizationService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(Location location) {
        // Set even when location is null, so a missing fix still lets the join complete.
        service.lastLocationDone = true;
        if (location != null) {
            // The age is in whole seconds; for example, a fix taken 90500 ms earlier logs 90.
            Logger.log("Location (last known, " +
                    (System.currentTimeMillis() - location.getTime()) / 1000 + " seconds): " +
                    location.getLatitude() + "," + location.getLongitude());
            Log.e("ParkTest", "Time from latest known location: " +
                    (System.currentTimeMillis() - location.getTime()) / 1000 + " seconds");
            Log.e("ParkTest", "-- Coordinates: " + location.getLatitude() + "," +
                    location.getLongitude());

            service.lastLocation = location;
            service.currentTime = System.currentTimeMillis();
        }
        if (service.updatesDone)
            service.resolveParkingLocation();
    }
}
