/*
 * Splash screen that starts crash reporting and shows the logo, then after 500 ms hands off to the
 * tutorial or the main screen. Once the tutorial is done, each launch increments a counter.
 * Unlicensed users get an ad on every fourth launch instead of the timed hand-off, with an
 * AdLoadListener attached to the ad view.
 */
package activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.ViewCompat;

import com.crashlytics.android.Crashlytics;
import com.fillobotto.parkback.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import helpers.AppPreferences;
import helpers.ParkingDatabase;
import objects.ParkingUtils;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.splash_layout);

        ((TextView) findViewById(R.id.text_logo)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Smooth_Circulars.otf"));

        if (AppPreferences.getBoolean(this, AppPreferences.tutorialDoneKey)) {
            AppPreferences.incrementLaunchCount(this);

            // The count is incremented before this check, so the current launch counts: launches 4
            // and 8 take the ad path, and launches 5 to 7 reach MainLauncher.
            if (!ParkingDatabase.hasValidLicense(this) && (AppPreferences.getLaunchCount(this) % 4) == 0) {
                findViewById(R.id.ads).setVisibility(View.VISIBLE);
                AdView adView = new AdView(this);
                adView.setAdUnitId("YOUR_AD_UNIT_ID");
                adView.loadAd(new AdRequest.Builder().build());
                adView.setAdListener(new AdLoadListener(this, adView));
                // Returning here skips the timed MainLauncher, so this method schedules no
                // launcher on the ad path.
                return;
            }

            new Handler().postDelayed(new MainLauncher(this), 500L);
            return;
        }

        new Handler().postDelayed(new TutorialLauncher(this), 500L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, moves the logo up 89 dp over 400 ms after a 100 ms delay and tilts it 30
        // degrees. The text slides down 18 dp while fading to full opacity.
        ViewCompat.animate(findViewById(R.id.img_logo)).setStartDelay(100L).setDuration(400L).translationY(ParkingUtils.dpToPixels(-89.0f, this)).start();
        ViewCompat.animate(findViewById(R.id.img_logo)).setStartDelay(200L).setDuration(100L).rotation(30.0f).start();
        ViewCompat.animate(findViewById(R.id.text_logo)).setStartDelay(100L).setDuration(400L).translationY(ParkingUtils.dpToPixels(18.0f, this)).alpha(1.0f).start();
    }
}
