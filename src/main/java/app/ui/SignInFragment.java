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

import com.fillobotto.parkback.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import helpers.AccountAuthTask;
import helpers.AppPreferences;
import helpers.SyncAccountTask;

public class SignInFragment extends b.n.a.h implements AccountAuthTask.AccountAuthListener, SyncAccountTask.SyncListener {

    GoogleSignInClient signInClient;

    boolean privacyAccepted = false;

    @Override
    public void onAuthError(int code, String message) {
        AppPreferences.saveUser(this.getActivity(), code, message);
        new SyncAccountTask(this, code, message).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            c.d.b.a.m.l<GoogleSignInAccount> task = GoogleSignIn.a(data);
            this.handleSignInResult(task);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sign, container, false);

        ((CheckBox) v.findViewById(R.id.privacyCheck)).setText(Html.fromHtml("I have read and accept the <a href='https://policy.example/parkback/privacy.txt'>Privacy Policy and Terms Of Service</a>."));
        ((CheckBox) v.findViewById(R.id.privacyCheck)).setMovementMethod(LinkMovementMethod.getInstance());

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.f)
                .b().a("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").a();

        this.signInClient = GoogleSignIn.a(this.getActivity(), gso);

        v.findViewById(R.id.signInButton).setOnClickListener(new SignInClickListener(this, v));

        return v;
    }

    @Override
    public void onDestroy() {
        this.signInClient = null;
        super.onDestroy();
    }

    @Override
    public void onResult(int numberOfChanges, String warnings) {
        ((MainActivity) this.getActivity()).b();
        ((MainActivity) this.getActivity()).a(new ParkingFragment(), "parking");
    }

    private void handleSignInResult(c.d.b.a.m.l<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.a(ApiException.class);
            new AccountAuthTask(this, account.z(), account.m(), account.A()).execute();
        } catch (ApiException e) {
            this.privacyAccepted = false;
            Toast.makeText(this.getActivity(), "Could not sign up an account (error " + e.a() + ")", Toast.LENGTH_LONG).show();
        }
    }
}
