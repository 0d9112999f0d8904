/*
 * Maps a config data source value into a ConfigModel marked not null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface Converter {

    @NotNull
    ConfigModel convert(@NotNull AcessoBioConfigDataSource value);
}
