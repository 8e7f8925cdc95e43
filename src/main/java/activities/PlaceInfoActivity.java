/*
 * Shows one saved place, loaded from the "place_id" intent extra into a SavedPlace, as a map
 * marker with a radius circle. It lets the user toggle four notification switches, delete the
 * place or clear the parking records near it. onCreate sets up the toolbar, starts the MapView and
 * a single location request, then fills the switches from the place; onMapReady draws the place
 * later. The switch states are written back to ParkingDatabase only in onDestroy. Record removal
 * runs in RemoveRecordsTask, off the main thread.
 */
package activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fillobotto.parkback.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import helpers.ParkingDatabase;
import objects.SavedPlace;

import java.lang.ref.WeakReference;

public class PlaceInfoActivity extends AppCompatActivity implements OnMapReadyCallback {

    FusedLocationProviderClient locationClient;
    /**
     * Created in the constructor so that requestLocationUpdates in onCreate and
     * removeLocationUpdates in onDestroy get the same instance, since removal matches by this
     * reference.
     */
    LocationCallback locationCallback;
    private GoogleMap map;
    private MapView mapView;
    /**
     * Loaded in onCreate; onMapReady, onDestroy and both button handlers read it, so they depend
     * on onCreate having run first.
     */
    private SavedPlace placeSettings;

    public PlaceInfoActivity() {
        locationCallback = new PlaceLocationCallback(this);
    }

    @Override
    @SuppressLint("MissingPermission")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        locationClient = LocationServices.getFusedLocationProviderClient(this);

        mapView = findViewById(R.id.mapView);
        // MapView needs its host's lifecycle forwarded to it; this call and the ones in onPause,
        // onResume, onLowMemory and onDestroy do that.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // Asks for a single fix at balanced power; with setNumUpdates(1) the request ends after
        // one delivery, and onDestroy removes it in case none arrived.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(1000L);
        locationRequest.setMaxWaitTime(0L);
        locationRequest.setNumUpdates(1);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        locationClient.requestLocationUpdates(locationRequest, locationCallback, null);

        // A missing extra yields id 0.
        placeSettings = new SavedPlace(this, getIntent().getLongExtra("place_id", 0L));

        getSupportActionBar().setTitle(placeSettings.getName());

        ((Switch) findViewById(R.id.recordForPlace)).setChecked(placeSettings.isNotifyEnter());
        ((Switch) findViewById(R.id.notificationForPlace)).setChecked(placeSettings.isNotifyExit());
        ((Switch) findViewById(R.id.vibrationForPlace)).setChecked(placeSettings.isNotifyDwell());
        ((Switch) findViewById(R.id.soundForPlace)).setChecked(placeSettings.isNotifyAlways());

    }

    @Override
    public void onDestroy() {

        mapView.onDestroy();
        locationClient.removeLocationUpdates(locationCallback);

        // Bit flags: record = 1, notification = 2, vibration = 4, sound = 8
        int flags = 0;
        // Each checked switch adds its column constant once, so record and sound checked give 1 +
        // 8 = 9; the switch-to-column pairing is the same one used to fill the switches in
        // onCreate.
        if(((Switch) findViewById(R.id.recordForPlace)).isChecked()) {
            flags += ParkingDatabase.PlaceColumns.NOTIFY_ENTER;
        }
        if(((Switch) findViewById(R.id.notificationForPlace)).isChecked()) {
            flags += ParkingDatabase.PlaceColumns.NOTIFY_EXIT;
        }
        if(((Switch) findViewById(R.id.vibrationForPlace)).isChecked()) {
            flags += ParkingDatabase.PlaceColumns.NOTIFY_DWELL;
        }
        if(((Switch) findViewById(R.id.soundForPlace)).isChecked()) {
            flags += ParkingDatabase.PlaceColumns.NOTIFY_ALWAYS;
        }

        // Because the flags are saved here, switch changes persist only when the activity is
        // destroyed, not on each toggle.
        ParkingDatabase.getInstance(this).setPlaceNotificationFlags(placeSettings.getId(), flags);

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow closes this screen; every item still falls through to the
        // superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Takes a View so it can serve as a click handler; finish leads on to onDestroy.
     */
    public void removePlace(View view) {
        ParkingDatabase.getInstance(this).deletePlace(placeSettings.getId());
        finish();
    }

    public void removeRecords(View view) {
        // Packs latitude, longitude, radius and id into one Double row, which the task reads back
        // by index 0 to 3. There the radius is truncated with intValue (150.7 becomes 150) and the
        // id is restored with longValue.
        new PlaceInfoActivity.RemoveRecordsTask(this).execute(new Double[][]{{Double.valueOf(placeSettings.getLatitude()), Double.valueOf(placeSettings.getLongitude()), Double.valueOf(placeSettings.getRadius()), Double.valueOf(placeSettings.getId())}});
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        this.map.getUiSettings().setZoomControlsEnabled(true);

        // The location layer is enabled only when both fine and coarse location are granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(true);
        }

        // Latitude and longitude are held as strings and parsed separately for the marker, the
        // circle centre and the camera.
        this.map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(placeSettings.getLatitude()), Double.parseDouble(placeSettings.getLongitude()))).draggable(true));
        // The circle radius is in metres around the same point, with border and fill colours taken
        // from resources.
        this.map.addCircle(new CircleOptions().center(new LatLng(Double.parseDouble(placeSettings.getLatitude()), Double.parseDouble(placeSettings.getLongitude()))).radius(placeSettings.getRadius()).strokeColor(getResources().getColor(R.color.radiusBorder)).strokeWidth(2.0f).fillColor(getResources().getColor(R.color.radiusFill)));
        // Jumps the camera straight to the place at zoom 15, without animation.
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(placeSettings.getLatitude()), Double.parseDouble(placeSettings.getLongitude())), 15.0f));
    }

    /**
     * Static, and holds the activity only through a WeakReference, so a pending task keeps no
     * strong reference to the activity.
     */
    public static class RemoveRecordsTask extends AsyncTask<Double[], Void, Void> {
        private WeakReference<Activity> activityRef;

        RemoveRecordsTask(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Double[]... params) {
            // Runs off the main thread: deletes the parkings within the radius of the point, then
            // sets the place's parking count to 0.
            ParkingDatabase.getInstance(this.activityRef.get()).deleteParkingsNear(params[0][0].doubleValue(), params[0][1].doubleValue(), params[0][2].intValue());
            ParkingDatabase.getInstance(this.activityRef.get()).setPlaceParkingCount(params[0][3].longValue(), 0);
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            // Shows the toast only if the activity still exists and is not finishing; the
            // reference is dropped either way.
            if (this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
                Toast.makeText(this.activityRef.get(), "Done!", Toast.LENGTH_SHORT).show();
            }
            this.activityRef.clear();
            this.activityRef = null;
        }
    }
}
