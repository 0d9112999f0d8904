/*
 * Declares no members and, being final, cannot be extended.
 */
package io.unico.sdk.capture;

public final class SdkConstants {
}
