package activities;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens MainActivity from the splash screen and closes the splash screen.
 */
final class MainLauncher implements Runnable {
    final Activity activity;

    MainLauncher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
