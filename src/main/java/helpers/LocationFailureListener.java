package helpers;

import android.util.Log;

import androidx.annotation.NonNull;

class LocationFailureListener implements c.d.b.a.m.f {

    final LocalizationService service;

    LocationFailureListener(LocalizationService service) {
        this.service = service;
    }

    @Override
    public void a(@NonNull Exception e) {
        Logger.log("Location not available: " + Log.getStackTraceString(e));
        Log.e("ParkTest", "Location not available: " + Log.getStackTraceString(e));
        service.isLocating = true;
        if (service.isBusy) {
            service.resolveParkingLocation();
        }
    }
}
