/*
 * Receives local status broadcasts for a RecognitionStatusBroadcaster and passes the status (0 if
 * absent) and the code string to the owner's listener. It does nothing once unregister has cleared
 * that listener. The extra keys here are literals and must match the ones sendStatus writes.
 */
package helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StatusReceiver extends BroadcastReceiver {

    final RecognitionStatusBroadcaster owner;

    StatusReceiver(RecognitionStatusBroadcaster owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        if (owner.listener != null)
            owner.listener.onStatusChanged(intent.getIntExtra("status", 0),
                    intent.getStringExtra("code"));
    }
}
