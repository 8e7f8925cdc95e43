/*
 * Movement kinds, walking or vehicle, plus unset as a third value.
 */
package objects;

public enum ActivityType {
    walking, vehicle, unset
}
