/*
 * Places the draggable estimated-position marker of ManualAddActivity at a point, or moves it
 * there. For the add-place action only, it does the same with a radius circle centred on that
 * point. ManualLocationCallback also calls it directly with the first location fix, so a fix and a
 * tap follow one path. The marker and the circle are each created on first use and moved after
 * that, so there is never more than one of either.
 */
package activities;

import android.widget.SeekBar;

import com.fillobotto.parkback.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A tap on ManualAddActivity's map puts the estimated marker there, or moves it, and does the same
 * with the radius circle when a place is being added.
 */
final class MapReadyCallback implements GoogleMap.OnMapClickListener {
    final ManualAddActivity activity;

    MapReadyCallback(ManualAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapClick(LatLng point) {
        if (activity.estimatedMarker == null) {
            activity.estimatedMarker = activity.map.addMarker(new MarkerOptions().position(point)
                    .title(activity.getString(R.string.marker_estimated_position)).draggable(true));
        } else {
            activity.estimatedMarker.setPosition(point);
        }
        // Any other action, such as a manual parking, gets only the marker.
        if (!ManualAddActivity.ACTION_ADD_PLACE.equals(activity.getIntent().getAction())) {
            return;
        }
        if (activity.radiusCircle == null) {
            // The circle's starting radius is the seek bar's current progress, in metres;
            // SeekBarListener keeps the two in step afterwards.
            activity.radiusCircle = activity.map.addCircle(new CircleOptions().center(point)
                    .radius(((SeekBar) activity.findViewById(R.id.radiusSeek)).getProgress())
                    .strokeColor(activity.getResources().getColor(R.color.radiusBorder)).strokeWidth(2.0f)
                    .fillColor(activity.getResources().getColor(R.color.radiusFill)));
        } else {
            activity.radiusCircle.setCenter(point);
        }
    }
}
