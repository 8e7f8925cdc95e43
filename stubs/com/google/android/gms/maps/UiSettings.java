// Stand-in for com.google.android.gms.maps.UiSettings: without a renderer there are no controls
// to show or hide.
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
