// Stand-in for com.google.android.gms.location.LocationSettingsResponse: the answer when location settings are satisfied.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
