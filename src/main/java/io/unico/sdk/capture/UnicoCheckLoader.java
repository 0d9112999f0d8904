/*
 * Specialises getColorTextBottomDocument with obtainStyledAttributes and adds no members.
 */
package io.unico.sdk.capture;

public interface UnicoCheckLoader extends getColorTextBottomDocument<obtainStyledAttributes> { }
