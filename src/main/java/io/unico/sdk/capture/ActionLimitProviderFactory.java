package io.unico.sdk.capture;

import kotlin.jvm.functions.Function0;

/** Makes the {@link ActionLimitProvider} that the capture module's mode definition registers. */
final class ActionLimitProviderFactory implements Function0<ActionLimitProvider> {
    static final ActionLimitProviderFactory INSTANCE = new ActionLimitProviderFactory();

    @Override
    public ActionLimitProvider invoke() {
        return new ActionLimitProvider();
    }
}
