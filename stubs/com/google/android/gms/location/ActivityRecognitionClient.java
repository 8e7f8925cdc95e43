// Stand-in for com.google.android.gms.location.ActivityRecognitionClient: records the PendingIntents registered for activity updates.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class ActivityRecognitionClient {

    // The device service that would fire these with detections is not present here.
    private static final Set<PendingIntent> REGISTERED = new HashSet<PendingIntent>();

    ActivityRecognitionClient(Context context) {
    }

    public Task<Void> requestActivityUpdates(long detectionIntervalMillis,
            PendingIntent callbackIntent) {
        synchronized (REGISTERED) {
            REGISTERED.add(callbackIntent);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        synchronized (REGISTERED) {
            REGISTERED.remove(callbackIntent);
        }
        return Tasks.forResult(null);
    }
}
