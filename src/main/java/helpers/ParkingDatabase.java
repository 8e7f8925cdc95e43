/*
 * Stores parking events, saved places, key/value settings, a rolling log of detected activities
 * and a history of in-vehicle or on-foot status, all in one SQLite database reached through a
 * single shared helper instance. Each detected activity is appended with insertTrackingActivity.
 * The three updateStatus methods each read that log over a different time window (20 seconds, 30
 * seconds, 20 minutes) and append a status row only when the computed state differs from the
 * latest one or none exists. getCurrentStatus reads back that latest row, and isWalking and
 * isWalkingOutsidePlace build on it. backupDatabase and restoreBackup copy the database file to
 * and from a folder on external storage; restoring only works before the database file has been
 * created.
 */
package helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Address;
import android.location.Location;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.location.DetectedActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import objects.ActivityType;
import objects.ParkingQuality;
import objects.ParkingSpot;

/**
 * Every query method opens its database through getReadableDatabase or getWritableDatabase on
 * demand. Cursors returned by the public getters are owned by the caller and must be closed there.
 */
public class ParkingDatabase extends SQLiteOpenHelper {
    private static final String TAG = "ParkTest";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number. The switch
     * there must then gain a case for the new schema step.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "ParkTest.db";

    /**
     * Lazily created and never reset; getInstance is not synchronized, so two threads calling it
     * at once for the first time can each build a helper.
     */
    private static ParkingDatabase instance;

