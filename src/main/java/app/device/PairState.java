package app.device;

/**
 * State that InputDeviceHelper hands to the reflective decoder helpers.
 */
public class PairState {
    public char firstChar;
    public char secondChar;
    public int firstRow;
    public int secondRow;
    public int firstColumn;
    public int secondColumn;
    public int index;
}
