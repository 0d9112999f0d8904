package io.unico.sdk.capture;

public interface CaptureCallback extends Processor<CaptureRequest, Object> {
}
