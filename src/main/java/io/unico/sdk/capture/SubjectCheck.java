/*
 * Narrows Mapper so that it maps one CheckSubject to a Boolean verdict.
 */
package io.unico.sdk.capture;

public interface SubjectCheck
        extends Mapper<CheckSubject, Boolean> {
}
