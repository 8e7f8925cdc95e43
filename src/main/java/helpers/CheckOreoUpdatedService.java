/*
 * A JobService that runs one to two hours after it is scheduled. It starts
 * ActivityRecognitionService with the boot action when the installed version name differs from the
 * stored one, or when auto detection is on but ParkingUtils reports the service as not scheduled.
 * After each run it schedules itself again, so the check repeats for as long as jobs run.
 */
package helpers;

import objects.ParkingUtils;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.O)
public class CheckOreoUpdatedService extends JobService {

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void scheduleUpdateCheck(Context context) {
        ComponentName componentName = new ComponentName(context, CheckOreoUpdatedService.class);
        // A fixed job ID of 0 means each call replaces the pending job instead of adding another
        // one.
        JobInfo.Builder builder = new JobInfo.Builder(0, componentName);
        // Runs no sooner than one hour and no later than two hours after scheduling.
        builder.setMinimumLatency(3600000);
        builder.setOverrideDeadline(7200000);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresDeviceIdle(false);
        builder.setRequiresCharging(false);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }


    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            PackageInfo currentPInfo=getPackageManager().getPackageInfo(getPackageName(),0);
            if(!currentPInfo.versionName.equals(AppPreferences.getLatestVersion(this))||(!ParkingUtils.isServiceScheduled(this)&& AppPreferences.isAutoDetectionEnabled(this))) {
                Intent intent = new Intent(getApplicationContext(), ActivityRecognitionService.class);
                intent.setAction(ActivityRecognitionService.ACTION_START_BOOT);
                getApplication().startForegroundService(intent);
                // The version is stored only after the start request, so a version change triggers
                // exactly one restart.
                AppPreferences.setLatestVersion(this,currentPInfo.versionName);
            }
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        // Reschedules even after NameNotFoundException, keeping the chain alive. Returning false
        // marks the work as finished in this call.
        scheduleUpdateCheck(getApplicationContext());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to retry the job if it is stopped early.
        return true;
    }


}
