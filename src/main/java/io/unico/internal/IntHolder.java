package io.unico.internal;

/**
 * integer value holder.
 */
public class IntHolder {

    /**
     * value.
     */
    public int value;
}
