/*
 * Holds a single public int, count, which callers read and change directly and which starts at
 * zero.
 */
package io.unico.internal;

public class Counter {
    public int count;
}
