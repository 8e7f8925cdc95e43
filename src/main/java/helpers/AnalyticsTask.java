package helpers;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Sends one analytics record to the server. The reply is not read beyond its status code.
 */
class AnalyticsTask extends AsyncTask<Void, Void, Void> {
    private HashMap<String, String> data;

    AnalyticsTask(HashMap<String, String> data) {
        this.data = data;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            URL url = new URL(AppPreferences.getServerUrl() + "analytics.php?" + AddParkingTask.buildQuery(data));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
