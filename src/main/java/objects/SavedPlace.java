/*
 * Loads one saved place by id from ParkingDatabase in the constructor and exposes it through
 * getters only. The notification_flags column is a bitmask, decoded into four booleans with the
 * PlaceColumns masks. When no row matches, id and icon stay 0, strings stay null and every flag is
 * false.
 */
package objects;

import android.content.Context;
import android.database.Cursor;

import helpers.ParkingDatabase;
import helpers.ParkingDatabase.PlaceColumns;

public class SavedPlace {
    private String latitude;
    private String longitude;
    private String name;
    /**
     * Stays 0 when the id matched no row.
     */
    private int id = 0;
    private int icon = 0;
    private int radius;
    private int parkingNum;
    private boolean notifyEnter;
    private boolean notifyExit;
    private boolean notifyDwell;
    private boolean notifyAlways;

    /**
     * The cursor is closed whether or not a row was found.
     */
    public SavedPlace(Context context, long placeId) {
        // A null cursor from getPlace is handled like an empty one.
        ParkingDatabase db = ParkingDatabase.getInstance(context);
        Cursor data = db.getPlace(placeId);
        if (data != null && data.moveToFirst()) {
            id = data.getInt(data.getColumnIndex("_id"));
            name = data.getString(data.getColumnIndex("place_name"));
            latitude = data.getString(data.getColumnIndex("latitude"));
            longitude = data.getString(data.getColumnIndex("longitude"));
            icon = data.getInt(data.getColumnIndex("icon"));
            radius = data.getInt(data.getColumnIndex("radius"));
            parkingNum = data.getInt(data.getColumnIndex("parking_num"));

            // Each flag is true only when every bit of its mask is set, so one stored integer can
            // switch several notifications on together.
            notifyEnter = ((data.getInt(data.getColumnIndex("notification_flags")) & PlaceColumns.NOTIFY_ENTER) == PlaceColumns.NOTIFY_ENTER);
            notifyExit = ((data.getInt(data.getColumnIndex("notification_flags")) & PlaceColumns.NOTIFY_EXIT) == PlaceColumns.NOTIFY_EXIT);
            notifyDwell = ((data.getInt(data.getColumnIndex("notification_flags")) & PlaceColumns.NOTIFY_DWELL) == PlaceColumns.NOTIFY_DWELL);
            notifyAlways = ((data.getInt(data.getColumnIndex("notification_flags")) & PlaceColumns.NOTIFY_ALWAYS) == PlaceColumns.NOTIFY_ALWAYS);
        }
        if (data != null) {
            data.close();
        }
    }

    public int getIcon() {
        return this.icon;
    }

    public int getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public int getParkingNum() {
        return parkingNum;
    }

    public int getRadius() {
        return radius;
    }

    public boolean isNotifyEnter() {
        return notifyEnter;
    }

    public boolean isNotifyAlways() {
        return this.notifyAlways;
    }

    public boolean isNotifyDwell() {
        return this.notifyDwell;
    }

    public boolean isNotifyExit() {
        return this.notifyExit;
    }
}
