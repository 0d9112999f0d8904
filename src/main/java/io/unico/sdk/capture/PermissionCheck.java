/*
 * Callback mapping a nullable String to a nullable Boolean answer.
 */
package io.unico.sdk.capture;

public interface PermissionCheck extends Callback<String, Boolean> {
}
