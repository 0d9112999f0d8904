/*
 * Fixes Mapper's type arguments to ServiceGroupParams input and Boolean output.
 */
package io.unico.sdk.capture;

public interface ServiceGroupUpdater extends Mapper<ServiceGroupParams, Boolean> {
}
