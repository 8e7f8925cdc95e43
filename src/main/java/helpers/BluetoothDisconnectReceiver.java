/*
 * Shows a short toast when it gets a Bluetooth ACL disconnect, or an adapter state of
 * disconnecting or disconnected. It then logs the state extra and saves the current time in
 * ParkingDatabase settings under "last_bluetooth_disconnection".
 */
package helpers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class BluetoothDisconnectReceiver extends BroadcastReceiver {

    final ActivityRecognitionService service;

    BluetoothDisconnectReceiver(ActivityRecognitionService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Either the action or the state extra can match; the -1 default keeps an intent with
        // neither a matching action nor a state extra from passing.
        if ((intent.getAction() != null &&
                intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) ||
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) ==
                        BluetoothAdapter.STATE_DISCONNECTING ||
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) ==
                        BluetoothAdapter.STATE_DISCONNECTED) {

            Toast.makeText(context.getApplicationContext(), "Bluetooth disconnected",
                    Toast.LENGTH_SHORT).show();

            // For an ACL disconnect intent without the adapter state extra, this logs -1.
            Logger.log("Bluetooth state changed: " +
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));

            // The time is stored as a string of epoch milliseconds, so readers must parse it back
            // to a long.
            ParkingDatabase.getInstance(context).putSetting("last_bluetooth_disconnection",
                    String.valueOf(System.currentTimeMillis()));
        }
    }
}
