/*
 * Robolectric tests for MainActivity on a reset database. One test works through the options menu
 * and the work done at start and at stop. The other sends each supported Intent action and checks
 * what it does. idle runs pending main-looper work, which fragment commits and shown dialogs need
 * before they can be seen.
 */
package activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;

import com.fillobotto.parkback.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.ui.HistoryFragment;
import app.ui.ParkingFragment;
import app.ui.PlacesFragment;
import app.ui.SettingsFragment;
import app.ui.SignInFragment;
import helpers.AppPreferences;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent intent(String action) {
        return new Intent(app, MainActivity.class).setAction(action);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuOpensEachScreenAndStartIsWiredUp() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        idle();
        // Creation starts the recognition service with the boot-start action, so auto detection is
        // on by default here, and it leaves exactly one pending job.
        assertEquals("start_boot", shadowOf(app).getNextStartedService().getAction());
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        Menu menu = shadowOf(a).getOptionsMenu();
        // With no user saved and no license, both sign-in and buy are shown.
        assertTrue(menu.findItem(R.id.menu_sign_in).isVisible() && menu.findItem(R.id.menu_buy).isVisible());
        // The items pair by index with the fragment class each must leave in the container;
        // parking comes last, so the screen ends where it began.
        int[] items = {R.id.menu_history, R.id.menu_places, R.id.menu_settings, R.id.menu_sign_in, R.id.menu_parking};
        Class<?>[] screens = {HistoryFragment.class, PlacesFragment.class, SettingsFragment.class,
                SignInFragment.class, ParkingFragment.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(a).clickMenuItem(items[i]);
            idle();
            assertTrue(screens[i].isInstance(a.getFragmentManager().findFragmentById(R.id.container)));
        }
        shadowOf(a).clickMenuItem(R.id.menu_buy);
        idle();
        assertNotNull(a.getFragmentManager().findFragmentByTag("purchase"));
        shadowOf(a).clickMenuItem(R.id.menu_faq);
        // startActivity is recorded at once, so the next started activity can be read without
        // idling.
        assertEquals(FaqActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        AppPreferences.saveUser(a, 7, "token");
        TestSupport.ownLicence(a);
        // Saving user 7 and owning a license must hide both items once the menu is prepared again.
        a.invalidateOptionsMenu();
        idle();
        menu = shadowOf(a).getOptionsMenu();
        assertFalse(menu.findItem(R.id.menu_sign_in).isVisible() || menu.findItem(R.id.menu_buy).isVisible());

        c.pause().stop();
        // Stopping through the controller runs onStop's backup, which must leave the database copy
        // in external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ParkBack/ParkTest.db").exists());
    }

    @Test
    public void eachIntentActionDoesItsPart() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent("from_tutorial")).setup();
        MainActivity a = c.get();
        idle();
        assertEquals(a.getString(R.string.alert_autopark_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // a screen turn does not repeat the starting action
        ShadowAlertDialog.reset();
        // Recreation passes saved state, so onCreate skips handleAction and the dialog does not
        // come back.
        a = c.recreate().get();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        c.newIntent(intent("out_of_quota"));
        idle();
        assertNotNull(a.getFragmentManager().findFragmentByTag("purchase"));
        c.newIntent(intent("navigate_to"));
        // The reset database holds no parking, so navigate_to returns without starting anything.
        assertNull(shadowOf(a).getNextStartedActivity());
        c.newIntent(intent("gps_permission"));
        // The recorded permission request lists fine location first.
        assertEquals("android.permission.ACCESS_FINE_LOCATION",
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }
}
