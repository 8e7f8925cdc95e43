/*
 * Dialog button handler that cancels the dialog whose button was clicked.
 */
package objects;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener() {
    }

    @Override
    public void onClick(DialogInterface v, int buttonId) {
        v.cancel();
    }
}
