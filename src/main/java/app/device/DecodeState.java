package app.device;

/**
 * State that FeatureChecker hands to the reflective decoder helpers.
 */
public class DecodeState {
    public int current;
    public int index;
    public int rotation;
}
