/*
 * Specialises invoke with a String list and Boolean type arguments.
 */
package io.unico.sdk.capture;

import java.util.List;

public interface StringListPredicate extends invoke<List<? extends String>, Boolean> { }
