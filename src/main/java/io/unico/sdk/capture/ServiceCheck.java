/*
 * Callback taking a nullable ServiceInput and returning a nullable Boolean.
 */
package io.unico.sdk.capture;

public interface ServiceCheck extends Callback<ServiceInput, Boolean> {
}
