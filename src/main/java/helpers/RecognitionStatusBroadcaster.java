/*
 * A status channel within the app, built on LocalBroadcastManager. Code in the package calls the
 * static sendStatus or sendStatusWithCode to broadcast an int status and an optional code string
 * under one action. Each instance registers a StatusReceiver when it is built, which passes these
 * on to its RecognitionStatusListener. Owners call unregister to stop delivery; it also clears the
 * listener, which StatusReceiver checks before each call.
 */
package helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RecognitionStatusBroadcaster {

    private static final String statusUpdateAction = "RecognitionStatusUpdate";
    private static final String statusExtraKey = "status";
    private static final String codeExtraKey = "code";

    public static final int statusOne = 1;
    public static final int statusTwo = 2;
    public static final int statusThree = 3;
    public static final int statusFour = 4;
    public static final int statusFive = 5;
    public static final int statusSix = 6;

    /**
     * One receiver per instance, registered by the constructor, so every live instance gets each
     * status.
     */
    private BroadcastReceiver statusReceiver = new StatusReceiver(this);

    RecognitionStatusListener listener;

    public RecognitionStatusBroadcaster(Context context, RecognitionStatusListener listener) {
        this.listener = listener;
        registerReceiver(context);
    }

    private void registerReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(statusReceiver, new IntentFilter(statusUpdateAction));
    }

    /**
     * Sends no code extra, so the listener receives a null code.
     */
    static void sendStatus(Context context, int status) {
        Intent statusIntent = new Intent(statusUpdateAction);
        statusIntent.putExtra(statusExtraKey, status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
    }

    static void sendStatusWithCode(Context context, int status, String code) {
        Intent intent = new Intent(statusUpdateAction);
        intent.putExtra(statusExtraKey, status);
        intent.putExtra(codeExtraKey, code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(statusReceiver);
        // Once cleared, any broadcast that still reaches StatusReceiver is dropped by its null
        // check.
        listener = null;
    }

    public interface RecognitionStatusListener {
        /**
         * Codes are present only for sendStatusWithCode and null otherwise.
         */
        void onStatusChanged(int status, String code);
    }
}
