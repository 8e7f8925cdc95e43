/*
 * At application start, restores the parking database backup, then creates the recognition
 * service's notification channels on Android 8.0 and later, where channels exist.
 */
package objects;

import android.app.Application;
import android.os.Build;

import helpers.ActivityRecognitionService;
import helpers.ParkingDatabase;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ParkingDatabase.restoreBackup(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ActivityRecognitionService.createNotificationChannels(this);
        }
    }
}
