/*
 * Mutable holder of two public char fields and two public int fields, with no methods.
 */
package io.unico.internal;

public class getFrom {
    public char getMediaSet, getAnalyses;
    public int setAnalyses, setMediaSet;
}
