/*
 * Robolectric tests cover the app's startup path and the FAQ screen. SplashActivity decides
 * between the intro and MainActivity, IntroActivity's slides are stepped through by clicking
 * buttons found by their visible text, and the FAQ screen is reached from the main menu. The
 * helpers launch the splash and let simulated main-looper time pass, press a button and read the
 * new slide title, and switch the shadow GPS provider. setUp resets the database before every
 * test, so each test starts without a stored tutorial flag or licence.
 */
package activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fillobotto.parkback.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import app.ui.ParkingFragment;
import helpers.AppPreferences;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The Robolectric application; preferences, the package manager and the location service are
     * all reached through this one context, so changes made here are what the activities see.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
    }

    /**
     * Setting up only creates the splash; idling the main looper for 500 ms of simulated time runs
     * its posted and delayed work, and the assertion fails if the splash has not finished within
     * that window.
     */
    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        return splash;
    }

    /**
     * Views are matched by text across the whole window and the first match is clicked, so the
     * wanted button must come first; with no match, get(0) throws IndexOutOfBoundsException.
     * Idling lets the slide change settle before the title is read.
     */
    private static String press(IntroActivity intro, String text) {
        ArrayList<View> b = new ArrayList<>();
        intro.getWindow().getDecorView().findViewsWithText(b, text, View.FIND_VIEWS_WITH_TEXT);
        b.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return title(intro);
    }

    /**
     * Assumes the current slide is the first fragment in the manager and that its root's first
     * child is the title TextView.
     */
    private static String title(IntroActivity intro) {
        ViewGroup slide = (ViewGroup) intro.getFragmentManager().getFragments().get(0).getView();
        return ((TextView) slide.getChildAt(0)).getText().toString();
    }

    private void setGps(boolean on) {
        // Only the GPS provider's enabled flag changes; the shadow keeps every other provider as
        // it was.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    @Test
    public void firstLaunchGoesThroughTheIntroToMainActivity() {
        // With GPS on, the location slide does not stop Next with a toast, unlike the second test.
        setGps(true);
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Automatic parking", title(intro));
        assertEquals("Google Play services", press(intro, "Next"));
        assertEquals("Location", press(intro, "Next"));
        // The third Next stays on the location slide and requests fine location instead, which the
        // next lines check.
        assertEquals("Location", press(intro, "Next"));
        ShadowActivity.PermissionsRequest asked = shadowOf(intro).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // new int[3] holds three zeros, and zero is PERMISSION_GRANTED, so the result counts as
        // granted and the intro moves on to the notification slide.
        intro.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notification", title(intro));
        assertEquals("Privacy", press(intro, "Next"));
        press(intro, "Done");
        // This stored flag is what the ad test sets directly to skip the intro.
        assertTrue(AppPreferences.getBoolean(app, AppPreferences.tutorialDoneKey));
        assertEquals("from_tutorial", shadowOf(intro).getNextStartedActivity().getAction());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void gpsSlideHoldsNextOnceWhileLocationIsOff() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // With this package installed, a single Next goes from the first slide straight to
        // Location; the first test passes a Google Play services slide on the way.
        shadowOf(app.getPackageManager()).installPackage(gms);
        setGps(false);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Location", press(intro, "Next"));
        // The first Next on the location slide with GPS off stays there and shows the toast
        // checked below.
        assertEquals("Location", press(intro, "Next"));
        assertEquals("Check GPS settings before proceeding", ShadowToast.getTextOfLatestToast());
        press(intro, "Check location settings");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(intro).getNextStartedActivity().getAction());
        setGps(true);
        // Once GPS is on, Next reaches the permission request instead of the toast.
        press(intro, "Next");
        assertNotNull(shadowOf(intro).getLastRequestedPermission());
    }

    @Test
    public void laterLaunchesOpenMainActivityAfterAnAdEveryFourthTime() {
        // With the tutorial marked done, every launch goes straight to MainActivity.
        AppPreferences.putBoolean(app, AppPreferences.tutorialDoneKey, true);
        String ads = "";
        Intent main = null;
        // Each launch appends "A" when the ads view is shown and "-" otherwise. The ad appears on
        // launch index 3; index 7 would be the next fourth launch, but a licence is owned just
        // before it.
        for (int i = 0; i < 8; i++) {
            if (i == 7) {
                // The licence is recorded through a MainActivity built only for this purpose,
                // before the eighth splash starts.
                TestSupport.ownLicence(Robolectric.buildActivity(MainActivity.class).setup().get());
            }
            SplashActivity splash = launch();
            ads += splash.findViewById(R.id.ads).isShown() ? "A" : "-";
            main = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        }
        assertEquals("---A----", ads);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The last intent from the splash opens MainActivity on the parking fragment.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof ParkingFragment);
    }

    @Test
    public void faqListsQuestionsWithAnswers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_faq);
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The list is the first child inside the faqList container, not the container itself.
        ListView list = (ListView) ((ViewGroup) faq.findViewById(R.id.faqList)).getChildAt(0);
        assertEquals(4, list.getAdapter().getCount());
        // Position 1 is the adjust question; a null convertView makes the adapter inflate a fresh
        // row.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(app.getText(R.string.faq_adjust_title), ((TextView) row.findViewById(R.id.faqTitle)).getText());
        assertEquals(app.getText(R.string.faq_adjust_description), ((TextView) row.findViewById(R.id.faqDescription)).getText());
    }
}
