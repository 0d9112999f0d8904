package io.unico.internal;

/**
 * Triple of int values.
 */
public class TripleInt {

    /**
     * First value of the triple.
     */
    public int first;

    /**
     * Second value of the triple.
     */
    public int second;

    /**
     * Third value of the triple.
     */
    public int third;
}
