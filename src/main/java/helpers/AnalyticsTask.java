package helpers;

import android.os.AsyncTask;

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
            AddParkingTask.openRequest("analytics.php", data).disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
