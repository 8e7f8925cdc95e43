/*
 * The tests check how results are handed across callback boundaries. MediaBrowserCompatApi23 turns
 * a plain ItemCallback into a platform MediaBrowser.ItemCallback that passes items on as a Parcel.
 * The app's ResultReceiver delivers a result directly, on a given Handler's thread, or through a
 * binder after being parcelled. Every delivery appends to the shared got list as code, then the
 * bundle's "k" value, then a space and the delivering thread's name, so the assertions check both
 * the content and the thread.
 */
package android.support.v4.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.media.MediaDescription;
import android.media.browse.MediaBrowser;
import android.os.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import app.result.callback.ResultCallback;
import app.result.callback.ResultReceiver;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallbacksTest {
    /**
     * Synchronized because a receiver with a worker-thread handler appends from that thread.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<>());
    /**
     * A leading space plus the name of the thread that builds the test instance; a delivery on
     * that same thread records code + main.
     */
    private final String main = " " + Thread.currentThread().getName();

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
    }

    private ResultReceiver receiver(Handler handler) {
        return new ResultReceiver(handler) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                // For example, code 2 with bundle value "b" on thread "worker" gives "2b worker";
                // a null bundle adds nothing after the code.
                got.add(code + (data == null ? "" : data.getString("k")) + " " + Thread.currentThread().getName());
            }
        };
    }

    private static Bundle bundle(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("k", value);
        return bundle;
    }

    @Test
    public void itemCallbackHandsOnAParcelOrTheFailedId() {
        MediaBrowser.ItemCallback callback = (MediaBrowser.ItemCallback) MediaBrowserCompatApi23.createItemCallback(
                new MediaBrowserCompatApi23.ItemCallback() {
            @Override
            public void onItemLoaded(Parcel parcel) {
                if (parcel != null) {
                    // Rewinding to 0 makes CREATOR read from the start of the parcel wherever the
                    // writer left the position.
                    parcel.setDataPosition(0);
                }
                got.add(parcel == null ? null : MediaBrowser.MediaItem.CREATOR.createFromParcel(parcel).getMediaId());
            }

            @Override
            public void onError(String itemId) {
                got.add("error " + itemId);
            }
        });
        MediaDescription song = new MediaDescription.Builder().setMediaId("song").build();
        callback.onItemLoaded(new MediaBrowser.MediaItem(song, MediaBrowser.MediaItem.FLAG_PLAYABLE));
        // A null item reaches onItemLoaded as a null parcel and is recorded as a null entry.
        callback.onItemLoaded(null);
        // getItem on a browser that is not connected fails.
        Context app = RuntimeEnvironment.getApplication();
        MediaBrowserCompatApi23.getItem(new MediaBrowser(app, new ComponentName(app, "x"), new MediaBrowser.ConnectionCallback(), null), "gone", callback);
        // Idling runs anything posted to the main looper, including a posted error, before the
        // list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("song", null, "error gone"), got);
    }

    @Test
    public void localReceiverDeliversDirectlyOrOnItsHandler() {
        // With no handler, the result is delivered on the calling thread before send returns.
        receiver(null).send(1, null);
        HandlerThread thread = new HandlerThread("worker");
        thread.start();
        receiver(new Handler(thread.getLooper())).send(2, bundle("b"));
        // The message waits on the worker looper until this idle runs it; the thread is quit only
        // afterwards.
        shadowOf(thread.getLooper()).idle();
        thread.quit();
        assertEquals(Arrays.asList("1" + main, "2b worker"), got);
    }

    @Test
    public void parcelledReceiverForwardsThroughTheBinder() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        // The receiver writes itself into the parcel; the copy read back from it still reaches the
        // original's onReceiveResult, recorded as "3c" on the main thread.
        receiver(null).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResultReceiver.CREATOR.createFromParcel(parcel).send(3, bundle("c"));
        parcel.setDataPosition(0);
        // Reading from position 0 again yields the binder that writeToParcel stored.
        IBinder original = parcel.readStrongBinder();
        // A proxy, as another process would hold: no local interface.
        ResultCallback remote = ResultCallback.ResultCallbackStub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Every transaction is forwarded unchanged to the original receiver's binder, so
                // the arguments cross in parcels as they would between processes.
                return original.transact(code, data, reply, flags);
            }
        });
        remote.onReceiveResult(4, bundle("d"));
        remote.onReceiveResult(5, null);
        // All three results run on the test thread because the original receiver has no handler;
        // the null bundle gives just "5".
        assertEquals(Arrays.asList("3c" + main, "4d" + main, "5" + main), got);
    }
}
