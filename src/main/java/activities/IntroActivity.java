/*
 * Runs the first-launch tutorial on AppIntro2. onCreate builds the slides: the Play Services slide
 * is added only when the services are missing, and the notification slide only on Android 8.0 or
 * later. The permission request is tied to the GPS settings slide. checkGPSSettings and
 * installPlayServices take a View, as click handlers do, and their results come back through
 * GpsSettingsListener and request code 2404. Pressing Done restores a backup, marks the tutorial
 * done in preferences and replaces this screen with MainActivity.
 */
package activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.fillobotto.parkback.R;
import com.github.paolorotolo.appintro.AppIntro2;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import helpers.AppPreferences;
import helpers.GpsSettingsSlideFragment;
import helpers.ParkingDatabase;
import helpers.SimpleSlideFragment;
import objects.ParkingUtils;

public class IntroActivity extends AppIntro2
{
    /**
     * 检测GPS定位设置是否满足
     */
    public void checkGPSSettings(View view)
    {
        // Builds a single high-accuracy fix request only to ask the settings client whether the
        // device location settings can satisfy it. No location is actually requested here.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(0L);
        locationRequest.setFastestInterval(4000L);
        locationRequest.setNumUpdates(1);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // The check runs asynchronously, and GpsSettingsListener receives the completed task along
        // with this activity.
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build()).addOnCompleteListener(new GpsSettingsListener(this));
    }

    /**
     * 引导 googelPlay
     */
    public void installPlayServices(View view)
    {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int status = apiAvailability.isGooglePlayServicesAvailable(this);
        // A status of 0 shows nothing. A dialog appears only for other statuses that
        // apiAvailability.isUserResolvableError accepts.
        if (status != 0 && apiAvailability.isUserResolvableError(status))
        {
            // 2404 is the request code that onActivityResult looks for, so a resolution started
            // from this dialog reports back there.
            apiAvailability.getErrorDialog(this, status, 2404).show();
        }
    }

    /**
     * 安装 Play 服务页面返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the Play Services result is handled, and only by logging its result code. Other
        // request codes are ignored.
        if (requestCode == 2404)
        {
            Log.e("ParkTest", "Install Play Services result: " + resultCode);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 显示引导页面
        addSlide(SimpleSlideFragment.newInstance(R.layout.intro_automatic_mode));
        if (!ParkingUtils.isPlayServicesAvailable(this))
        {
            addSlide(SimpleSlideFragment.newInstance(R.layout.intro_play_services));
        }
        String[] permissions;
        // The second argument is the 1-based slide position at which AppIntro asks for the
        // permissions. The GPS settings slide added below sits at position 3 when the Play
        // Services slide was added, and at position 2 otherwise.
        if (!ParkingUtils.isPlayServicesAvailable(this))
        {
            permissions = new String[3];
            permissions[0] = "android.permission.ACCESS_FINE_LOCATION";
            permissions[1] = "android.permission.READ_EXTERNAL_STORAGE";
            permissions[2] = "android.permission.WRITE_EXTERNAL_STORAGE";
            askForPermissions(permissions, 3);
        } else
        {
            permissions = new String[3];
            permissions[0] = "android.permission.ACCESS_FINE_LOCATION";
            permissions[1] = "android.permission.READ_EXTERNAL_STORAGE";
            permissions[2] = "android.permission.WRITE_EXTERNAL_STORAGE";
            askForPermissions(permissions, 2);
        }
        addSlide(GpsSettingsSlideFragment.newInstance(R.layout.intro_permissions));
        // For example, missing Play Services on Android 9 gives five slides: automatic mode, Play
        // Services, permissions, notifications and privacy policy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            addSlide(SimpleSlideFragment.newInstance(R.layout.intro_oreo_notification));
        }
        addSlide(SimpleSlideFragment.newInstance(R.layout.intro_privacy_policy));
        setBarColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
        // With skip hidden, the tutorial is completed only through onDonePressed, the one place
        // here that sets the tutorial-done flag.
        showSkipButton(false);
        setProgressButtonEnabled(true);
        setVibrate(true);
        setVibrateIntensity(20);
        setGoBackLock(false);
    }

    @Override
    public void onDonePressed(Fragment currentFragment)
    {
        super.onDonePressed(currentFragment);
        ParkingDatabase.restoreBackup(this);

        // 准备应用程序首选项
        AppPreferences.putBoolean(this, AppPreferences.tutorialDoneKey, true);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("from_tutorial");
        startActivity(intent);
        // finish() removes the tutorial from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    /**
     * Only delegates to AppIntro2; the skip button is hidden in onCreate.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment)
    {
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment)
    {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
