/*
 * Callback that takes a nullable String and answers with a nullable Boolean.
 */
package io.unico.sdk.capture;

public interface CallingPermissionCheck extends Callback<String, Boolean> {
}
