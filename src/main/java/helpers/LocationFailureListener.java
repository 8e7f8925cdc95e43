/*
 * Handles failure of the last-known-location request. It logs the stack trace and marks that
 * branch done without storing a location, then resolves the parking location only if the updates
 * branch has already finished, the same join LastLocationListener uses.
 */
package helpers;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class LocationFailureListener implements OnFailureListener {

    final LocalizationService service;

    LocationFailureListener(LocalizationService service) {
        this.service = service;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Logger.log("Location not available: " + Log.getStackTraceString(e));
        Log.e("ParkTest", "Location not available: " + Log.getStackTraceString(e));
        service.lastLocationDone = true;
        if (service.updatesDone) {
            service.resolveParkingLocation();
        }
    }
}
