/*
 * Plain mutable holder of three public int fields, with no logic of its own.
 */
package io.unico.sdk.capture;

public class IntTriple {

    public int valueA;
    public int valueB;
    public int valueC;
}
