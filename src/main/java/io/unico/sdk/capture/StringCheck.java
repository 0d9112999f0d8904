/*
 * Narrows Mapper so that it maps a String to a Boolean verdict.
 */
package io.unico.sdk.capture;

public interface StringCheck
        extends Mapper<String, Boolean> {
}
