/*
 * Signs a Google account in with the server in the background. doInBackground posts the ID token,
 * email and display name, then parses the JSON reply into an AuthResponse. onPostExecute runs on
 * the main thread and gives the user id and token to the listener only when the status is "ok".
 * Every failure, whether in the network, the parse or the status, ends in a warning log and no
 * callback.
 */
package helpers;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Signs the Google account in with the server. On an "ok" reply the listener gets the user id and
 * token through onSignedIn; any failure is only logged.
 */
public class AccountAuthTask extends AsyncTask<Void, Void, AccountAuthTask.AuthResponse> {
    /**
     * Held weakly, so a pending task does not keep the listener alive.
     */
    private WeakReference<AccountAuthListener> listenerRef;
    private String idToken;
    private String email;
    private String displayName;

    public AccountAuthTask(AccountAuthListener listener, String idToken, String email, String displayName) {
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        listenerRef = new WeakReference<>(listener);
    }

    public interface AccountAuthListener {
        void onSignedIn(int userId, String token);
    }

    /**
     * Gson fills this reply from the JSON keys status, user_id and token; if user_id is missing,
     * userId stays 0.
     */
    public static class AuthResponse {
        @SerializedName("status")
        public String status;

        @SerializedName("user_id")
        public int userId;

        @SerializedName("token")
        public String token;
    }

    @Override
    protected AuthResponse doInBackground(Void... params) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id_token", idToken);
        map.put("email", email);
        map.put("name", displayName);
        try {
            InputStream data = AddParkingTask.openRequest("auth_account.php", map).getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(data));
            StringBuilder sb = new StringBuilder();
            String row;
            while ((row = reader.readLine()) != null) {
                // Each line ends in '\r', which JSON counts as whitespace, so joining the lines
                // this way does not change the parse.
                sb.append(row).append('\r');
            }
            reader.close();
            // Any exception, malformed JSON included, is caught below and becomes a null result,
            // which onPostExecute treats as a failure.
            return new Gson().fromJson(sb.toString(), AuthResponse.class);
        } catch (Exception e) {
            Log.w("ParkBack", "AccountAuthTask: request failed", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(AuthResponse response) {
        AccountAuthListener listener = listenerRef.get();
        // If the listener was collected while the request ran, that also counts as a failure.
        if (response != null && "ok".equals(response.status) && listener != null) {
            listener.onSignedIn(response.userId, response.token);
        } else {
            Log.w("ParkBack", "AccountAuthTask: sign-in failed");
        }
        // Clearing drops the reference once the single result has been handled.
        listenerRef.clear();
    }
}
