/*
 * Holds one parking spot, filled either from the first row of a ParkingDatabase cursor (through
 * findByKey and loadLatest) or by Gson from server JSON (through the SerializedName keys). The two
 * paths fill different fields: the database sets quality and placeLabel, while JSON sets goodness
 * and parkedAtDate. delete removes the row by the stored id.
 */
package objects;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import helpers.ParkingDatabase;

public class ParkingSpot {
    /**
     * Stays 0 when no row was loaded, so delete on such a spot passes id 0.
     */
    private int id = 0;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("accuracy")
    private int accuracy;
    @SerializedName("parked_at")
    private long parkedAt;
    @SerializedName("parked_at_dt")
    private Date parkedAtDate;
    @SerializedName("address_street")
    private String addressStreet;
    @SerializedName("address_civ")
    private String addressCiv;
    @SerializedName("address_city")
    private String addressCity;
    /**
     * Filled only from JSON goodness_int; the database goodness column sets quality instead.
     */
    @SerializedName("goodness_int")
    private int goodness;
    private ParkingQuality quality;
    private String placeLabel;

    /**
     * Only the first row is read. A null or empty cursor leaves every field at its default; the
     * cursor is closed either way.
     */
    private ParkingSpot(Cursor data) {
        if (data != null && data.moveToFirst()) {
            id = data.getInt(data.getColumnIndex("_id"));
            latitude = data.getString(data.getColumnIndex("latitude"));
            longitude = data.getString(data.getColumnIndex("longitude"));
            accuracy = data.getInt(data.getColumnIndex("accuracy"));
            parkedAt = data.getLong(data.getColumnIndex("parked_at"));
            addressStreet = data.getString(data.getColumnIndex("address_street"));
            // addressCiv is read from the address_co column here, while JSON fills it from
            // address_civ.
            addressCiv = data.getString(data.getColumnIndex("address_co"));
            addressCity = data.getString(data.getColumnIndex("address_city"));
            // The stored integer indexes ParkingQuality.values(), so 1 yields TOO_OLD and a value
            // outside 0 to 3 throws.
            quality = ParkingQuality.values()[data.getInt(data.getColumnIndex("goodness"))];
            placeLabel = data.getString(data.getColumnIndex("place_label"));
        }
        if (data != null) {
            data.close();
        }
    }

    public int getAccuracy() {
        return accuracy;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public String getAddressCiv() {
        return addressCiv;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public ParkingQuality getQuality() {
        return quality;
    }

    public int getGoodness() {
        return goodness;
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

    public long getParkedAt() {
        return (long) parkedAt;
    }

    public Date getParkedAtDate() {
        return parkedAtDate;
    }

    public String getPlaceLabel() {
        return placeLabel;
    }

    /**
     * The string is passed unchanged to ParkingDatabase.getParkingByTime, and the constructor
     * closes the cursor it returns.
     */
    public static ParkingSpot findByKey(Context context, String timestamp) {
        ParkingDatabase db = ParkingDatabase.getInstance(context);
        return new ParkingSpot(db.getParkingByTime(timestamp));
    }

    public static ParkingSpot loadLatest(Context context) {
        ParkingDatabase db = ParkingDatabase.getInstance(context);
        return new ParkingSpot(db.getLastParking());
    }

    public void delete(Context context) {
        ParkingDatabase db = ParkingDatabase.getInstance(context);
        db.deleteParkingById(id);
    }
}
