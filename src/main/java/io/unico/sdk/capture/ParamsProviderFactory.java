package io.unico.sdk.capture;

import kotlin.jvm.functions.Function0;

/** Makes the {@link ParamsProvider} that the capture module's mode definition registers. */
final class ParamsProviderFactory implements Function0<ParamsProvider> {
    static final ParamsProviderFactory INSTANCE = new ParamsProviderFactory();

    @Override
    public ParamsProvider invoke() {
        return new ParamsProvider();
    }
}
