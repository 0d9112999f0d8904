package io.unico.sdk.capture;

import kotlin.jvm.functions.Function0;

/** Makes the {@link RequestHandler} that the capture module's mode definition registers. */
final class RequestHandlerFactory implements Function0<RequestHandler> {
    static final RequestHandlerFactory INSTANCE = new RequestHandlerFactory();

    @Override
    public RequestHandler invoke() {
        return new RequestHandler();
    }
}
