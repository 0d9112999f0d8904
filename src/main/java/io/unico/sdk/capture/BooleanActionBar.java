/*
 * Fixes ActionBarBase's two type parameters to Boolean, adding no members.
 */
package io.unico.sdk.capture;

public interface BooleanActionBar extends ActionBarBase<Boolean, Boolean> {
}