    private ParkingDatabase(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Wraps the application context rather than the caller's, so the shared instance does not hold
     * on to an Activity for the life of the process.
     */
    public static ParkingDatabase getInstance(final Context context) {
        if (instance == null) {
            instance = new ParkingDatabase(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Reads the stored map_api_key setting as Base64 text holding a JSON object and accepts it
     * when its orderId check passes. Returns false when there is no database file, no setting, or
     * JSON that cannot be parsed. Only JSONException is caught; any other exception from decoding
     * reaches the caller.
     */
    public static boolean hasValidLicense(final Context context) {
        // Checked before getInstance, because getSetting opens the database, and opening would
        // create an empty file that later blocks restoreBackup.
        if (ParkingDatabase.isDatabaseMissing(context)) {
            return false;
        }

        try {
            final String license = ParkingDatabase
                    .getInstance(context)
                    .getSetting("map_api_key");

            if (license == null) {
                return false;
            }

            // The decoded bytes are read as UTF-16, so the stored setting must have been encoded
            // from UTF-16 text for the JSON parse to succeed.
            final String decodedKey = new String(Base64.decode(license, Base64.DEFAULT), Charset.forName("UTF-16"));

            final JSONObject licenseJson = new JSONObject(decodedKey);

            // A missing order id is accepted, a present one must start with "GPA"
            return licenseJson.isNull("orderId") || licenseJson.getString("orderId").startsWith("GPA");
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Copies the backup file over the app's database path, but only when a backup exists and no
     * database file is present yet, so it never replaces live data. It must run before anything
     * opens the database. Otherwise SQLiteOpenHelper will already have created the file and the
     * copy is skipped. I/O errors are printed and swallowed, which can leave a partly written
     * file.
     */
    public static void restoreBackup(final Context context) {
        final File src = new File(Environment.getExternalStorageDirectory() + "/ParkBack/" + DATABASE_NAME);

        if (src.exists() && ParkingDatabase.isDatabaseMissing(context)) {
            final File dst = context.getDatabasePath(ParkingDatabase.DATABASE_NAME);

            FileChannel inChannel = null;
            FileChannel outChannel = null;

            try {
                inChannel = new FileInputStream(src).getChannel();
                outChannel = new FileOutputStream(dst).getChannel();

                // transferTo may move fewer bytes than requested in one call; the result is not
                // checked here.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                // Each channel is closed in its own try, so a failure closing the input still lets
                // the output be closed.
                if (inChannel != null) {
                    try {
                        inChannel.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }

                if (outChannel != null) {
                    try {
                        outChannel.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * True when the database file does not exist yet. This is the case on first install, and after
     * app data is cleared, before any open.
     */
    private static boolean isDatabaseMissing(final Context context) {
        return !context.getDatabasePath(ParkingDatabase.DATABASE_NAME).exists();
    }

    /**
     * The setting holds a millisecond timestamp as text. It counts as recent when it lies within
     * the last 10 seconds. A missing setting gives false. A non-numeric value makes
     * Double.parseDouble throw NumberFormatException, which is not caught here.
     */
    private boolean hadRecentBluetoothDisconnect() {
        final String lastBluetoothDisconnect = this.getSetting("last_bluetooth_disconnection");

        return lastBluetoothDisconnect != null && Double.parseDouble(lastBluetoothDisconnect) > System.currentTimeMillis() - 10000L;
    }

    /**
     * Counts status rows whose is_vehicle equals the ordinal of ActivityType.vehicle, and returns
     * true if there is at least one. The ORDER BY has no effect on a single count(*) row.
     */
    private boolean hasVehicleStatus() {
        final Cursor statuses = this.getReadableDatabase().query(
                StatusColumns.TABLE_NAME,
                new String[]{"count(*)"},
                StatusColumns.IS_VEHICLE + " = ?",
                new String[]{String.valueOf(ActivityType.vehicle.ordinal())},
                null,
                null,
                StatusColumns.CREATED_AT + " DESC");

        boolean isVehicle = false;

        if (statuses.moveToFirst()) {
            isVehicle = statuses.getInt(statuses.getColumnIndex("count(*)")) > 0;
        }

        statuses.close();

        return isVehicle;
    }

    /**
     * Copies the live database file into a folder on external storage, replacing any earlier copy.
     * The file is copied as it is on disk, so writes still in progress on another thread may not
     * be included. All I/O errors are printed and swallowed.
     */
    public void backupDatabase(final Context context) {
        File src = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        final String dbName = DATABASE_NAME;

        try {
            src = context.getDatabasePath(dbName);

            final File dirfile = new File(Environment.getExternalStorageDirectory() + "/ParkBack/");
            // mkdir creates only the last folder and returns false if it already exists. That is
            // the normal case after the first backup, so the result is ignored.
            dirfile.mkdir();

            final File dst = new File(dirfile, dbName);

            // The old copy is removed first so that transferFrom starts from an empty file and no
            // bytes from a longer earlier backup remain.
            if (dst.exists()) {
                dst.delete();
            }

            try {
                dst.createNewFile();
            } catch (final IOException e) {
                e.printStackTrace();
            }

            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // transferFrom may write fewer bytes than requested in one call; the returned count is
            // not checked.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }

            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns at most one row, the parking with the largest parked_at. The caller must close the
     * cursor. An empty cursor means nothing has been parked yet.
     */
    public Cursor getLastParking() {
        return this.getReadableDatabase().query(
                ParkingColumns.TABLE_NAME,
                new String[]{"*"},
                null,
                null,
                null,
                null,
                ParkingColumns.PARKED_AT + " DESC",
                "1"
        );
    }

    /**
     * Counts parkings since midnight that have to_count set to 1. Rows written by insertParking
     * with isManual true, and by insertDefaultParking, store 0 and are left out.
     */
    int getTodayParkingCount() {
        int count = 0;

        // strftime with 'now' works in UTC unless a localtime modifier is given, so "today" starts
        // at midnight UTC. Multiplying by 1000 turns seconds into milliseconds to match parked_at.
        // For example, a day starting at 1,000,000 seconds gives a bound of 1,000,000,000.
        final Cursor parkingRows = this.getReadableDatabase().query(
                ParkingColumns.TABLE_NAME,
                new String[]{"count(*)"},
                ParkingColumns.PARKED_AT + " > CAST(strftime('%s', 'now', 'start of day') AS INT) * 1000" +
                        " AND " + ParkingColumns.TO_COUNT + " = 1",
                null,
                null,
                null,
                null
        );

        if (parkingRows.moveToFirst()) {
            count = parkingRows.getInt(parkingRows.getColumnIndex("count(*)"));
        }

        parkingRows.close();

        return count;
    }

    /**
     * True only when at least one parking has been recorded and the latest status is walking. With
     * no parking rows, the status is not consulted at all.
     */
    public boolean isWalking() {
        final Cursor lastPark = this.getLastParking();
        int parks = lastPark.getCount();
        lastPark.close();

        return parks > 0 && this.getCurrentStatus() == ActivityType.walking;
    }

    /**
     * Decides vehicle versus not-vehicle from the last 20 seconds of tracking rows. It leans
     * towards entering the vehicle state and holds back from leaving it on weak on-foot evidence.
     * Rows come back one per activity code, with that code's average confidence and number of
     * detections.
     */
    void updateStatusFast() {
        final long startTime = System.currentTimeMillis() - 20000L;

        final Cursor c = this.getReadableDatabase().query(
                TrackingColumns.TABLE_NAME,
                new String[]{TrackingColumns.ACTIVITY, "avg(" + TrackingColumns.CONFIDENCE + ")", "count(" + TrackingColumns.ACTIVITY + ")"},
                TrackingColumns.CREATED_AT + " > " + startTime,
                null,
                TrackingColumns.ACTIVITY,
                null,
                TrackingColumns.CREATED_AT + " DESC"
        );

        // With no tracking rows in the window, no status is written, so the previous status stays
        // in force.
        if (c.getCount() > 0) {
            int vehicle = 0,
                    walking = 0,
                    vehicleCount = 0,
                    walkingCount = 0,
                    stableCount = 0;

            while (c.moveToNext()) {
                final int probableStatus = c.getInt(c.getColumnIndex(TrackingColumns.ACTIVITY));
                // Despite its name this holds the detection count for the activity group, not a
                // confidence. It serves as the weight in the running average below.
                final int confidence = c.getInt(c.getColumnIndex("count(" + TrackingColumns.ACTIVITY + ")"));

                if (this.isInVehicleActivity(probableStatus)) {
                    vehicleCount += confidence;
                    // Keeps a count-weighted running mean of the group averages in integer
                    // arithmetic. Example: a group of 3 detections at 80 gives vehicleCount 3 and
                    // vehicle 0 + (80 - 0) * 3 / 3 = 80. A second group of 1 detection at 40 then
                    // gives vehicleCount 4 and vehicle 80 + (40 - 80) * 1 / 4 = 70.
                    vehicle += (c.getInt(c.getColumnIndex("avg(" + TrackingColumns.CONFIDENCE + ")")) - vehicle) * confidence / vehicleCount;
                } else if (this.isOnFootActivity(probableStatus)) {
                    walkingCount += confidence;
                    walking += (c.getInt(c.getColumnIndex("avg(" + TrackingColumns.CONFIDENCE + ")")) - walking) * confidence / walkingCount;
                } else if (probableStatus == DetectedActivity.STILL) {
                    // Rows are grouped by activity, so only one STILL row can appear, and
                    // assigning its count is the same as summing.
                    stableCount = confidence;
                }
            }

            final ActivityType lastStatus = this.getCurrentStatus();

            final boolean isCurrentlyVehicle = lastStatus == ActivityType.vehicle,
                    isVehicle = vehicleCount > 2 || vehicle >= 85;

            // Skips the change only when the state is currently vehicle, the new evidence does not
            // show vehicle, and on-foot evidence is weak. Example: walking average 50 from 2
            // detections with 0 still detections matches the first clause, so the state stays
            // vehicle and "Non sure about quitting" is logged.
            if (!isCurrentlyVehicle || isVehicle ||
                    !((walking < 55 && walkingCount < 3 && stableCount < 3) || (walking < 75 && walkingCount < 2 && stableCount < 3))) {

                // A row is added only on a real change or when no status exists yet, so the status
                // table records transitions and not every evaluation. The row has the same shape
                // as the one insertCurrentStatus writes.
                if (isCurrentlyVehicle != isVehicle || lastStatus == ActivityType.unset) {
                    final ContentValues values = new ContentValues();
                    values.put(StatusColumns.IS_VEHICLE, isVehicle ? 1 : 0);
                    values.put(StatusColumns.CREATED_AT, System.currentTimeMillis());

                    this.getWritableDatabase().insert(StatusColumns.TABLE_NAME, null, values);
                }
            } else {
                Log.e(TAG, "Non sure about quitting");
            }
        }

        c.close();
    }

    /**
     * Uses a 30-second window and a stricter vehicle rule: more than 2 vehicle detections and a
     * weighted average of at least 78. Leaving the vehicle state must also pass a set of gates.
     * These depend on the strongest on-foot confidence, on whether the latest on-foot detection is
     * newer than the latest vehicle one, and on a Bluetooth disconnect within the last 10 seconds.
     */
    void updateStatusMedium() {
        final long startTime = System.currentTimeMillis() - 30000L;

        final Cursor c = this.getReadableDatabase().query(
                TrackingColumns.TABLE_NAME,
                new String[]{TrackingColumns.ACTIVITY, "max(" + TrackingColumns.CONFIDENCE + ")", "avg(" + TrackingColumns.CONFIDENCE + ")", "count(" + TrackingColumns.ACTIVITY + ")"},
                TrackingColumns.CREATED_AT + " > " + startTime,
                null,
                TrackingColumns.ACTIVITY,
                null,
                TrackingColumns.CREATED_AT + " DESC"
        );

        if (c.getCount() > 0) {
            int vehicleCount = 0, walkingCount = 0;
            // walkingMax tracks the highest single on-foot confidence across the WALKING and
            // RUNNING groups. vehicle and walking are count-weighted averages, built the same way
            // as in updateStatusFast.
            int vehicle = 0, walkingMax = 0, walking = 0;

            while (c.moveToNext()) {
                final int probableStatus = c.getInt(c.getColumnIndex(TrackingColumns.ACTIVITY));
                final int confidence = c.getInt(c.getColumnIndex("count(" + TrackingColumns.ACTIVITY + ")"));

                if (this.isInVehicleActivity(probableStatus)) {
                    vehicleCount += confidence;
                    vehicle += (c.getInt(c.getColumnIndex("avg(" + TrackingColumns.CONFIDENCE + ")")) - vehicle) * confidence / vehicleCount;
                } else if (this.isOnFootActivity(probableStatus)) {
                    walkingCount += confidence;
                    walkingMax = Math.max(walkingMax, c.getInt(c.getColumnIndex("max(" + TrackingColumns.CONFIDENCE + ")")));
                    walking += (c.getInt(c.getColumnIndex("avg(" + TrackingColumns.CONFIDENCE + ")")) - walking) * confidence / walkingCount;
                }
            }

            // Finds the newest IN_VEHICLE row anywhere in the table, not limited to the 30-second
            // window. The value stays 0 when there is none.
            Cursor lastCarGauge = this.getReadableDatabase().query(
                    TrackingColumns.TABLE_NAME,
                    new String[]{"*"},
                    TrackingColumns.ACTIVITY + " = ?",
                    new String[]{String.valueOf(DetectedActivity.IN_VEHICLE)},
                    null,
                    null,
                    TrackingColumns.CREATED_AT + " DESC",
                    "1"
            );

            long carGaugeTime = 0;
            if (lastCarGauge.moveToFirst()) {
                carGaugeTime = lastCarGauge.getLong(lastCarGauge.getColumnIndex(TrackingColumns.CREATED_AT));
            }

            lastCarGauge.close();

            // Finds the newest WALKING or RUNNING row in the whole table. Comparing it with
            // carGaugeTime tells whether on-foot activity followed the last vehicle detection.
            Cursor lastFootGauge = this.getReadableDatabase().query(
                    TrackingColumns.TABLE_NAME,
                    new String[]{"*"},
                    TrackingColumns.ACTIVITY + " = ? OR " + TrackingColumns.ACTIVITY + " = ?",
                    new String[]{String.valueOf(DetectedActivity.WALKING), String.valueOf(DetectedActivity.RUNNING)},
                    null,
                    null,
                    TrackingColumns.CREATED_AT + " DESC",
                    "1"
            );

            long footGaugeTime = 0;
            if (lastFootGauge.moveToFirst()) {
                footGaugeTime = lastFootGauge.getLong(lastFootGauge.getColumnIndex(TrackingColumns.CREATED_AT));
            }

            lastFootGauge.close();

            final ActivityType lastStatus = this.getCurrentStatus();

            // Both vehicle conditions must hold here, whereas updateStatusFast accepts either one,
            // so this path switches into vehicle less readily.
            final boolean isCurrentlyVehicle = lastStatus == ActivityType.vehicle,
                    isVehicle = vehicleCount > 2 && vehicle >= 78,
                    recentBluetoothDisconnect = this.hadRecentBluetoothDisconnect();

            // Leaving the vehicle needs enough on-foot evidence
            if (isCurrentlyVehicle && !isVehicle) {
                // Without a recent disconnect, a single on-foot detection under 70 is not enough
                // to leave the vehicle. Each early return closes the cursor first, because the
                // close at the end of the method is skipped.
                if (walkingMax < 70 && walkingCount == 1 && !recentBluetoothDisconnect) {
                    c.close();
                    return;
                }

                // Without a recent disconnect, a confidence under 72 is rejected when the last
                // vehicle detection is newer than the last on-foot one.
                if (walkingMax < 72 && footGaugeTime < carGaugeTime && !recentBluetoothDisconnect) {
                    c.close();
                    return;
                }

                // With a recent disconnect the bar is lower. It still rejects an average of 50 or
                // less from at most 2 on-foot detections.
                if (walking <= 50 && walkingCount <= 2 && recentBluetoothDisconnect) {
                    c.close();
                    return;
                }

                // With a recent disconnect, an on-foot average under 60 is also rejected when a
                // vehicle detection came after the last on-foot one.
                if (walking < 60 && footGaugeTime < carGaugeTime && recentBluetoothDisconnect) {
                    c.close();
                    return;
                }

                Logger.log("Not-vehicle OK: " + walkingMax + " " + walkingCount + " " + (footGaugeTime < carGaugeTime));
            }

            // Reached either when the state was not vehicle or when every leaving gate passed. As
            // in the other paths, only a change or a missing status writes a row.
            if (isCurrentlyVehicle != isVehicle || lastStatus == ActivityType.unset) {
                Logger.log("New status computed: " + (isVehicle ? "IN_VEHICLE" : "WALKING"));
                this.insertCurrentStatus(isVehicle);
            }
        }

        c.close();
    }

    /**
     * Uses a 20-minute window. It compares in-vehicle detections since the last on-foot one with
     * on-foot detections since the last in-vehicle one, so the most recent run of each activity
     * decides. Leaving the vehicle state needs more on-foot confidence when there are fewer
     * detections.
     */
    void updateStatusSlow() {
        // 1,200,000 ms is 20 minutes.
        final long startTime = System.currentTimeMillis() - 1200000L;

        // Used only to learn whether any activity at all was logged in the window; its aggregate
        // columns are never read.
        final Cursor filterCursor = this.getReadableDatabase().query(
                TrackingColumns.TABLE_NAME,
                new String[]{TrackingColumns.ACTIVITY, "max(" + TrackingColumns.CONFIDENCE + ")", "avg(" + TrackingColumns.CONFIDENCE + ")", "count(" + TrackingColumns.ACTIVITY + ")"},
                TrackingColumns.CREATED_AT + " > " + startTime,
                null,
                TrackingColumns.ACTIVITY,
                null,
                TrackingColumns.CREATED_AT + " DESC"
        );

        final int filterRows = filterCursor.getCount();

        filterCursor.close();

        if (filterRows > 0) {
            Cursor lastCarGauge = this.getReadableDatabase().query(
                    TrackingColumns.TABLE_NAME,
                    new String[]{"*"},
                    TrackingColumns.ACTIVITY + " = ? AND " + TrackingColumns.CREATED_AT + " > ?",
                    new String[]{String.valueOf(DetectedActivity.IN_VEHICLE), String.valueOf(startTime)},
                    null,
                    null,
                    TrackingColumns.CREATED_AT + " DESC",
                    "1"
            );

            long carGaugeTime = 0;
            if (lastCarGauge.moveToFirst()) {
                carGaugeTime = lastCarGauge.getLong(lastCarGauge.getColumnIndex(TrackingColumns.CREATED_AT));
            }

            lastCarGauge.close();

            Cursor lastFootGauge = this.getReadableDatabase().query(
                    TrackingColumns.TABLE_NAME,
                    new String[]{"*"},
                    "(" + TrackingColumns.ACTIVITY + " = ? OR " + TrackingColumns.ACTIVITY + " = ?) AND " + TrackingColumns.CREATED_AT + " > ?",
                    new String[]{String.valueOf(DetectedActivity.RUNNING), String.valueOf(DetectedActivity.WALKING), String.valueOf(startTime)},
                    null,
                    null,
                    TrackingColumns.CREATED_AT + " DESC",
                    "1"
            );

            long footGaugeTime = 0;
            if (lastFootGauge.moveToFirst()) {
                footGaugeTime = lastFootGauge.getLong(lastFootGauge.getColumnIndex(TrackingColumns.CREATED_AT));
            }

            lastFootGauge.close();

            // Clamping keeps both later queries inside the window. If footGaugeTime stayed 0, the
            // in-vehicle count would cover the whole table.
            if (footGaugeTime < startTime) {
                // No "on foot" detection in the last `startTime` interval ->
                // substitute interval startTime when there were no on foot traces
                footGaugeTime = startTime;
            }

            if (carGaugeTime < startTime) {
                // No "in vehicle" detection in the last `startTime` interval ->
                // substitute interval startTime when there were no in vehicle traces
                carGaugeTime = startTime;
            }

            final ActivityType lastStatus = this.getCurrentStatus();
            // Read before the aggregates so the decision compares against the state that was in
            // force before this evaluation.
            final boolean previouslyInCar = lastStatus == ActivityType.vehicle;

            // In-vehicle detections since the last on-foot detection
            final Cursor carCursor = this.getReadableDatabase().query(
                    TrackingColumns.TABLE_NAME,
                    new String[]{TrackingColumns.ACTIVITY, "max(" + TrackingColumns.CONFIDENCE + ")", "avg(" + TrackingColumns.CONFIDENCE + ")", "count(" + TrackingColumns.ACTIVITY + ")"},
                    TrackingColumns.CREATED_AT + " >= " + footGaugeTime + " AND " + TrackingColumns.ACTIVITY + " = ?",
                    new String[]{String.valueOf(DetectedActivity.IN_VEHICLE)},
                    TrackingColumns.ACTIVITY,
                    null,
                    TrackingColumns.CREATED_AT + " DESC"
            );

            // The query filters on one activity and groups by it, so there is at most one row. The
            // loop therefore leaves the values of that single group, or zeros when there is none.
            int carCount = 0, carConfidence = 0, carConfidenceMax = 0;

            while (carCursor.moveToNext()) {
                carCount = carCursor.getInt(carCursor.getColumnIndex("count(" + TrackingColumns.ACTIVITY + ")"));
                carConfidence = carCursor.getInt(carCursor.getColumnIndex("avg(" + TrackingColumns.CONFIDENCE + ")"));
                carConfidenceMax = carCursor.getInt(carCursor.getColumnIndex("max(" + TrackingColumns.CONFIDENCE + ")"));
            }

            carCursor.close();

            // Detect whether we are walking
            final Cursor moveCursor = this.getReadableDatabase().query(
                    TrackingColumns.TABLE_NAME,
                    new String[]{TrackingColumns.ACTIVITY, "max(" + TrackingColumns.CONFIDENCE + ")", "count(" + TrackingColumns.ACTIVITY + ")"},
                    TrackingColumns.CREATED_AT + " >= " + carGaugeTime + " AND (" + TrackingColumns.ACTIVITY + " = ? OR " + TrackingColumns.ACTIVITY + " = ?)",
                    new String[]{String.valueOf(DetectedActivity.RUNNING), String.valueOf(DetectedActivity.WALKING)},
                    TrackingColumns.ACTIVITY,
                    null,
                    TrackingColumns.CREATED_AT + " DESC"
            );

            // Unlike the vehicle query, there can be a WALKING row and a RUNNING row. Counts are
            // summed and the maximum confidence is kept across both.
            int moveConfidenceMax = 0;
            int moveCount = 0;

            while (moveCursor.moveToNext()) {
                moveCount += moveCursor.getInt(moveCursor.getColumnIndex("count(" + TrackingColumns.ACTIVITY + ")"));
                moveConfidenceMax = Math.max(moveConfidenceMax, moveCursor.getInt(moveCursor.getColumnIndex("max(" + TrackingColumns.CONFIDENCE + ")")));
            }

            moveCursor.close();

            // Needs more than 2 vehicle detections, plus an average of at least 80 or a single
            // reading of at least 98. Example: 3 detections averaging 70 with a maximum of 98
            // count as vehicle, while 2 detections averaging 95 do not.
            final boolean isVehicle = (carCount > 2 && (carConfidence >= 80 || carConfidenceMax >= 98));

            // Try to enable walking instead of vehicle
            if (previouslyInCar && !isVehicle) {
                if (moveCount == 0) {
                    // No on-foot detection since the last in-vehicle one
                    return;
                }

                Logger.log("Not-vehicle Not-sure: " + moveConfidenceMax + " " + moveCount);

                // The confidence needed drops as detections build up: under 70 is rejected for one
                // detection, under 65 for two, under 62 for three, and under 60 for more. Example:
                // 2 detections peaking at 64 keep the vehicle state, while 2 peaking at 65 let it
                // change.
                if (moveConfidenceMax < 70 && moveCount == 1) {
                    return;
                } else if (moveConfidenceMax < 65 && moveCount == 2) {
                    return;
                } else if (moveConfidenceMax < 62 && moveCount == 3) {
                    return;
                } else if (moveConfidenceMax < 60 && moveCount > 3) {
                    return;
                } else {
                    Logger.log("Not-vehicle OK: " + moveConfidenceMax + " " + moveCount + " " + (footGaugeTime < carGaugeTime));
                }
            }

            if (isVehicle) {
                Logger.log("In-vehicle: " + carCount + " " + "Avg: " + carConfidence + " Max: " + carConfidenceMax);
            } else if (carCount > 0) {
                Logger.log("In-vehicle Not-sure: " + carCount + " " + "Avg: " + carConfidence + " Max: " + carConfidenceMax);
            }

            // This path writes through insertCurrentStatus, and like the others only on a change
            // or when no status exists yet.
            if (previouslyInCar != isVehicle || lastStatus == ActivityType.unset) {
                Logger.log("New status computed: " + (isVehicle ? "IN_VEHICLE" : "WALKING"));
                this.insertCurrentStatus(isVehicle);
            }
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Creates every table at the current schema, so a fresh install never passes through
        // onUpgrade.
        db.execSQL(TrackingColumns.CREATE_SQL);
        db.execSQL(StatusColumns.CREATE_SQL);
        db.execSQL(ParkingColumns.CREATE_SQL);
        db.execSQL(SettingColumns.CREATE_SQL);
        db.execSQL(PlaceColumns.CREATE_SQL);
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db,
                            final int oldVersion,
                            final int newVersion) {
        // A downgrade is handled by the same switch. With an old version above 6 it reaches only
        // the default branch, so no schema change happens.
        this.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db,
                          final int oldVersion,
                          final int newVersion) {
        // Cases have no break, so starting at the stored version runs every later step as well.
        // For example, from version 3 it adds parking_num, notification_flags, place_id,
        // place_label and to_count. Each step swallows its own exception, so a column that already
        // exists does not stop the steps after it. An old version of 1 reaches only the default
        // branch.
        switch (oldVersion) {
            case 2:
                try {
                    db.execSQL(PlaceColumns.CREATE_SQL);
                } catch (final Exception ignored) {
                }

            case 3:
                try {
                    db.execSQL("ALTER TABLE " + PlaceColumns.TABLE_NAME + " ADD COLUMN " + PlaceColumns.PARKING_NUM + " INTEGER DEFAULT 0");
                } catch (final Exception ignored) {
                }

            case 4:
                try {
                    // The default 15 is NOTIFY_ENTER | NOTIFY_EXIT | NOTIFY_DWELL | NOTIFY_ALWAYS
                    // (1 + 2 + 4 + 8), the same default that PlaceColumns.CREATE_SQL gives new
                    // installs.
                    db.execSQL("ALTER TABLE " + PlaceColumns.TABLE_NAME + " ADD COLUMN " + PlaceColumns.NOTIFICATION_FLAGS + " INTEGER DEFAULT 15");
                } catch (final Exception ignored) {
                }

            case 5:
                try {
                    db.execSQL("ALTER TABLE " + ParkingColumns.TABLE_NAME + " ADD COLUMN " + ParkingColumns.PLACE_ID + " INTEGER");
                    db.execSQL("ALTER TABLE " + ParkingColumns.TABLE_NAME + " ADD COLUMN " + ParkingColumns.PLACE_LABEL + " TEXT");
                } catch (final Exception ignored) {
                }

            case 6:
                try {
                    db.execSQL("ALTER TABLE " + ParkingColumns.TABLE_NAME + " ADD COLUMN " + ParkingColumns.TO_COUNT + " INTEGER DEFAULT 1");
                } catch (final Exception ignored) {
                }

            default:
                break;
        }
    }

    /**
     * Compares against three literal activity codes. updateStatusFast and updateStatusMedium
     * classify by this test, while the gauge queries and updateStatusSlow filter on
     * DetectedActivity.IN_VEHICLE alone.
     */
    private boolean isInVehicleActivity(final int status) {
        return status == 0 || status == 16 || status == 17;
    }

    /**
     * RUNNING and WALKING both count as on foot, matching the pairs used in the gauge and movement
     * queries.
     */
    private boolean isOnFootActivity(final int status) {
        return status == DetectedActivity.RUNNING || status == DetectedActivity.WALKING;
    }

    /**
     * Same test as isWalking, with one more condition: the app preference for ignoring parking
     * must be off.
     */
    public boolean isWalkingOutsidePlace(final Context context) {
        final Cursor lastPark = this.getLastParking();
        int parks = lastPark.getCount();
        lastPark.close();

        return parks > 0 && this.getCurrentStatus() == ActivityType.walking && !AppPreferences.isIgnoreParkingEnabled(context);
    }

    /**
     * Returns every place row with all columns and no ordering; the caller closes the cursor.
     */
    public Cursor getPlaces() {
        return this.getReadableDatabase().query(
                PlaceColumns.TABLE_NAME,
                new String[]{"*"},
                null,
                null,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Matches the key with LIKE, so '%' and '_' in a key act as wildcards and ASCII letters match
     * regardless of case. Only the first matching row is read. Returns null when nothing matches
     * or the stored value is null.
     */
    private String getSetting(final String key) {
        final Cursor settings = this.getReadableDatabase().query(
                SettingColumns.TABLE_NAME,
                new String[]{"*"},
                SettingColumns.KEY + " LIKE ?",
                new String[]{key},
                null,
                null,
                null
        );

        String value = null;

        if (settings.moveToFirst()) {
            value = settings.getString(settings.getColumnIndex(SettingColumns.VALUE));
        }

        settings.close();

        return value;
    }

    /**
     * Aliases parked_at as time so callers can read the column under that name. The newest parking
     * comes first.
     */
    public Cursor getParkingHistory() {
        return this.getReadableDatabase().rawQuery(
                "SELECT *, " + ParkingColumns.PARKED_AT + " AS time " +
                        " FROM " + ParkingColumns.TABLE_NAME +
                        " ORDER BY time DESC", null);
    }

    /**
     * Same query and ordering as getParkingHistory.
     */
    public Cursor getParkingListAll() {
        return this.getReadableDatabase().rawQuery(
                "SELECT *, " + ParkingColumns.PARKED_AT + " AS time " +
                        " FROM " + ParkingColumns.TABLE_NAME +
                        " ORDER BY time DESC", null);
    }

    /**
     * Deletes by primary key with no check for zero, unlike deleteParkingById.
     */
    public void deleteParking(final long id) {
        this.getWritableDatabase().delete(
                ParkingColumns.TABLE_NAME,
                ParkingColumns._ID + " = ?",
                new String[]{String.valueOf(id)}
        );
    }

    /**
     * Overwrites the whole bit set; callers combine the NOTIFY_ flags themselves.
     */
    public void setPlaceNotificationFlags(final long id, final int flags) {
        final ContentValues values = new ContentValues();
        values.put(PlaceColumns.NOTIFICATION_FLAGS, flags);

        this.getWritableDatabase().update(
                PlaceColumns.TABLE_NAME,
                values,
                PlaceColumns._ID + " = ?",
                new String[]{String.valueOf(id)}
        );
    }

    /**
     * Id 0 is treated as "no place" and ignored. After the place row is deleted, every parking
     * that pointed at it has place_id and place_label cleared, so no parking keeps a dangling
     * link.
     */
    public void deletePlace(final int id) {
        if (id == 0) {
            return;
        }

        this.getWritableDatabase().delete(
                PlaceColumns.TABLE_NAME,
                PlaceColumns._ID + " = ?",
                new String[]{String.valueOf(id)}
        );

        final ContentValues values = new ContentValues();
        values.putNull(ParkingColumns.PLACE_LABEL);
        values.putNull(ParkingColumns.PLACE_ID);

        this.getWritableDatabase().update(
                ParkingColumns.TABLE_NAME,
                values,
                ParkingColumns.PLACE_ID + " = ?",
                new String[]{String.valueOf(id)}
        );
    }

    /**
     * Returns unset when the status table is empty; otherwise it returns the state of the row with
     * the newest created_at. The stored is_vehicle value, 0 or 1, is used directly as an
     * ActivityType ordinal. The order of that enum's first two constants therefore decides how
     * each stored value is read.
     */
    ActivityType getCurrentStatus() {
        final Cursor status = this.getReadableDatabase().query(
                StatusColumns.TABLE_NAME,
                new String[]{"*"},
                null,
                null,
                null,
                null,
                StatusColumns.CREATED_AT + " DESC",
                "1"
        );

        ActivityType vehicle = ActivityType.unset;

        if (status.moveToFirst()) {
            final int isVehicle = status.getInt(status.getColumnIndex(StatusColumns.IS_VEHICLE));
            vehicle = ActivityType.values()[isVehicle];
        }

        status.close();

        return vehicle;
    }

    /**
     * Replaces rather than updates: every key matching by LIKE is deleted, then one row is
     * inserted. Afterwards getSetting sees exactly one value for that key. Null or empty keys are
     * ignored.
     */
    public void putSetting(final String key, final String value) {
        if (key == null || key.isEmpty()) {
            return;
        }

        this.getWritableDatabase().delete(
                SettingColumns.TABLE_NAME,
                SettingColumns.KEY + " LIKE ?",
                new String[]{key}
        );

        final ContentValues values = new ContentValues();
        values.put(SettingColumns.KEY, key);
        values.put(SettingColumns.VALUE, value);

        this.getWritableDatabase().insert(
                SettingColumns.TABLE_NAME,
                null,
                values
        );
    }

    /**
     * Matches parked_at against the given text. The column is REAL, so the text has to compare
     * equal to the stored number; at most one row is returned.
     */
    public Cursor getParkingByTime(final String lastParkingTime) {
        return this.getReadableDatabase().query(
                ParkingColumns.TABLE_NAME,
                new String[]{"*"},
                ParkingColumns.PARKED_AT + " = ?",
                new String[]{lastParkingTime},
                null,
                null,
                null,
                "1"
        );
    }

    public Cursor getPlace(final long id) {
        return this.getReadableDatabase().query(
                PlaceColumns.TABLE_NAME,
                new String[]{"*"},
                PlaceColumns._ID + " = ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null,
                null
        );
    }

    /**
     * Removes every parking within distance metres (inclusive) of the given point. It scans the
     * whole table and parses the latitude and longitude that are stored as text. Ids are collected
     * and the cursor is closed before any delete, so the table is not changed while it is being
     * read. A row with a null or non-numeric coordinate makes Double.parseDouble throw.
     */
    public void deleteParkingsNear(final double latitude, final double longitude, final int distance) {
        final Cursor previous = this.getReadableDatabase().query(
                ParkingColumns.TABLE_NAME,
                new String[]{"*"},
                null,
                null,
                null,
                null,
                null,
                null
        );

        final ArrayList<Long> removeRows = new ArrayList<>();

        while (previous != null && previous.moveToNext()) {
            final double previousLatitude = Double.parseDouble(previous.getString(previous.getColumnIndex(ParkingColumns.LATITUDE)));
            final double previousLongitude = Double.parseDouble(previous.getString(previous.getColumnIndex(ParkingColumns.LONGITUDE)));
            final float[] results = new float[2];
            // results[0] receives the distance in metres. The array has room for the initial
            // bearing as well, which is not used.
            Location.distanceBetween(previousLatitude, previousLongitude, latitude, longitude, results);

            if (results[0] <= distance) {
                removeRows.add(previous.getLong(previous.getColumnIndex(ParkingColumns._ID)));
            }
        }

        if (previous != null) {
            previous.close();
        }

        for (Long rowId : removeRows) {
            this.getWritableDatabase().delete(
                    ParkingColumns.TABLE_NAME,
                    ParkingColumns._ID + " = ?",
                    new String[]{String.valueOf(rowId)}
            );
        }
    }

    /**
     * Clears the activity log and the status history together. Afterwards getCurrentStatus returns
     * unset, and the next status update writes a fresh row.
     */
    void clearTracking() {
        this.getWritableDatabase().delete(TrackingColumns.TABLE_NAME, null, null);
        this.getWritableDatabase().delete(StatusColumns.TABLE_NAME, null, null);
    }

    /**
     * Keeps the log bounded. When there are more than 1000 rows before an insert, the row with the
     * lowest id is removed first. Starting from 1001 rows, one delete and one insert leave 1001,
     * so the table settles at that size.
     */
    void insertTrackingActivity(final DetectedActivity detectedActivity) {
        final Cursor current = this.getReadableDatabase().query(
                TrackingColumns.TABLE_NAME,
                new String[]{"*"},
                null,
                null,
                null,
                null,
                null
        );

        // The whole table is queried only to count its rows.
        if (current.getCount() > 1000) {
            final Cursor earliest = this.getReadableDatabase().query(
                    TrackingColumns.TABLE_NAME,
                    new String[]{TrackingColumns._ID},
                    null,
                    null,
                    null,
                    null,
                    TrackingColumns._ID + " ASC",
                    "1"
            );

            // The table holds over 1000 rows at this point, so moveToFirst always finds the oldest
            // one.
            earliest.moveToFirst();
            final int minId = earliest.getInt(earliest.getColumnIndex(TrackingColumns._ID));
            earliest.close();

            this.getWritableDatabase().delete(
                    TrackingColumns.TABLE_NAME,
                    TrackingColumns._ID + " = ?",
                    new String[]{String.valueOf(minId)}
            );
        }

        current.close();

        final ContentValues values = new ContentValues();
        values.put(TrackingColumns.ACTIVITY, detectedActivity.getType());
        values.put(TrackingColumns.CONFIDENCE, detectedActivity.getConfidence());
        values.put(TrackingColumns.CREATED_AT, System.currentTimeMillis());
        this.getWritableDatabase().insert(TrackingColumns.TABLE_NAME, null, values);
    }

    /**
     * Stores the current time as parked_at, the accuracy truncated to whole metres, and the
     * coordinates as text. Returns the new row id, or -1 when the insert fails. A manual parking
     * stores to_count 0, so getTodayParkingCount leaves it out.
     */
    long insertParking(final Location position, final Address address,
                       final ParkingQuality quality, final boolean isManual) {
        final ContentValues values = new ContentValues();
        values.put(ParkingColumns.ACCURACY, (int) position.getAccuracy());
        values.put(ParkingColumns.LATITUDE, String.valueOf(position.getLatitude()));
        values.put(ParkingColumns.LONGITUDE, String.valueOf(position.getLongitude()));
        values.put(ParkingColumns.PARKED_AT, System.currentTimeMillis());
        values.put(ParkingColumns.GOODNESS, quality.ordinal());
        values.put(ParkingColumns.TO_COUNT, isManual ? 0 : 1);

        // Without an address the three address columns stay null.
        if (address != null) {
            values.put(ParkingColumns.ADDRESS_CITY, address.getLocality());
            values.put(ParkingColumns.ADDRESS_STREET, address.getThoroughfare());
            values.put(ParkingColumns.ADDRESS_CO, address.getSubThoroughfare());
        }

        return this.getWritableDatabase().insert(ParkingColumns.TABLE_NAME, null, values);
    }

    /**
     * Imports a parking from a ParkingSpot and skips it when findByKey, keyed by the parked-at
     * time in milliseconds, returns a spot with a non-zero id. Imported rows always have to_count
     * set to 1.
     */
    void saveParking(final Context context, final ParkingSpot parkingSpot) {
        final ParkingSpot existingSpot = ParkingSpot.findByKey(context, String.valueOf(parkingSpot.getParkedAtDate().getTime()));

        if (existingSpot.getId() != 0) {
            return;
        }

        final ContentValues values = new ContentValues();
        values.put(ParkingColumns.ACCURACY, parkingSpot.getAccuracy());
        values.put(ParkingColumns.LATITUDE, parkingSpot.getLatitude());
        values.put(ParkingColumns.LONGITUDE, parkingSpot.getLongitude());
        values.put(ParkingColumns.PARKED_AT, parkingSpot.getParkedAtDate().getTime());
        values.put(ParkingColumns.GOODNESS, parkingSpot.getGoodness());
        values.put(ParkingColumns.TO_COUNT, 1);

        values.put(ParkingColumns.ADDRESS_CITY, parkingSpot.getAddressCity());
        values.put(ParkingColumns.ADDRESS_STREET, parkingSpot.getAddressStreet());
        values.put(ParkingColumns.ADDRESS_CO, parkingSpot.getAddressCiv());

        this.getWritableDatabase().insert(ParkingColumns.TABLE_NAME, null, values);
    }

    /**
     * Writes a parking at the current time with accuracy 0, GOOD quality and to_count 0, so it
     * does not count towards today's total.
     */
    private void insertDefaultParking(final double latitude, final double longitude, final Address address) {
        final ContentValues values = new ContentValues();
        values.put(ParkingColumns.ACCURACY, 0);
        values.put(ParkingColumns.LATITUDE, String.valueOf(latitude));
        values.put(ParkingColumns.LONGITUDE, String.valueOf(longitude));
        values.put(ParkingColumns.PARKED_AT, System.currentTimeMillis());
        values.put(ParkingColumns.GOODNESS, ParkingQuality.GOOD.ordinal());
        values.put(ParkingColumns.TO_COUNT, 0);

        if (address != null) {
            values.put(ParkingColumns.ADDRESS_CITY, address.getLocality());
            values.put(ParkingColumns.ADDRESS_STREET, address.getThoroughfare());
            values.put(ParkingColumns.ADDRESS_CO, address.getSubThoroughfare());
        }

        this.getWritableDatabase().insert(ParkingColumns.TABLE_NAME, null, values);
    }

    /**
     * Id 0 means there is no row to edit, so a default parking is inserted instead. Otherwise the
     * row's position and address are replaced. Accuracy is reset to 0 and quality to GOOD, while
     * parked_at and to_count are left unchanged.
     */
    public void updateParking(final double id, final double latitude, final double longitude, final Address currentAddress) {
        if (id == 0) {
            this.insertDefaultParking(latitude, longitude, currentAddress);
            return;
        }

        final ContentValues values = new ContentValues();
        values.put(ParkingColumns.ACCURACY, 0);
        values.put(ParkingColumns.LATITUDE, String.valueOf(latitude));
        values.put(ParkingColumns.LONGITUDE, String.valueOf(longitude));
        values.put(ParkingColumns.GOODNESS, ParkingQuality.GOOD.ordinal());

        if (currentAddress != null) {
            values.put(ParkingColumns.ADDRESS_CITY, currentAddress.getLocality());
            values.put(ParkingColumns.ADDRESS_STREET, currentAddress.getThoroughfare());
            values.put(ParkingColumns.ADDRESS_CO, currentAddress.getSubThoroughfare());
        }

        this.getWritableDatabase().update(
                ParkingColumns.TABLE_NAME,
                values,
                ParkingColumns._ID + " = ?",
                new String[]{String.valueOf(id)}
        );
    }

    /**
     * Starts each place with a parking count of 0; notification_flags takes the column default of
     * 15. Returns the new row id, or -1 on failure.
     */
    public long insertPlace(final String name, final int icon,
                            final double latitude, final double longitude,
                            final int radius) {
        final ContentValues values = new ContentValues();
        values.put(PlaceColumns.NAME, name);
        values.put(PlaceColumns.ICON, icon);
        values.put(PlaceColumns.LATITUDE, String.valueOf(latitude));
        values.put(PlaceColumns.LONGITUDE, String.valueOf(longitude));
        values.put(PlaceColumns.RADIUS, radius);
        values.put(PlaceColumns.PARKING_NUM, 0);

        return this.getWritableDatabase().insert(PlaceColumns.TABLE_NAME, null, values);
    }

    /**
     * Links a parking to a place. deletePlace later clears this link when the place is removed.
     */
    public void setParkingPlace(final long id, final long placeId, final String placeLabel) {
        final ContentValues values = new ContentValues();
        values.put(ParkingColumns.PLACE_ID, placeId);
        values.put(ParkingColumns.PLACE_LABEL, placeLabel);

        this.getWritableDatabase().update(
                ParkingColumns.TABLE_NAME,
                values,
                ParkingColumns._ID + " = ?",
                new String[]{String.valueOf(id)}
        );
    }

    /**
     * Sets the stored count directly; nothing here recomputes it from the parking table.
     */
    public void setPlaceParkingCount(final long id, final int count) {
        final ContentValues values = new ContentValues();
        values.put(PlaceColumns.PARKING_NUM, count);

        this.getWritableDatabase().update(
                PlaceColumns.TABLE_NAME,
                values,
                PlaceColumns._ID + " = ?",
                new String[]{String.valueOf(id)}
        );
    }

    /**
     * Id 0 is treated as "no parking" and ignored.
     */
    public void deleteParkingById(final int id) {
        if (id == 0) {
            return;
        }

        this.getWritableDatabase().delete(
                ParkingColumns.TABLE_NAME,
                ParkingColumns._ID + " = ?",
                new String[]{String.valueOf(id)}
        );
    }

    /**
     * Appends a status row at the current time; getCurrentStatus reads the newest one. Rows
     * accumulate until clearTracking.
     */
    public void insertCurrentStatus(final boolean isVehicle) {
        final ContentValues values = new ContentValues();
        values.put(StatusColumns.IS_VEHICLE, isVehicle ? 1 : 0);
        values.put(StatusColumns.CREATED_AT, System.currentTimeMillis());
        this.getWritableDatabase().insert(StatusColumns.TABLE_NAME, null, values);
    }

    /**
     * Coordinates are stored as TEXT and parked_at as REAL holding milliseconds. Code that reads
     * them parses or compares with these types.
     */
    public abstract static class ParkingColumns implements BaseColumns {
        static final String TABLE_NAME = "parking";

        public static final String PARKED_AT = "parked_at";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String ACCURACY = "accuracy";
        public static final String ADDRESS_CO = "address_co";
        public static final String ADDRESS_STREET = "address_street";
        public static final String ADDRESS_CITY = "address_city";
        public static final String GOODNESS = "goodness";
        static final String PLACE_ID = "place_id";
        public static final String PLACE_LABEL = "place_label";
        static final String TO_COUNT = "to_count";

        /**
         * Includes place_label, place_id and to_count, the same columns that upgrade steps 5 and 6
         * add, so fresh and upgraded databases end up with matching columns.
         */
        private static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME +
                " (" + _ID + " INTEGER PRIMARY KEY," +
                LATITUDE + " TEXT," +
                LONGITUDE + " TEXT," +
                ACCURACY + " INTEGER," +
                ADDRESS_CO + " TEXT," +
                ADDRESS_STREET + " TEXT," +
                ADDRESS_CITY + " TEXT," +
                PARKED_AT + " REAL," +
                GOODNESS + " INTEGER," +
                PLACE_LABEL + " TEXT," +
                PLACE_ID + " INTEGER," +
                TO_COUNT + " INTEGER DEFAULT 1)";
    }

    public abstract static class PlaceColumns implements BaseColumns {
        public static final String NAME = "place_name";
        public static final String ICON = "icon";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String RADIUS = "radius";
        public static final String PARKING_NUM = "parking_num";
        public static final String NOTIFICATION_FLAGS = "notification_flags";
        /**
         * Single-bit flags that combine with bitwise OR; all four together make 15.
         */
        public static final int
                NOTIFY_ENTER = 1,
                NOTIFY_EXIT = 1 << 1,

                NOTIFY_DWELL = 1 << 2,

                NOTIFY_ALWAYS = 1 << 3;

        static final String TABLE_NAME = "place";
        private static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME +
                " (" + _ID + " INTEGER PRIMARY KEY," +
                NAME + " TEXT," +
                ICON + " INTEGER," +
                LATITUDE + " TEXT," +
                LONGITUDE + " TEXT," +
                RADIUS + " INTEGER," +
                PARKING_NUM + " INTEGER DEFAULT 0," +
                NOTIFICATION_FLAGS + " INTEGER DEFAULT " + (NOTIFY_ENTER | NOTIFY_EXIT | NOTIFY_DWELL | NOTIFY_ALWAYS) + ")";
    }

    /**
     * One row per status change; is_vehicle holds 1 or 0 and created_at holds milliseconds.
     */
    abstract static class StatusColumns implements BaseColumns {
        static final String TABLE_NAME = "current_status";

        static final String IS_VEHICLE = "is_vehicle";
        static final String CREATED_AT = "created_at";

        private static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME +
                " (" + _ID + " INTEGER PRIMARY KEY," +
                IS_VEHICLE + " INTEGER," +
                CREATED_AT + " REAL)";
    }

    /**
     * Key/value rows. Keys are matched with LIKE, and putSetting keeps one row per key.
     */
    abstract static class SettingColumns implements BaseColumns {
        static final String TABLE_NAME = "setting";

        static final String KEY = "key_0";
        static final String VALUE = "value_0";

        private static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME +
                " (" + _ID + " INTEGER PRIMARY KEY," +
                KEY + " TEXT," +
                VALUE + " TEXT)";
    }

    /**
     * One row per detected activity, holding its type code, its confidence and the insertion time
     * in milliseconds. insertTrackingActivity keeps the row count bounded.
     */
    abstract static class TrackingColumns implements BaseColumns {
        static final String TABLE_NAME = "tracking";

        static final String ACTIVITY = "activity";
        static final String CONFIDENCE = "confidence";
        static final String CREATED_AT = "created_at";

        private static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME +
                " (" + _ID + " INTEGER PRIMARY KEY," +
                ACTIVITY + " INTEGER," +
                CONFIDENCE + " INTEGER," +
                CREATED_AT + " REAL)";
    }
}
