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

public class ParkingFragment extends b.n.a.h implements RecognitionStatusListener {

    private MapView mapView;
    GoogleMap map;
    ParkingListener listener;
    public RecognitionStatusBroadcaster tracker;

    FusedLocationProviderClient locationClient;
    private boolean pendingRefresh = false;

    LocationCallback locationCallback = new LocationUpdateListener(this);

    public void clearMap() {
        this.map.a();
    }

    public void enableMyLocation() {
        if (b.i.b.b_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && b.i.b.b_2.a(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (this.map != null) {
            this.map.c(true);
        }
    }


    public void showParkingLocation(){

        if (listener == null)
            return;

        startLocationUpdates();
        if (map != null && ParkingDatabase.getInstance(getActivity()).isWalkingOutsidePlace(getActivity())) {

            ParkingSpot spot = ParkingSpot.loadLatest(getActivity());

            LatLng latLng = new LatLng(Double.parseDouble(spot.getLatitude()), Double.parseDouble(spot.getLongitude()));

            map.a();

            map.a(new MarkerOptions().a(latLng).b("Current parking").b(true));

            if (spot.getAccuracy() > 50) {
                map.a(new CircleOptions().a(latLng).a((double) spot.getAccuracy()).j(getResources().getColor(R.color.radiusBorder)).a(2.0F).i(getResources().getColor(R.color.radiusFill)));
            }

            CameraPosition cameraPosition = new CameraPosition.Builder().a(latLng).c(17.0F).a();

            map.a(CameraUpdateFactory.a(cameraPosition));

        } else {

            if (map == null)
                return;

            map.a();

            if (b.i.b.b_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && b.i.b.b_2.a(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            LocationRequest locationRequest = LocationRequest.k();

            locationRequest.f(1000L);
            locationRequest.e(0L);
            locationRequest.i(1);
            locationRequest.j(102);
            locationClient.a(locationRequest, locationCallback, null);

        }

    }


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

        this.mapView.a(savedInstanceState);

        this.locationClient = LocationServices.a(getActivity());

        this.mapView.a(new MapReadyCallback(this));

        ((AppCompatActivity) getActivity()).getSupportActionBar().m(R.string.menu_item_drawer_parking);

        return v;

    }

    @Override
    @SuppressLint("MissingPermission")
    public void onDestroyView() {

        if (this.map != null) {
            this.map.c(false);
            this.map.a();
        }

        if (this.mapView != null) {
            try {
                this.mapView.a();
            } catch (NullPointerException e) {
                // Sometimes this.mapView throws a NPE
            }
        }

        this.locationClient.a(this.locationCallback);
        this.locationClient = null;
        this.mapView = null;
        this.map = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.tracker.unregister(getActivity());
        this.listener = null;
        this.tracker = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.mapView != null) {
            this.mapView.c();
        }
    }

    @Override
    public void onPause() {
        this.pendingRefresh = true;
        super.onPause();
        if (this.mapView != null) {
            this.mapView.d();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            this.showParkingLocation();
        }
        this.listener.onParkingEvent(5, "");
        if (this.mapView != null) {
            this.mapView.e();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.mapView != null) {
            this.mapView.c(outState);
        }
    }

    public void startLocationUpdates() {

        if (b.i.b.b_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && b.i.b.b_2.a(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationRequest locationRequest = LocationRequest.k();

        locationRequest.f(1000L);
        locationRequest.e(0L);
        locationRequest.i(1);
        locationRequest.j(102);
        this.locationClient.a(locationRequest, this.locationCallback, null);

    }

    protected void attachHelper(Context context) {
        if (context instanceof ParkingListener) {
            this.listener = (ParkingListener) context;
        }
        this.tracker = new RecognitionStatusBroadcaster(getActivity(), this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.attachHelper(activity);
        }

    }

    @Override
    public void onStatusChanged(int newStatus, String address) {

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

    public interface ParkingListener {
        void onParkingEvent(int event, String address);
        void onLocationSelected(LatLng location);
    }

}
