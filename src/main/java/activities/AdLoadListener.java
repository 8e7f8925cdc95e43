package activities;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * The splash ad's listener: the app goes on to MainActivity once the ad is closed or could not load.
 */
final class AdLoadListener extends AdListener {
    final SplashActivity activity;

    AdLoadListener(SplashActivity activity, AdView adView) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        new MainLauncher(activity).run();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        new MainLauncher(activity).run();
    }
}
