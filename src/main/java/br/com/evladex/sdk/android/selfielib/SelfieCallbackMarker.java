/*
 * An empty interface with no methods, usable only as a type marker.
 */
package br.com.evladex.sdk.android.selfielib;

public interface SelfieCallbackMarker {}
