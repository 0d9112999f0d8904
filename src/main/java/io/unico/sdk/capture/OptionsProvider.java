/*
 * Supplies Sentry SDK options; Default builds a new SentryOptions on each call, so callers get
 * separate instances.
 */
package io.unico.sdk.capture;

import io.sentry.SentryOptions;

import org.jetbrains.annotations.NotNull;

public interface OptionsProvider {

    @NotNull
    SentryOptions options();

    final class Default implements OptionsProvider {
        @Override
        @NotNull
        public SentryOptions options() {
            return new SentryOptions();
        }
    }
}
