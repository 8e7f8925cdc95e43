/*
 * Lets the user pick a point on a Google map. The intent action decides whether that point is
 * saved as a named place with a radius or stored as the position of an existing parking entry.
 * onCreate sets the toolbar and panel for the action and, when no "location_coords" extra is
 * given, asks for one location fix through locationCallback. Otherwise onMapReady drops a
 * draggable marker at the given coordinates. addManualPosition hands the marker position to one of
 * two background tasks, which write to ParkingDatabase and then finish the activity.
 */
package activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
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
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import helpers.AddParkingTask;
import helpers.AppPreferences;
import helpers.ParkingDatabase;
import objects.ParkingSpot;

// google地图事件监听
public class ManualAddActivity extends AppCompatActivity implements OnMapReadyCallback
{
    /**
     * These actions are compared in onCreate, onMapReady and addManualPosition. A null action gets
     * the manual parking layout and also reaches GeocodeParkingTask.
     */
    public static final String ACTION_ADD_PLACE = "add_place";
    public static final String ACTION_MANUAL_PARKING = "manual_parking";
    /**
     * The id of the parking notification, which onCreate cancels.
     */
    private static final int NOTIFICATION_ID = 11;
    private static final String TAG = "ParkTest";
    /**
     * Set only in onMapReady, for add_place when coordinates are given; otherwise it stays null.
     */
    Circle radiusCircle;
    /**定位回调
     * Receives location updates from the location service.
     */
    LocationCallback locationCallback;
    /**最后定位信息客户端
     * Stores the google location service.
     */
    FusedLocationProviderClient locationClient;
    /**最后定位 标记点
     * Stores the estimated location marker.
     */
    Marker estimatedMarker;
    /** 地图
     * Stores the google map.
     */
    GoogleMap map;
    /** 地图显示视图
     *  Stores the google map view.
     */
    private MapView mapView;
    /** 地图停靠 id
     * Stores the parking id.
     */
    private int parkingId = 0;

    public ManualAddActivity()
    {
        // Built once in the constructor, so the same instance is registered in onCreate and
        // removed in onDestroy. Removal only affects the instance that was registered.
        this.locationCallback = new ManualLocationCallback(this);
    }

    /**
     * 指定位置处理逻辑
     */
    public void addManualPosition(View view)
    {
        // Until a marker exists there is no position to save, so the user is only told to tap the
        // map.
        if (this.estimatedMarker == null)
        {
            Toast.makeText(this, R.string.alert_tap_to_mark, Toast.LENGTH_SHORT).show();
        } else if (ACTION_ADD_PLACE.equals(getIntent().getAction()))
        {
            // The SeekBar progress becomes the radius that SavePlaceTask compares against
            // distances in meters. For example, progress 150 attaches every parking within 150 m.
            new SavePlaceTask(this, ((EditText) findViewById(R.id.placeName)).getText().toString(), ((SeekBar) findViewById(R.id.radiusSeek)).getProgress()).execute(new Double[]{Double.valueOf(this.estimatedMarker.getPosition().latitude), Double.valueOf(this.estimatedMarker.getPosition().longitude)});
        } else
        {
            // Any action other than add_place, including none, updates the parking entry whose id
            // is parkingId.
            new GeocodeParkingTask(this, this.parkingId).execute(new Double[]{Double.valueOf(this.estimatedMarker.getPosition().latitude), Double.valueOf(this.estimatedMarker.getPosition().longitude)});
        }
    }

