package io.unico.sdk.capture;

import kotlin.jvm.functions.Function0;

/** Makes the {@link ShortcutRequestHandler} that the capture module's mode definition registers. */
final class ShortcutRequestHandlerFactory implements Function0<ShortcutRequestHandler> {
    static final ShortcutRequestHandlerFactory INSTANCE = new ShortcutRequestHandlerFactory();

    @Override
    public ShortcutRequestHandler invoke() {
        return new ShortcutRequestHandler();
    }
}
