/*
 * An intro slide that inflates a layout given by resource id. When its view is created, it asks
 * Play services whether the current location settings can serve a single high-accuracy request.
 * ResolvabilityCheckListener gets the answer asynchronously and sets gpsResolutionRequired, which
 * the AppIntro policy check reads to stop the user leaving the slide. Create it through
 * newInstance so the layout id is in the arguments before onCreate reads it.
 */
package helpers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

public class GpsSettingsSlideFragment extends Fragment implements ISlidePolicy {

    private static final String layoutResIdKey = "layoutResId";

    private int layoutResId;

    /**
     * Stays false until ResolvabilityCheckListener reports a resolvable failure, so the user can
     * move on while the check is still pending.
     */
    boolean gpsResolutionRequired = false;

    /**
     * Only checks the settings against this request and fetches no location; an interval of 0 with
     * one update describes a single immediate fix.
     */
    private void requestLocationSettings() {
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(0L);
        request.setFastestInterval(4000L);
        request.setNumUpdates(1);
        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder().addLocationRequest(request);
        LocationServices.getSettingsClient(getActivity()).checkLocationSettings(builder.build()).addOnCompleteListener(
                new ResolvabilityCheckListener(this));
    }

    /**
     * Blocks one page turn and then clears the flag, so the next attempt to advance passes even if
     * the settings were not changed.
     */
    @Override
    public boolean isPolicyRespected() {
        if (gpsResolutionRequired) {
            gpsResolutionRequired = false;
            return false;
        }
        return true;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        Toast.makeText(getActivity(), "Check GPS settings before proceeding", Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this argument, layoutResId keeps its default of 0.
        if (getArguments() != null && getArguments().containsKey(layoutResIdKey)) {
            layoutResId = getArguments().getInt(layoutResIdKey);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The check runs again each time the view is recreated, so returning to the slide
        // refreshes the flag.
        requestLocationSettings();
        return inflater.inflate(layoutResId, container, false);
    }

    public static GpsSettingsSlideFragment newInstance(int layoutResId) {
        GpsSettingsSlideFragment fragment = new GpsSettingsSlideFragment();
        Bundle args = new Bundle();
        args.putInt(layoutResIdKey, layoutResId);
        fragment.setArguments(args);
        return fragment;
    }
}