    @Override
    @SuppressLint({"MissingPermission"})
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_add);

        // 取出系统通知管理器，并取消 id 为 11 的通知
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // -1 is the ARGB int for opaque white.
        toolbar.setTitleTextColor(-1);
        toolbar.setSubtitleTextColor(-1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);


        // A null action or manual_parking takes the else branch, and add_place shows the place
        // panel. Any other action leaves the title and panel as the layout defines them.
        if (getIntent().getAction() != null && !getIntent().getAction().equals(ACTION_MANUAL_PARKING))
        {
            if (getIntent().getAction().equals(ACTION_ADD_PLACE))
            {
                getSupportActionBar().setTitle(R.string.activity_manual_title);
                getSupportActionBar().setSubtitle(getString(R.string.activity_manual_subtitle));
                findViewById(R.id.placesPanel).setVisibility(View.VISIBLE);
                ((SeekBar) findViewById(R.id.radiusSeek)).setOnSeekBarChangeListener(new SeekBarListener(this));
            }
        } else
        {
            getSupportActionBar().setTitle(R.string.activity_manual_title);
            getSupportActionBar().setSubtitle(getString(R.string.activity_manual_subtitle));
            findViewById(R.id.placesPanel).setVisibility(View.GONE);
        }
        this.locationClient = LocationServices.getFusedLocationProviderClient(this);
        this.mapView = (MapView) findViewById(R.id.mapView);
        // MapView needs the activity's lifecycle calls forwarded to it, starting with onCreate
        // before getMapAsync. getMapAsync later calls onMapReady on this activity.
        this.mapView.onCreate(savedInstanceState);
        this.mapView.getMapAsync(this);
        // When coordinates are supplied, the marker comes from them in onMapReady, so no request
        // is made. Otherwise one balanced-power fix is requested and delivered to
        // locationCallback.
        if (getIntent().getStringExtra("location_coords") == null)
        {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setInterval(1000L);
            locationRequest.setMaxWaitTime(0L);
            // setNumUpdates(1) ends the request after the first fix, and a max wait time of 0
            // turns off batching.
            locationRequest.setNumUpdates(1);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            this.locationClient.requestLocationUpdates(locationRequest, this.locationCallback, null);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.mapView.onDestroy();
        // Removing the callback covers an activity that closes before the single fix arrives.
        this.locationClient.removeLocationUpdates(this.locationCallback);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        this.mapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The screen closes, but the call still falls through to super and returns its
                // result.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        this.mapView.onPause();
    }

    @Override
    public void onResume()
    {
        this.mapView.onResume();
        super.onResume();
    }

    /**
     * 地图加载完成回掉
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.map = googleMap;
        this.map.getUiSettings().setZoomControlsEnabled(true);
        // My-location is enabled only when both fine and coarse location are granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            this.map.setMyLocationEnabled(true);
        }
        if (getIntent().getStringExtra("location_coords") != null)
        {
            String locationCoords = getIntent().getStringExtra("location_coords");
            // The extra has the form "lat,lng" or "lat,lng,radius". Each part goes through
            // Double.parseDouble, so a non-numeric part throws NumberFormatException.
            if (locationCoords.contains(",") && locationCoords.split(",").length >= 2)
            {
                LatLng location = new LatLng(Double.parseDouble(locationCoords.split(",")[0]), Double.parseDouble(locationCoords.split(",")[1]));
                // The marker is draggable, and addManualPosition reads its current position, so
                // the user can move it before saving.
                this.estimatedMarker = this.map.addMarker(new MarkerOptions().position(location).title(getString(R.string.marker_estimated_position)).draggable(true));
                if (ACTION_MANUAL_PARKING.equals(getIntent().getAction()))
                {
                    CircleOptions circleOptions = new CircleOptions();
                    circleOptions.center(location);
                    // For manual parking, the third part is the radius in meters. For example,
                    // "45.46,9.19,30" gives a 30 m circle; this circle is not kept in a field.
                    circleOptions.radius(Double.parseDouble(locationCoords.split(",")[2]));
                    circleOptions.strokeColor(getResources().getColor(R.color.radiusBorder));
                    circleOptions.strokeWidth(2.0f);
                    circleOptions.fillColor(getResources().getColor(R.color.radiusFill));
                    this.map.addCircle(circleOptions);
                    this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 18.0f));
                } else if (ACTION_ADD_PLACE.equals(getIntent().getAction()))
                {
                    CircleOptions circleOptions = new CircleOptions();
                    circleOptions.center(location);
                    // For a new place, the circle starts at the current SeekBar value and is kept
                    // in radiusCircle.
                    circleOptions.radius(((SeekBar) findViewById(R.id.radiusSeek)).getProgress());
                    circleOptions.strokeColor(getResources().getColor(R.color.radiusBorder));
                    circleOptions.strokeWidth(2.0f);
                    circleOptions.fillColor(getResources().getColor(R.color.radiusFill));
                    this.radiusCircle = this.map.addCircle(circleOptions);
                    this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 17.0f));
                }
            }
        }
        this.parkingId = getIntent().getIntExtra("parking_id", 0);
        this.map.setOnMapClickListener(new MapReadyCallback(this));
    }

    /**
     * 手动添加一个地点任务
     */
    public static class SavePlaceTask extends AsyncTask<Double, Void, Void>
    {
        /**
         * Held weakly so the running task does not keep a closed activity from being garbage
         * collected.
         */
        private WeakReference<Activity> activityRef;
        private String placeName;
        private int radius;

        SavePlaceTask(Activity activityRef, String placeName, int maxDistance)
        {
            this.activityRef = new WeakReference<>(activityRef);
            this.placeName = placeName;
            this.radius = maxDistance;
        }

        /**
         * 往数据库插入地点信息
         */
        @Override
        protected Void doInBackground(Double... doubles)
        {
            // The place is inserted first so its returned row id can be attached to every parking
            // matched below.
            long placeId = ParkingDatabase.getInstance((Context) this.activityRef.get()).insertPlace(this.placeName, 1, doubles[0].doubleValue(), doubles[1].doubleValue(), this.radius);
            //取出所有停靠点信息存储为 cursor
            Cursor cursor = ParkingDatabase.getInstance((Context) this.activityRef.get()).getParkingListAll();
            int parkingCount = 0;
            while (cursor != null && cursor.moveToNext())
            {
                float[] distance = new float[2];
                int i = cursor.getColumnIndex("latitude");
                int j = cursor.getColumnIndex("longitude");
                // Coordinates are stored as strings and parsed back, and distanceBetween writes
                // meters to distance[0]. With radius 100, a parking 80 m away is attached and one
                // 120 m away is not.
                Location.distanceBetween(Double.parseDouble(cursor.getString(i)), Double.parseDouble(cursor.getString(j)), doubles[0].doubleValue(), doubles[1].doubleValue(), distance);
                if (distance[0] <= ((float) this.radius))
                {
                    ParkingDatabase.getInstance((Context) this.activityRef.get()).setParkingPlace(cursor.getLong(cursor.getColumnIndex("_id")), placeId, this.placeName);
                    parkingCount++;
                }
            }
            // The count is written only when something matched, so a place with no parkings keeps
            // the count set by insertPlace.
            if (parkingCount > 0)
            {
                //设置地点内的停靠点数量
                ParkingDatabase.getInstance((Context) this.activityRef.get()).setPlaceParkingCount(placeId, parkingCount);
            }
            if (cursor != null)
            {
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The activity is finished only if it still exists and is not already finishing. The
            // reference is cleared either way.
            if (!(this.activityRef.get() == null || ((Activity) this.activityRef.get()).isFinishing()))
            {
                ((Activity) this.activityRef.get()).finish();
            }
            this.activityRef.clear();
            this.activityRef = null;
        }
    }

    /**
     * 通过 Geocoder 查询地址并更新停靠点任务
     */
    private static class GeocodeParkingTask extends AsyncTask<Double, Void, Void>
    {
        private WeakReference<Activity> activityRef;
        private int parkingId;

        GeocodeParkingTask(Activity activity, int parkingId)
        {
            this.activityRef = new WeakReference<>(activity);
            this.parkingId = parkingId;
        }

        @Override
        protected Void doInBackground(final Double... latLng)
        {
            // Runs only with exactly two values, latitude then longitude. Otherwise nothing is
            // written, but onPostExecute still shows the toast and finishes.
            if (latLng != null && latLng.length == 2)
            {
                Geocoder geocoder = new Geocoder((Context) this.activityRef.get(), Locale.getDefault());
                try
                {
                    // Asks for at most one address. An IOException, or an empty or null result,
                    // falls through to saving the position without an address.
                    List<Address> addresses = geocoder.getFromLocation(latLng[0].doubleValue(), latLng[1].doubleValue(), 1);
                    if (addresses != null && addresses.size() > 0)
                    {
                        //更新 ignoreParking 字段为false
                        AppPreferences.setIgnoreParking((Context) this.activityRef.get(), false);
                        //更新停靠点的位置和地址
                        ParkingDatabase.getInstance(this.activityRef.get()).updateParking(this.parkingId, latLng[0], latLng[1], addresses.get(0));
                        // AddParkingTask receives ParkingSpot.loadLatest plus the stored user id
                        // and expiry, all read after the update above.
                        new AddParkingTask(ParkingSpot.loadLatest((Context) this.activityRef.get()), AppPreferences.getUserId((Context) this.activityRef.get()), AppPreferences.getUserExpiry((Context) this.activityRef.get())).execute(new Void[0]);
                        // Returning here skips the fallback below, so each run updates the parking
                        // and starts AddParkingTask exactly once.
                        return null;
                    }
                } catch (IOException e)
                {
                    Log.e(ManualAddActivity.TAG, Log.getStackTraceString(e));
                    e.printStackTrace();
                }
                AppPreferences.setIgnoreParking((Context) this.activityRef.get(), false);
                // Same steps as the success path, but with a null address.
                ParkingDatabase.getInstance(this.activityRef.get()).updateParking(this.parkingId, latLng[0], latLng[1], null);
                new AddParkingTask(ParkingSpot.loadLatest((Context) this.activityRef.get()), AppPreferences.getUserId((Context) this.activityRef.get()), AppPreferences.getUserExpiry((Context) this.activityRef.get())).execute(new Void[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            Activity activity = this.activityRef.get();
            if (activity != null)
            {
                // The application context keeps the toast valid after the activity finishes on the
                // next line.
                Toast.makeText(activity.getApplicationContext(), R.string.alert_position_marked, Toast.LENGTH_SHORT).show();
                activity.finish();
            }
            this.activityRef.clear();
            this.activityRef = null;
        }
    }
}
