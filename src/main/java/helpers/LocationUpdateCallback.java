/*
 * Receives fresh location updates for LocalizationService, counts each delivery in updateCount and
 * adds each fix to recentLocations keyed by the current time. The updates branch ends when
 * updateCount reaches maxUpdates or when location availability is reported lost. If the
 * last-known-location branch is also done by then, it calls resolveParkingLocation.
 */
package helpers;

import android.annotation.SuppressLint;
import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import objects.ParkingUtils;

class LocationUpdateCallback extends LocationCallback {

    final LocalizationService service;

    LocationUpdateCallback(LocalizationService service) {
        this.service = service;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        // While location is still available, keep waiting for results.
        if (locationAvailability.isLocationAvailable())
            return;

        Logger.log("Location new not available");
        // Losing availability ends the updates branch early, whatever updateCount is.
        service.updatesDone = true;
        if (service.lastLocationDone)
            service.resolveParkingLocation();
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // Empty results count too, so maxUpdates limits deliveries, not fixes: with maxUpdates 3
        // and one empty result, resolution follows only two fixes.
        service.updateCount++;

        if (locationResult == null || locationResult.getLocations().isEmpty()) {
            if (service.updateCount == service.maxUpdates)
                service.updatesDone = true;
            if (service.lastLocationDone && service.updateCount == service.maxUpdates)
                service.resolveParkingLocation();
            return;
        }

        Location location = locationResult.getLastLocation();

        if (location != null) {
            Logger.log("Location (new, " +
                    ParkingUtils.formatClockTime(location.getTime()) + ", " +
                    ParkingUtils.formatDuration(System.currentTimeMillis() - location.getTime()) + "): " +
                    location.getLatitude() + "," + location.getLongitude());

            // Keyed by the time of receipt, not by the fix's own timestamp.
            service.recentLocations.append(System.currentTimeMillis(), location);
        }

        // The test is equality, so deliveries after updateCount passes maxUpdates do not start
        // resolution again.
        if (service.updateCount == service.maxUpdates) {
            service.updatesDone = true;
        }

        if (service.lastLocationDone && service.updateCount == service.maxUpdates)
            service.resolveParkingLocation();
    }
}
