package io.unico.sdk.capture;

import options.Options;

import org.jetbrains.annotations.NotNull;

public interface OptionsProvider {

    @NotNull
    Options options();

    final class Default implements OptionsProvider {
        @Override
        @NotNull
        public Options options() {
            return new Options();
        }
    }
}
