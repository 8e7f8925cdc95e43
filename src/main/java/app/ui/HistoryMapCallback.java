package app.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Keeps the history map on the fragment, sends marker taps to it and loads the markers.
 */
class HistoryMapCallback implements OnMapReadyCallback {
    final HistoryFragment fragment;

    HistoryMapCallback(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        fragment.map = map;
        map.setOnMarkerClickListener(fragment);
        fragment.new LoadMarkersTask(fragment.getActivity()).execute();
    }
}
