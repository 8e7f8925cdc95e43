/*
 * Parking quality levels; the position of each is what gets stored and sent.
 */
package objects;

public enum ParkingQuality {
    GOOD, TOO_OLD, NOT_ACCURATE, NO_POSITION
}
