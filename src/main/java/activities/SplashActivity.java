package activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import b.i.m.F;

import com.crashlytics.android.Crashlytics;
import com.fillobotto.parkback.R;
import com.google.android.gms.ads.AdRequest;

import helpers.AppPreferences;
import helpers.ParkingDatabase;
import objects.ParkingUtils;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        e.a.a.a.g.a(this, new Crashlytics());

        setContentView(R.layout.splash_layout);

        ((TextView) findViewById(R.id.text_logo)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Smooth_Circulars.otf"));

        // On a launch before the tutorial is done, the launch count is not incremented and the
        // tutorial opens after 500 ms.
        if (AppPreferences.getBoolean3(this, "tutorial_done")) {
            AppPreferences.incrementLaunchCount(this);

            // The count is checked after incrementing, so unlicensed users see the ad on launches
            // 4, 8, 12 and so on.
            if (!ParkingDatabase.hasValidLicense(this) && (AppPreferences.getLaunchCount(this) % 4) == 0) {
                findViewById(R.id.ads).setVisibility(View.VISIBLE);
                com.google.android.gms.ads.i adView = new com.google.android.gms.ads.i(this);
                adView.a("YOUR_AD_UNIT_ID");
                adView.a(new AdRequest.Builder().a());
                adView.a(new AdLoadListener(this, adView));
                // No delayed launch is scheduled on the ad path.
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
        F.a(findViewById(R.id.img_logo)).b(100L).a(400L).m(ParkingUtils.dpToPixels(-89.0f, this)).e();
        F.a(findViewById(R.id.img_logo)).b(200L).a(100L).c(30.0f).e();
        F.a(findViewById(R.id.text_logo)).b(100L).a(400L).m(ParkingUtils.dpToPixels(18.0f, this)).a(1.0f).e();
    }
}
