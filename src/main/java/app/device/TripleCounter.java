package app.device;

/**
 * State that CameraInfoStore hands to the reflective decoder helpers.
 */
public class TripleCounter {
    public int valueA;
    public int valueB;
    public int valueC;
}
