package objects;

/**
 * One callback that receives a long tick value on each update.
 */
public interface DurationListener {
    void onTick(long tick);
}
