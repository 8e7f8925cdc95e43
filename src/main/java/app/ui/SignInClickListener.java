/*
 * Starts Google sign-in from the sign-in button once the privacy checkbox is ticked. It starts it
 * only once, until SignInFragment clears privacyAccepted after a failed sign-in.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.fillobotto.parkback.R;

class SignInClickListener implements View.OnClickListener {

    /**
     * The fragment's root view, used to find the checkbox.
     */
    final View view;
    final SignInFragment fragment;

    SignInClickListener(SignInFragment f, View v) {
        this.fragment = f;
        this.view = v;
    }

    @Override
    public void onClick(View v) {

        if (this.fragment.privacyAccepted) return;

        CheckBox agree = (CheckBox) this.view.findViewById(R.id.privacyCheck);

        if (!agree.isChecked()) return;

        // Set before launching so repeated taps do not start a second sign-in.
        this.fragment.privacyAccepted = true;

        Intent signInIntent = this.fragment.signInClient.getSignInIntent();

        // Request code 1 is the one onActivityResult checks.
        this.fragment.startActivityForResult(signInIntent, 1);

    }

}
