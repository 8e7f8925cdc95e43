/*
 * Tests the sign-in screen against a local AccountServer on an ephemeral port. Its base URL
 * reaches the app through the "server.url" system property. setUp seeds one account and two
 * parkings with plain HTTP GETs, so that account has user id 1 on the server. A sign-in is
 * simulated by returning a GoogleSignInAccount as the activity result for the intent that the
 * sign-in button started.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;

import com.fillobotto.parkback.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import activities.MainActivity;
import helpers.AccountAuthTask;
import helpers.AppPreferences;
import helpers.ParkingDatabase;
import helpers.SyncAccountTask;
import server.AccountServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SignInFragmentTest {
    private AccountServer server;
    private MainActivity activity;
    private int authCalls;
    /**
     * Counts every auth callback, so the last test can prove a refused request never reports
     * success.
     */
    private final AccountAuthTask.AccountAuthListener listener = (id, token) -> authCalls++;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        server = new AccountServer(0);
        server.start();
        System.setProperty("server.url", server.getBaseUrl());
        // Ann's account and two parkings, sent by an earlier phone
        for (String q : new String[]{"auth_account.php?email=ann%40x.org",
                "add_parking.php?user_id=1&latitude=45.07&parked_at=1700000000123",
                "add_parking.php?user_id=1&latitude=45.08&parked_at=1700000900456"}) {
            // Opening the stream sends the GET; the response body is discarded.
            new URL(server.getBaseUrl() + q).openStream().close();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property keeps one test's server from being used by
        // the next.
        server.stop();
        System.clearProperty("server.url");
    }

    private SignInFragment openSignIn() {
        shadowOf(activity).clickMenuItem(R.id.menu_sign_in);
        shadowOf(Looper.getMainLooper()).idle();
        return (SignInFragment) activity.getFragmentManager().findFragmentByTag("sign_in");
    }

    /**
     * The privacy box is set before the click; with it unchecked, no activity starts and null is
     * returned.
     */
    private Intent clickSignIn(SignInFragment fragment, boolean accept) {
        ((CheckBox) fragment.getView().findViewById(R.id.privacyCheck)).setChecked(accept);
        fragment.getView().findViewById(R.id.signInButton).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void signIn(GoogleSignInAccount account) {
        // RESULT_OK is delivered with the given account as the extra; a null account makes the
        // sign-in fail.
        shadowOf(activity).receiveResult(clickSignIn(openSignIn(), true), Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
    }

    private void awaitParkingScreen() {
        // A successful sign-in and sync ends on the parking screen, so the test waits for its tag.
        TestSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("parking") != null);
    }

    private long localParkings() {
        return DatabaseUtils.queryNumEntries(ParkingDatabase.getInstance(activity).getReadableDatabase(), "parking");
    }

    @Test
    public void signInSavesTheUserAndSyncsItsParkingsOnce() {
        assertNull(clickSignIn(openSignIn(), false));
        // a second sync (as after a reinstall) adds no duplicates
        for (int pass = 0; pass < 2; pass++) {
            signIn(new GoogleSignInAccount("t", "ann@x.org", "Ann"));
            awaitParkingScreen();
            assertEquals(1, AppPreferences.getUserId(activity));
            assertEquals(2L, localParkings());
        }
    }

    @Test
    public void cancelledSignInShowsTheErrorAndAllowsARetry() {
        signIn(null);
        // The null account gives this error toast, and the sign-in fragment stays, so the button
        // starts a new sign-in.
        assertEquals("Could not sign up an account (error 12501)", ShadowToast.getTextOfLatestToast());
        assertNotNull(clickSignIn((SignInFragment) activity.getFragmentManager().findFragmentByTag("sign_in"), true));
    }

    @Test
    public void leavingTheScreenBeforeTheRepliesKeepsTheNewOne() {
        signIn(new GoogleSignInAccount("t", "ann@x.org", "Ann"));
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        TestSupport.finishQueuedTasks();
        // the sync waits for the database while the user leaves
        SQLiteDatabase db = ParkingDatabase.getInstance(activity).getWritableDatabase();
        // Holding an open transaction blocks the sync's database writes until endTransaction,
        // while the settings screen is opened.
        db.beginTransaction();
        signIn(new GoogleSignInAccount("t", "ann@x.org", "Ann"));
        TestSupport.idleUntil(() -> AppPreferences.getUserId(activity) == 1);
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        shadowOf(Looper.getMainLooper()).idle();
        db.endTransaction();
        TestSupport.finishQueuedTasks();
        // The settings screen opened during the wait is still there after the delayed sync
        // completes.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("settings"));
    }

    @Test
    public void refusedRequestsSaveNothing() throws Exception {
        // get() blocks until the task ends; with an empty email the listener is never called.
        new AccountAuthTask(listener, "t", "", "N").execute().get();
        // The bad token still ends on the parking screen, but no parkings are stored.
        new SyncAccountTask(openSignIn(), 1, "bad").execute();
        awaitParkingScreen();
        assertEquals(0, authCalls);
        assertEquals(0L, localParkings());
    }
}
