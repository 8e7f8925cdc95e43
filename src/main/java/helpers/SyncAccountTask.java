/*
 * Asks the server's sync_account.php, in the background, for the parkings stored for a user id and
 * token. When the reply status is "ok", each returned spot is saved into the local
 * ParkingDatabase. The listener is held weakly and also supplies the Context, so it must be a
 * Fragment. On the main thread, onPostExecute hands the result and the token to it once, then
 * drops the reference.
 */
package helpers;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import objects.DateTypeAdapter;
import objects.ParkingSpot;

public class SyncAccountTask extends AsyncTask<Void, Void, Integer> {
    /**
     * The weak reference lets the hosting fragment be collected while the request runs, and
     * onPostExecute checks for that.
     */
    private WeakReference<SyncListener> listenerRef;
    private int userId;
    private String token;

    public SyncAccountTask(SyncListener listener, int userId, String token) {
        this.userId = userId;
        this.token = token;
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listenerRef.get() != null && result != null) {
            listenerRef.get().onResult(result, token);
        }
        // After this the task holds no listener, so it reports only once.
        listenerRef.clear();
        listenerRef = null;
    }

    // Define a listener interface
    public interface SyncListener {
        void onResult(int result, String token);
    }

    public class SyncResponse {
        @SerializedName("status")
        public String status;

        @SerializedName("parking")
        public List<ParkingSpot> parking;
    }

    @Override
    @SafeVarargs
    protected final Integer doInBackground(Void... maps) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", String.valueOf(userId));
        // buildQuery skips a null token, so only user_id is sent in that case.
        map.put("token", token);
        try {
            URL url = new URL(AppPreferences.getServerUrl() + "sync_account.php?" + buildQuery(map));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.getResponseCode();

            InputStream data = conn.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(data));
            StringBuilder sb = new StringBuilder();
            String row;
            while ((row = reader.readLine()) != null) {
                sb.append(row).append('\r');
            }
            reader.close();
            String line = sb.toString().replaceAll("\\r+$", "");
            // The Date adapter lets parked_at_dt fill ParkingSpot's Date field.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
            SyncResponse response = gson.fromJson(line, SyncResponse.class);
            if (response.status.equals("ok")) {
                // A missing parking list, a non-Fragment listener or a collected listener throws
                // here and is caught below. Any spots already saved stay saved.
                for (ParkingSpot p : response.parking) {
                    // the listener is the hosting fragment, which provides the context
                    ParkingDatabase database = ParkingDatabase.getInstance(((Fragment) listenerRef.get()).getContext());
                    database.saveParking(((Fragment) listenerRef.get()).getContext(), p);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is 0 on every path, failures included, so the listener receives 0 whenever it
        // still exists.
        return 0;
    }

    /**
     * Same encoding as AddParkingTask.buildQuery: null values are skipped, and the rest are UTF-8
     * form encoded and joined by '&'.
     */
    private String buildQuery(HashMap<String, String> map) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() == null)
                continue;
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

}
