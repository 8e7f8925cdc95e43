// Stand-in for com.google.android.gms.location.FusedLocationProviderClient: hands on to android.location.LocationManager (GPS and network providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER
    };

    // Registrations are device-wide, like the real service: any client may remove them.
    private static final Map<LocationCallback, Registration> REGISTRATIONS =
            new HashMap<LocationCallback, Registration>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Takes the newer by time of the GPS and network providers' last fixes, or null when neither
     * has one, rather than asking a fused provider.
     */
    public Task<Location> getLastLocation() {
        try {
            List<String> existing = locationManager.getAllProviders();
            Location newest = null;
            for (String provider : PROVIDERS) {
                if (!existing.contains(provider)) {
                    continue;
                }
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return Tasks.forResult(newest);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * The request's priority is never read: every present GPS or network provider is asked for
     * updates at the request's interval with no minimum distance, so accuracy and power use do not
     * follow the priority as in the real client.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback,
            Looper looper) {
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        try {
            synchronized (REGISTRATIONS) {
                Registration old = REGISTRATIONS.remove(callback);
                if (old != null) {
                    old.stop();
                }
                Registration registration =
                        new Registration(locationManager, request, callback, looper);
                registration.start();
                REGISTRATIONS.put(callback, registration);
            }
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (REGISTRATIONS) {
            Registration registration = REGISTRATIONS.remove(callback);
            if (registration != null) {
                registration.stop();
            }
        }
        return Tasks.forResult(null);
    }

    private static final class Registration implements LocationListener {
        private final LocationManager manager;
        private final LocationRequest request;
        private final LocationCallback callback;
        private final Looper looper;
        private final Handler handler;
        private int remaining;
        private boolean active;

        private final Runnable expire = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };

        Registration(LocationManager manager, LocationRequest request, LocationCallback callback,
                Looper looper) {
            this.manager = manager;
            this.request = request;
            this.callback = callback;
            this.looper = looper;
            this.handler = new Handler(looper);
            this.remaining = request.numUpdates;
        }

        void start() {
            active = true;
            try {
                List<String> existing = manager.getAllProviders();
                for (String provider : PROVIDERS) {
                    if (existing.contains(provider)) {
                        manager.requestLocationUpdates(provider, request.interval, 0f, this, looper);
                    }
                }
            } catch (SecurityException e) {
                stop();
                throw e;
            }
            if (request.expirationDuration != Long.MAX_VALUE) {
                handler.postDelayed(expire, request.expirationDuration);
            }
            postAvailability();
        }

        void stop() {
            active = false;
            handler.removeCallbacks(expire);
            manager.removeUpdates(this);
        }

        private void finish() {
            synchronized (REGISTRATIONS) {
                if (REGISTRATIONS.get(callback) == this) {
                    REGISTRATIONS.remove(callback);
                }
            }
            stop();
        }

        private void postAvailability() {
            final boolean anyEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        callback.onLocationAvailability(new LocationAvailability(anyEnabled));
                    }
                }
            });
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!active) {
                return;
            }
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            // Fixes from either provider count toward numUpdates, so with both providers present a
            // request for one update ends after the first fix from either one.
            remaining--;
            if (remaining <= 0) {
                finish();
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (active) {
                postAvailability();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (active) {
                postAvailability();
            }
        }
    }
}
