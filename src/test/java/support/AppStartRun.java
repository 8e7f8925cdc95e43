/*
 * Walks the app from the splash screen through the intro slides to MainActivity with a simulated
 * location, accepting a dialog if one appears. It clicks each slide's Next or Done button and
 * grants any permission the slide requests. show() lays out each screen at 480×800, prints its
 * title and texts and writes a PNG, while findButton and print walk the view tree recursively.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import activities.IntroActivity;
import activities.MainActivity;
import activities.SplashActivity;

/**
 * The README's start command: the app from its launcher, as a new user meets it. Each screen's
 * title and visible texts are printed and a screenshot of it goes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRun {

    @Test
    public void startFromLauncher() throws IOException {
        TestSupport.resetDatabase();
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS is enabled before any screen starts, so the later fix can be delivered.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "01-splash");
        // 500 ms of idling lets the splash screen start its next activity.
        idle(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        idle(Duration.ZERO);
        Object handled = null;
        // Slide numbering continues after the splash screen's 01, and the cap of 12 ends the loop
        // if the intro never finishes.
        for (int slide = 2; !intro.isFinishing() && slide < 12; slide++) {
            show(intro, String.format("%02d-intro", slide));
            Button button = findButton(intro.getWindow().getDecorView(), "Next", "Done");
            button.performClick();
            idle(Duration.ZERO);
            Object request = shadowOf(intro).getLastRequestedPermission();
            // Each request is handled once, compared by identity with the last one answered.
            if (request != null && request != handled) {
                handled = request;
                String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
                System.out.println("  permission request: " + String.join(", ", asked) + " -> granted");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                // A fresh int array is all zeros, which equals PackageManager.PERMISSION_GRANTED
                // for every permission.
                int[] results = new int[asked.length];
                intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode, asked, results);
                idle(Duration.ZERO);
            }
        }
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.0703);
        here.setLongitude(7.6869);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle(Duration.ZERO);
        shadowOf(locationManager).simulateLocation(here);
        idle(Duration.ZERO);
        // getLatestDialog may return null, so the dialog is printed and accepted only when one is
        // showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(Duration.ZERO);
        }
        show(activity, "20-parking");
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static Button findButton(View view, String... texts) {
        // Only shown buttons match, and contentEquals compares the label against any CharSequence
        // text.
        if (view instanceof Button && view.isShown()) {
            for (String text : texts) {
                if (text.contentEquals(((Button) view).getText())) {
                    return (Button) view;
                }
            }
        }
        // Depth-first search in child order; returns the first match, or null when none is found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), texts);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the decor view at exactly 480×800 so the drawing fills a bitmap of
        // the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\""
                + (activity.getActionBar() != null && activity.getActionBar().getSubtitle() != null
                ? " / " + activity.getActionBar().getSubtitle() : ""));
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A view that is not shown is skipped along with its whole subtree, and only non-empty
        // texts are printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
