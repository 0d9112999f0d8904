package io.unico.sdk.capture;

/** The colour that the capture screen shows now. */
public final class ColorState {
    private static int currentColor;

    public static int getCurrentColor() {
        return currentColor;
    }
}
