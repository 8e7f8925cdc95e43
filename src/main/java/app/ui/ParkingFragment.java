/*
 * Shows the car's last parking spot on a Google map, or clears the map and asks for one location
 * fix when no spot should be shown. The fragment forwards its lifecycle calls to the MapView and
 * listens for recognition status changes through RecognitionStatusBroadcaster. It reports statuses
 * 4 to 6 to the host activity through ParkingListener. Location fixes go to a
 * LocationUpdateListener built around this fragment. After onDestroyView, map, mapView and
 * locationClient are null, and the refresh methods return early.
 */
package app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fillobotto.parkback.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import helpers.ParkingDatabase;
import helpers.RecognitionStatusBroadcaster;
import helpers.RecognitionStatusBroadcaster.RecognitionStatusListener;
import objects.ParkingSpot;

public class ParkingFragment extends Fragment implements RecognitionStatusListener {

    /**
     * MapView needs each lifecycle call forwarded to it; this is null before onCreateView and
     * after onDestroyView.
     */
    private MapView mapView;
    GoogleMap map;
    /**
     * Holds the host activity when it implements ParkingListener, else null; showParkingLocation
     * does nothing while this is null.
     */
    ParkingListener listener;
    public RecognitionStatusBroadcaster tracker;

    FusedLocationProviderClient locationClient;
    /**
     * Set on pause so the next resume redraws the map; still false on the first resume.
     */
    private boolean pendingRefresh = false;

    /**
     * The same object is used by both location requests and by removeLocationUpdates, which can
     * only cancel requests made with it.
     */
    LocationCallback locationCallback = new LocationUpdateListener(this);

    public void clearMap() {
        this.map.clear();
    }

    public void enableMyLocation() {
        // Returns only when both fine and coarse are denied; either one is enough for the location
        // layer.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (this.map != null) {
            this.map.setMyLocationEnabled(true);
        }
    }


    public void showParkingLocation(){

        if (listener == null)
            return;

        // Asks for a fresh fix before deciding what to draw; it returns by itself if the client is
        // gone or no permission is held.
        startLocationUpdates();
        // The saved spot is drawn only when the database reports the user walking outside a place;
        // otherwise the else branch clears the map.
        if (map != null && ParkingDatabase.getInstance(getActivity()).isWalkingOutsidePlace(getActivity())) {

            ParkingSpot spot = ParkingSpot.loadLatest(getActivity());

            // Coordinates are stored as strings and parsed here; a non-numeric value throws
            // NumberFormatException.
            LatLng latLng = new LatLng(Double.parseDouble(spot.getLatitude()), Double.parseDouble(spot.getLongitude()));

            map.clear();

            map.addMarker(new MarkerOptions().position(latLng).title("Current parking").draggable(true));

            // Accuracy becomes the circle radius in meters: a spot with accuracy 80 gets an 80 m
            // circle, while one with 30 gets only the marker.
            if (spot.getAccuracy() > 50) {
                map.addCircle(new CircleOptions().center(latLng).radius(spot.getAccuracy()).strokeColor(getResources().getColor(R.color.radiusBorder)).strokeWidth(2.0F).fillColor(getResources().getColor(R.color.radiusFill)));
            }

            // The camera jumps straight to the spot at zoom 17 without animation.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17.0F).build();

            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        } else {

            if (map == null)
                return;

            map.clear();

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // This is the same one-shot request as in startLocationUpdates and uses the same
            // callback, so it replaces the request registered just before.
            LocationRequest locationRequest = LocationRequest.create();

            locationRequest.setInterval(1000L);
            locationRequest.setMaxWaitTime(0L);
            locationRequest.setNumUpdates(1);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationClient.requestLocationUpdates(locationRequest, locationCallback, null);

        }

    }


    /**
     * Lint annotation only; this override runs on every API level and always calls attachHelper.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.attachHelper(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_parking, container, false);

        this.mapView = (MapView) v.findViewById(R.id.map_view);

        // MapView requires onCreate to be forwarded before it can produce a map through
        // getMapAsync.
        this.mapView.onCreate(savedInstanceState);

        this.locationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        this.mapView.getMapAsync(new MapReadyCallback(this));

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_item_drawer_parking);

        return v;

    }

    @Override
    @SuppressLint("MissingPermission")
    public void onDestroyView() {

        // The location layer is switched off and markers cleared before the MapView is destroyed.
        if (this.map != null) {
            this.map.setMyLocationEnabled(false);
            this.map.clear();
        }

        if (this.mapView != null) {
            try {
                this.mapView.onDestroy();
            } catch (NullPointerException e) {
                // Sometimes this.mapView throws a NPE
            }
        }

        // Cancels any pending one-shot request; nulling the client makes startLocationUpdates stop
        // early until the view is recreated.
        this.locationClient.removeLocationUpdates(this.locationCallback);
        this.locationClient = null;
        this.mapView = null;
        this.map = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the broadcaster built in attachHelper, then drops it and the listener.
        this.tracker.unregister(getActivity());
        this.listener = null;
        this.tracker = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.mapView != null) {
            this.mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        // Marks the map as possibly stale by the time the user returns.
        this.pendingRefresh = true;
        super.onPause();
        if (this.mapView != null) {
            this.mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the very first resume, when the flag is still false.
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            this.showParkingLocation();
        }
        // Sent on every resume with an empty address; it relies on attachHelper having set
        // listener.
        this.listener.onParkingEvent(5, "");
        if (this.mapView != null) {
            this.mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.mapView != null) {
            this.mapView.onSaveInstanceState(outState);
        }
    }

    public void startLocationUpdates() {

        // Because && binds tighter than ||, this returns when the client is null or when both
        // location permissions are missing.
        if (this.locationClient == null || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationRequest locationRequest = LocationRequest.create();

        // A 1000 ms interval with one update and no batching delay (max wait 0) yields a single
        // fix, delivered to locationCallback.
        locationRequest.setInterval(1000L);
        locationRequest.setMaxWaitTime(0L);
        locationRequest.setNumUpdates(1);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // A null looper makes the callback run on the calling thread's looper.
        this.locationClient.requestLocationUpdates(locationRequest, this.locationCallback, null);

    }

    protected void attachHelper(Context context) {
        // A host that does not implement ParkingListener leaves listener null, which turns
        // showParkingLocation into a no-op.
        if (context instanceof ParkingListener) {
            this.listener = (ParkingListener) context;
        }
        this.tracker = new RecognitionStatusBroadcaster(getActivity(), this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // From this path attachHelper runs only below API level M; onAttach(Context) calls it on
        // every level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.attachHelper(activity);
        }

    }

    @Override
    public void onStatusChanged(int newStatus, String address) {

        // Only statuses 4, 5 and 6 redraw the map and are forwarded with their address; any other
        // status is ignored.
        switch (newStatus) {

            case 4:
            case 5:
            case 6:
                this.showParkingLocation();
                if(this.listener!=null) {
                    this.listener.onParkingEvent(newStatus, address);
                }
                break;

        }

    }

    /**
     * onParkingEvent receives the same status codes this fragment forwards, plus 5 with an empty
     * address on each resume.
     */
    public interface ParkingListener {
        void onParkingEvent(int event, String address);
        void onLocationSelected(LatLng location);
    }

}
