/*
 * Shows the purchase dialog and owns the BillingClient shared with BillingSetupListener and
 * BuyClickListener. Creating the dialog builds the client and starts its connection; the setup
 * listener then restores earlier purchases, and the buy button launches the flow.
 * onPurchasesUpdated stores the result, ends the connection and dismisses the dialog. Purchases
 * are stored as Base64 of UTF-16 JSON under map_api_key, the same form BillingSetupListener
 * writes.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.fillobotto.parkback.R;

import helpers.ParkingDatabase;
import java.nio.charset.Charset;
import java.util.List;

public class PurchaseDialogFragment extends DialogFragment implements PurchasesUpdatedListener {

    /**
     * Null until onCreateDialog; the two listeners read it through this package-private field.
     */
    BillingClient billingClient;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // This fragment is the purchases listener, so results of the billing flow come back to
        // onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(getActivity()).setListener(this).build();

        this.billingClient.startConnection(new BillingSetupListener(this));


        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View purchaseView = inflater.inflate(R.layout.purchase_layout, null);
        purchaseView.findViewById(R.id.buyButton).setOnClickListener(new BuyClickListener(this));
        builder.setView(purchaseView);

        Dialog dialog = builder.create();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        // Copies the current window attributes so only width and height change: full width, with
        // height fitting the content.
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        return dialog;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {

        if (this.billingClient != null) {
            // Ended on every update, so BuyClickListener's isReady check fails until the dialog is
            // created again.
            this.billingClient.endConnection();
        }

        // A null list dismisses the dialog without the success toast.
        if (purchases == null) {
            this.dismiss();
            return;
        }

        for (Purchase purchase : purchases) {

            // A non-empty order id must start with "GPA." to be stored, while a null or empty id
            // is stored too; for example "GPA.1234" is kept and "ABC-1" skipped.
            if (purchase.getOrderId() != null && !purchase.getOrderId().isEmpty() && !purchase.getOrderId().startsWith("GPA.")) {
                continue;
            }

            ParkingDatabase.getInstance(this.getContext()).putSetting("map_api_key", Base64.encodeToString(purchase.getOriginalJson().getBytes(Charset.forName("UTF-16")), 0));

        }

        // The toast appears even when every purchase was skipped; it is held back only when the
        // activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), R.string.alert_purchase_ok, Toast.LENGTH_LONG).show();
        }

        this.dismiss();
    }
}
