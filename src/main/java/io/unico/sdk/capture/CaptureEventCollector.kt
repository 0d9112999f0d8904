package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureOutput as CaptureResult
import io.unico.sdk.capture.EventMetadata as CaptureMetadata

/** Collects what happens during a capture and submits it as one event ([CaptureEventRecorder]). */
interface CaptureEventCollector {
    fun setMetadata(metadata: CaptureMetadata)
    fun submit()
    fun setElapsed(value: Int)
    fun reset()
    fun setMode(mode: CaptureMode): Boolean
    fun setOrigin(origin: EventOrigin)
    fun setKeyText(value: String)
    fun markRequested()
    fun setResult(result: CaptureResult): Boolean
    fun setCounts(first: Long, second: Long, third: Long)
    fun setHeight(value: Long)
    fun setConfig(config: CaptureConfig): Boolean
    fun setLabel(value: String)
}
