/*
 * Callback taking a nullable IsolatedServiceInput and returning a nullable Boolean.
 */
package io.unico.sdk.capture;

public interface IsolatedServiceCheck extends Callback<IsolatedServiceInput, Boolean> {
}
