/*
 * Plain mutable holder of two char and two int public fields, with no logic of its own.
 */
package io.unico.sdk.capture;

public class CharIntState {

    public char valueA;
    public int  valueB;
    public char valueC;
    public int  valueD;
}
