/*
 * reset only calls ColorState.getCurrentColor and discards what it returns.
 */
package io.unico.sdk.capture;

public final class SelfieFailedHelper {
    public static void reset() {
        ColorState.getCurrentColor();
    }
}
