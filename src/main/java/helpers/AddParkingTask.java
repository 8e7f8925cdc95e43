/*
 * Sends one parking spot to the server's add_parking.php as a GET query built from the spot, user
 * id and timestamp given at construction, then parses the JSON reply into ParkingResponse with
 * Gson. doInBackground returns the reply's parking list only when its status is "ok". A zero user
 * id, a non-ok status, or any failure while requesting or parsing gives null. buildQuery and
 * openRequest are static, package-private helpers that form the same kind of GET request.
 */
package helpers;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import objects.ParkingSpot;

public class AddParkingTask extends AsyncTask<Void, Void, List<ParkingSpot>> {
    private ParkingSpot spot;
    private int userId;
    private long timestamp;

    public AddParkingTask(ParkingSpot spot, int userId, long timestamp) {
        this.spot = spot;
        this.userId = userId;
        this.timestamp = timestamp;
    }

    public class ParkingResponse {
        @SerializedName("status")
        public String status;

        @SerializedName("parking")
        public List<ParkingSpot> parking;
    }

    @Override
    @SafeVarargs
    protected final List<ParkingSpot> doInBackground(Void... maps) {
        // With a zero user id, no request is made and the result is null.
        if (userId == 0)
            return null;
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", String.valueOf(userId));
        map.put("latitude", spot.getLatitude());
        map.put("longitude", spot.getLongitude());
        map.put("timestamp", String.valueOf(timestamp));
        // The quality is sent as its enum position, so GOOD goes out as 0 and NO_POSITION as 3.
        map.put("goodness", String.valueOf(spot.getQuality().ordinal()));
        map.put("address_city", spot.getAddressCity());
        map.put("parked_at", String.valueOf(spot.getParkedAt()));
        map.put("address_street", spot.getAddressStreet());
        map.put("address_civ", spot.getAddressCiv());
        map.put("accuracy", String.valueOf(spot.getAccuracy()));
        map.put("is_app", "1");
        try {
            // Null values in the map, such as a missing city, are dropped by buildQuery instead of
            // being sent empty.
            URL url = new URL(AppPreferences.getServerUrl() + "add_parking.php?" + buildQuery(map));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            // Reading the response code sends the request. getInputStream then throws an
            // IOException for error statuses, and the catch turns that into null.
            conn.getResponseCode();
            InputStream data = conn.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(data));
            StringBuilder sb = new StringBuilder();
            String row;
            while ((row = reader.readLine()) != null) {
                sb.append(row).append('\r');
            }
            reader.close();
            // Lines are joined with '\r' and only the trailing run is stripped, so a two-line body
            // "a" and "b" becomes "a\rb".
            String line = sb.toString().replaceAll("\\r+$", "");
            Gson gson = new Gson();
            ParkingResponse response = gson.fromJson(line, ParkingResponse.class);
            // A null status, or a body Gson cannot turn into a response, throws here or above and
            // ends in the catch, so the result is null.
            if (response.status.equals("ok"))
                return response.parking;
            else
                return null;
        } catch (Exception | AssertionError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encodes every non-null entry as key=value, joined by '&' and UTF-8 form encoded: user_id 5
     * and address_street "Via Roma" give user_id=5&address_street=Via+Roma. The order follows
     * HashMap iteration, so it need not match insertion order.
     */
    static String buildQuery(HashMap<String, String> map) throws UnsupportedEncodingException {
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

    /**
     * The request of AccountAuthTask and AnalyticsTask to the account server, set up like the one
     * above: a GET of the endpoint with the map as its query, already sent (the response code has
     * been read).
     */
    static HttpURLConnection openRequest(String endpoint, HashMap<String, String> map) throws IOException {
        URL url = new URL(AppPreferences.getServerUrl() + endpoint + "?" + buildQuery(map));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(3000);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.getResponseCode();
        return conn;
    }

    @Override
    protected void onPostExecute(List<ParkingSpot> results) {
    }

}
