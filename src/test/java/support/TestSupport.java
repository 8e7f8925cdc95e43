package support;

import java.lang.reflect.Field;

import helpers.ParkingDatabase;

/**
 * Robolectric gives every test a new application; the database singleton would keep the last one.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetDatabase() {
        try {
            Field instance = ParkingDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
