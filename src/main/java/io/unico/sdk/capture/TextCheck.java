/*
 * Narrows Mapper from String to Boolean, with the same type shape as StringCheck.
 */
package io.unico.sdk.capture;

public interface TextCheck
        extends Mapper<String, Boolean> {
}
