/*
 * An enum with exactly two constants, PERTO and LONGE, in that order.
 */
package br.com.evladex.sdk.android.selfielib;

public enum Proximity {
    PERTO, LONGE
}
