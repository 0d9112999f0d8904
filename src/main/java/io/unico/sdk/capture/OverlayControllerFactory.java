package io.unico.sdk.capture;

import kotlin.jvm.functions.Function0;

/** Makes the {@link OverlayController} that the capture module's mode definition registers. */
final class OverlayControllerFactory implements Function0<OverlayController> {
    static final OverlayControllerFactory INSTANCE = new OverlayControllerFactory();

    @Override
    public OverlayController invoke() {
        return new OverlayController();
    }
}
