/*
 * Adds no members of its own and only inherits its parent interface's contract.
 */
package io.unico.sdk.capture;

public interface getColorIconTakePictureButton extends UnicoCheckLoaderloadSdkInjections110 {

}
