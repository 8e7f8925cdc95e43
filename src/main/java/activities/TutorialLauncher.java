package activities;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the intro on a launch before the tutorial is done and closes the splash screen.
 */
final class TutorialLauncher implements Runnable {
    final Activity activity;

    TutorialLauncher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, IntroActivity.class));
        activity.finish();
    }
}
