/*
 * Single boolean check taking a name, a FileSink and a PrefsCleaner.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface FileCheck {

    boolean File(@NotNull String name, @NotNull FileSink sink, @NotNull PrefsCleaner cleaner);
}
