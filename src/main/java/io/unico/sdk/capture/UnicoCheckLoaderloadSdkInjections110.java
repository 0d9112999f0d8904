package io.unico.sdk.capture;

/** The type that {@link getColorIconTakePictureButton} extends; its users call no member of it. */
public interface UnicoCheckLoaderloadSdkInjections110 {
}
