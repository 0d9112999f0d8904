/*
 * One method maps a File and a string to a File; the other writes a string to a File and may throw
 * IOException.
 */
package io.unico.sdk.capture;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface FileHandler {

    @NotNull
    File FileHandler(@NotNull File file, @NotNull String value);

    void write(@NotNull File file, @NotNull String value) throws IOException;
}
