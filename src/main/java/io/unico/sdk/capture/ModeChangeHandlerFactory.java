package io.unico.sdk.capture;

import kotlin.jvm.functions.Function0;

/** Makes the {@link ModeChangeHandler} that the capture module's mode definition registers. */
final class ModeChangeHandlerFactory implements Function0<ModeChangeHandler> {
    static final ModeChangeHandlerFactory INSTANCE = new ModeChangeHandlerFactory();

    @Override
    public ModeChangeHandler invoke() {
        return new ModeChangeHandler();
    }
}
