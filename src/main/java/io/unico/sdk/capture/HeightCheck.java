/*
 * Exposes one boolean flag, read through getActiveWhenHeight.
 */
package io.unico.sdk.capture;

public interface HeightCheck {

    boolean getActiveWhenHeight();
}
