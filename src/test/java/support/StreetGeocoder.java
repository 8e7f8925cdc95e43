package support;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder: every position is in Via Roma 12, Milano. Robolectric's own answers each
 * new Geocoder, as the app makes them, with no address.
 */
@Implements(Geocoder.class)
public class StreetGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        Address address = new Address(Locale.ITALY);
        address.setThoroughfare("Via Roma");
        address.setSubThoroughfare("12");
        address.setLocality("Milano");
        return Collections.singletonList(address);
    }
}
