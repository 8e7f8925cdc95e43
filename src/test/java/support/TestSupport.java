package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.fillobotto.parkback.R;

import org.json.JSONException;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import activities.MainActivity;
import helpers.ParkingDatabase;

/**
 * Shared test helpers.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Robolectric gives every test a new application; the database singleton would keep the last one.
     */
    public static void resetDatabase() {
        try {
            Field instance = ParkingDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The user owns the premium purchase: the store holds it, and the purchase dialog, opened from
     * the menu, restores it as the app does.
     */
    public static void ownLicence(MainActivity main) {
        try {
            BillingClient.holdPurchases(main, new Purchase("{\"orderId\":\"GPA.1\"}", "sig"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        shadowOf(main).clickMenuItem(R.id.menu_buy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * ManualAddActivity's save button: the last view beside its map.
     */
    public static void pressSave(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.mapView).getParent();
        root.getChildAt(root.getChildCount() - 1).performClick();
    }

    /**
     * Lets the AsyncTasks already queued run to their onPostExecute: a task queued after them must
     * finish.
     */
    public static void finishQueuedTasks() {
        AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        idleUntil(() -> last.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * Runs the main looper until the condition holds, giving AsyncTasks and loaders time on their
     * own threads; fails after ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
