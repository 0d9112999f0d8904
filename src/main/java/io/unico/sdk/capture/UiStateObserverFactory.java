package io.unico.sdk.capture;

import kotlin.jvm.functions.Function0;

/** Makes the {@link UiStateObserver} that the capture module's mode definition registers. */
final class UiStateObserverFactory implements Function0<UiStateObserver> {
    static final UiStateObserverFactory INSTANCE = new UiStateObserverFactory();

    @Override
    public UiStateObserver invoke() {
        return new UiStateObserver();
    }
}
