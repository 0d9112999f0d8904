package app.device;

/**
 * State that NfcProbe hands to the reflective decoder helpers.
 */
public class LoopState {
    public int index;
}
