/*
 * Getter whose get returns a map keyed by String.
 */
package io.unico.sdk.capture;

import java.util.Map;

public interface MapGetter extends Getter<Map<String, ? extends Object>> { }
