/*
 * Converts between Date and the server's UTC timestamp text for Gson, in both directions, with one
 * pattern. serialize writes a Date as that text, and deserialize parses it back, turning every
 * failure into Gson's JsonParseException.
 */
package objects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes the server's dates, strings like "2020-05-01 13:45:00.000" in UTC. A new format
 * is made per call, so one adapter can be shared between threads.
 */
public class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private static DateFormat newFormat() {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The US locale keeps digits and separators fixed whatever the device locale is; strict
        // parsing rejects values such as month 13 instead of rolling them into the next year.
        format.setLenient(false);
        return format;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // For example, the Date at epoch zero becomes "1970-01-01 00:00:00.000" because the zone
        // is UTC.
        return new JsonPrimitive(newFormat().format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            return newFormat().parse(json.getAsString());
        } catch (ParseException | RuntimeException e) {
            throw new JsonParseException("Bad date: " + json, e);
        }
    }
}
