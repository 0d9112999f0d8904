/*
 * Declares a Mapper type that takes ReceiverParams and yields a Boolean.
 */
package io.unico.sdk.capture;

public interface CaptureReceiver extends Mapper<ReceiverParams, Boolean> {
}
