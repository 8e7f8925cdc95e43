/*
 * Signs the user in with Google, sets up the account, then switches to the parking screen. A tap
 * goes through SignInClickListener to the sign-in intent, and onActivityResult hands the result to
 * handleSignInResult. That method starts AccountAuthTask with the ID token, email and display
 * name. onSignedIn stores the user and starts SyncAccountTask, whose onResult refreshes the menu
 * and shows a ParkingFragment. Both callbacks check getActivity first, so a task finishing after
 * the fragment has left its activity does nothing.
 */
package app.ui;

import activities.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fillobotto.parkback.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import helpers.AccountAuthTask;
import helpers.AppPreferences;
import helpers.SyncAccountTask;

public class SignInFragment extends Fragment implements AccountAuthTask.AccountAuthListener, SyncAccountTask.SyncListener {

    /**
     * Built in onCreateView and cleared in onDestroy; SignInClickListener reads it to get the
     * intent.
     */
    GoogleSignInClient signInClient;

    /**
     * Blocks a second sign-in launch; reset only when sign-in fails.
     */
    boolean privacyAccepted = false;

    @Override
    public void onSignedIn(int userId, String token) {
        if (this.getActivity() == null)
            return;
        AppPreferences.saveUser(this.getActivity(), userId, token);
        new SyncAccountTask(this, userId, token).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, used by SignInClickListener, is handled; other codes only reach
        // super.
        if (requestCode == 1) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            this.handleSignInResult(task);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sign, container, false);

        ((CheckBox) v.findViewById(R.id.privacyCheck)).setText(Html.fromHtml("I have read and accept the <a href='https://policy.example/parkback/privacy.txt'>Privacy Policy and Terms Of Service</a>."));
        ((CheckBox) v.findViewById(R.id.privacyCheck)).setMovementMethod(LinkMovementMethod.getInstance());

        // Requesting an ID token for the web client is what makes account.getIdToken() return a
        // token for AccountAuthTask.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").build();

        this.signInClient = GoogleSignIn.getClient(this.getActivity(), gso);

        v.findViewById(R.id.signInButton).setOnClickListener(new SignInClickListener(this, v));

        return v;
    }

    @Override
    public void onDestroy() {
        this.signInClient = null;
        super.onDestroy();
    }

    @Override
    public void onResult(int result, String token) {
        if (this.getActivity() == null)
            return;
        ((MainActivity) this.getActivity()).invalidateOptionsMenu();
        ((MainActivity) this.getActivity()).showFragment(new ParkingFragment(), "parking");
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException on a failed or cancelled sign-in, which the catch
            // turns into a toast showing the status code.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            new AccountAuthTask(this, account.getIdToken(), account.getEmail(), account.getDisplayName()).execute();
        } catch (ApiException e) {
            // Lets the user tap sign-in again.
            this.privacyAccepted = false;
            Toast.makeText(this.getActivity(), "Could not sign up an account (error " + e.getStatusCode() + ")", Toast.LENGTH_LONG).show();
        }
    }
}
