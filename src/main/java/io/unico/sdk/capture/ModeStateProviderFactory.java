package io.unico.sdk.capture;

import kotlin.jvm.functions.Function0;

/** Makes the {@link ModeStateProvider} that the capture module's mode definition registers. */
final class ModeStateProviderFactory implements Function0<ModeStateProvider> {
    static final ModeStateProviderFactory INSTANCE = new ModeStateProviderFactory();

    @Override
    public ModeStateProvider invoke() {
        return new ModeStateProvider();
    }
}
