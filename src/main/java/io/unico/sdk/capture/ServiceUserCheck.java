/*
 * Callback taking a list of ServiceUserInput and returning a nullable Boolean.
 */
package io.unico.sdk.capture;

import java.util.List;

public interface ServiceUserCheck extends Callback<List<? extends ServiceUserInput>, Boolean> {
}
