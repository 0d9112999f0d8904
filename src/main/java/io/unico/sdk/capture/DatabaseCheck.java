/*
 * ResultMapper from DatabaseInput to an Outcome wrapping a Boolean, with nothing added.
 */
package io.unico.sdk.capture;

public interface DatabaseCheck extends ResultMapper<DatabaseInput, Outcome<Boolean>> {
}
