package objects;

/**
 * Callbacks for a single position, arrays of locations, sample graphs and timestamps.
 */
public interface PositionListener {
    void onLocation(double latitude, double longitude);

    void onLocations(double[] locations);

    void onSamples(double[] graph);

    void onTimestamp(long timestamp);
}
