/*
 * Narrows Mapper so that it maps one CheckInput to a Boolean verdict.
 */
package io.unico.sdk.capture;

public interface InputCheck
        extends Mapper<CheckInput, Boolean> {
}
