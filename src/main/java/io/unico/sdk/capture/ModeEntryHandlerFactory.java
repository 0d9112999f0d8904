package io.unico.sdk.capture;

import kotlin.jvm.functions.Function0;

/** Makes the {@link ModeEntryHandler} that the capture module's mode definition registers. */
final class ModeEntryHandlerFactory implements Function0<ModeEntryHandler> {
    static final ModeEntryHandlerFactory INSTANCE = new ModeEntryHandlerFactory();

    @Override
    public ModeEntryHandler invoke() {
        return new ModeEntryHandler();
    }
}
