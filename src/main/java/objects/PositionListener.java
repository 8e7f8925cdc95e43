package objects;

/**
 * Actions on a parking of the history: show its position, add a place there, share it, delete it.
 */
public interface PositionListener {
    void onLocation(double latitude, double longitude);

    void onAddPlace(double[] coordinates);

    void onShare(double[] coordinates);

    void onDelete(long parkingId);
}
