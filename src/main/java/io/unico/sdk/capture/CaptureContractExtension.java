/*
 * Adds no members; it only re-exposes CaptureContract under another type name.
 */
package io.unico.sdk.capture;

public interface CaptureContractExtension extends CaptureContract {
}
