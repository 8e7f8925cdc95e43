/*
 * Runs the app's main screen. On first creation it starts activity recognition if needed, shows
 * the parking fragment and acts on the launching Intent's action; Intents that arrive later
 * through onNewIntent go through the same handling. The options menu swaps fragments in one tagged
 * container, and the tag lets a permission result reach the parking fragment. The parking fragment
 * reports events and its chosen location through the listener methods, and the stored location
 * becomes the start point for navigation. Each stop backs up the database.
 */
package activities;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fillobotto.parkback.R;
import com.google.android.gms.maps.model.LatLng;

import app.ui.HistoryFragment;
import app.ui.ParkingFragment;
import app.ui.PlacesFragment;
import app.ui.PurchaseDialogFragment;
import app.ui.SettingsFragment;
import app.ui.SignInFragment;
import helpers.ActivityRecognitionService;
import helpers.AppPreferences;
import helpers.CheckOreoUpdatedService;
import helpers.ParkingDatabase;
import objects.ParkingSpot;
import objects.ParkingUtils;

/**
 * The hub: a toolbar and one fragment container, the parking screen first. It hosts the parking
 * screen's listener and handles the actions that notifications and the intro send to it.
 */
public class MainActivity extends AppCompatActivity implements ParkingFragment.ParkingListener {

    /**
     * Request code sent with the location permission request and checked again when the answer
     * arrives.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    /**
     * Last location reported by the parking fragment. It is null until then, and in that case
     * navigation gets a destination only.
     */
    private LatLng position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // Runs on every creation, including after a screen turn, so the service start checks
        // inside whether the service is already running.
        startRecognition();
        // A recreated activity (a screen turn) has acted on its Intent already.
        if (savedInstanceState == null) {
            showFragment(new ParkingFragment(), "parking");
            handleAction(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest Intent instead of the one that first created
        // the activity.
        setIntent(intent);
        handleAction(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ParkingDatabase.getInstance(this).backupDatabase(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A user id of 0 means nobody has signed in, so sign-in is offered only then, and buying
        // only when there is no valid license; invalidateOptionsMenu reruns this check.
        menu.findItem(R.id.menu_sign_in).setVisible(AppPreferences.getUserId(this) == 0);
        menu.findItem(R.id.menu_buy).setVisible(!ParkingDatabase.hasValidLicense(this));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_parking:
                showFragment(new ParkingFragment(), "parking");
                return true;
            case R.id.menu_history:
                showFragment(new HistoryFragment(), "history");
                return true;
            case R.id.menu_places:
                showFragment(new PlacesFragment(), "places");
                return true;
            case R.id.menu_settings:
                showFragment(new SettingsFragment(), "settings");
                return true;
            case R.id.menu_sign_in:
                showFragment(new SignInFragment(), "sign_in");
                return true;
            case R.id.menu_buy:
                new PurchaseDialogFragment().show(getFragmentManager(), "purchase");
                return true;
            case R.id.menu_faq:
                startActivity(new Intent(this, FaqActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showFragment(Fragment fragment, String tag) {
        // replace drops the fragment that was in the container, so only the newest screen lives
        // there; the commit runs later on the main thread, not before this returns.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
    }

    @Override
    public void onParkingEvent(int event, String address) {
        // Event 6, or a database that is not in the walking state, clears the subtitle. Any other
        // event shows where the latest spot is and how long ago the car was parked there.
        if (event == 6 || !ParkingDatabase.getInstance(this).isWalking()) {
            getSupportActionBar().setSubtitle(null);
            return;
        }
        ParkingSpot spot = ParkingSpot.loadLatest(this);
        String where = ParkingUtils.formatAddressWithFallback(spot.getPlaceLabel(), spot.getAddressStreet(),
                spot.getAddressCiv(), spot.getAddressCity(), spot.getLatitude(), spot.getLongitude());
        getSupportActionBar().setSubtitle(where + " · " + ParkingUtils.formatRelativeTime(this, spot.getParkedAt()));
    }

    @Override
    public void onLocationSelected(LatLng location) {
        position = location;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The lookup goes by tag, so it finds the parking fragment only while that fragment is in
        // the container; after a switch to another screen, a grant enables no map.
        ParkingFragment fragment = (ParkingFragment) getFragmentManager().findFragmentByTag("parking");
        if (requestCode == REQUEST_LOCATION_PERMISSION && fragment != null) {
            fragment.enableMyLocation();
        }
    }

    private void handleAction(Intent intent) {
        // A null action, as on a plain launch, matches no branch because equals is called on the
        // literals, so nothing happens.
        String action = intent.getAction();
        if ("from_tutorial".equals(action)) {
            ParkingUtils.createAutoparkDialog(this).show();
        } else if ("out_of_quota".equals(action)) {
            new PurchaseDialogFragment().show(getFragmentManager(), "purchase");
        } else if ("gps_permission".equals(action)) {
            // Fine and coarse location are requested together; the answer returns to
            // onRequestPermissionsResult with the same request code.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else if ("navigate_to".equals(action)) {
            navigateToParking();
        }
    }

    private void navigateToParking() {
        ParkingSpot spot = ParkingSpot.loadLatest(this);
        // An id of 0 means no parking is stored, so there is nothing to navigate to.
        if (spot.getId() == 0) {
            return;
        }
        // With a known position of 45.07,7.68 and a spot at 45.1,7.6, the query is
        // saddr=45.07,7.68&daddr=45.1,7.6; without a position it is only daddr=45.1,7.6.
        String from = position == null ? "" : "saddr=" + position.latitude + "," + position.longitude + "&";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + from
                + "daddr=" + spot.getLatitude() + "," + spot.getLongitude())));
    }

    private void startRecognition() {
        if (AppPreferences.isAutoDetectionEnabled(this) && !ParkingUtils.isActivityServiceRunning(this)) {
            Intent intent = new Intent(this, ActivityRecognitionService.class);
            intent.setAction(ActivityRecognitionService.ACTION_START_BOOT);
            startService(intent);
        }
        // The update check is scheduled only on Android 8.0 (O) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CheckOreoUpdatedService.scheduleUpdateCheck(this);
        }
    }
}
