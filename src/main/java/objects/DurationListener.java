package objects;

/**
 * Receives the id of the place that the user picks from the list.
 */
public interface DurationListener {
    void onPlaceSelected(long placeId);
}
