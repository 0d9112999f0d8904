/*
 * Lists the screen transition options: two slide directions and none.
 */
package br.com.evladex.sdk.android.selfielib;

public enum TransitionDirection {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT,
    NO_ANIMATION
}
