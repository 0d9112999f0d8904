/*
 * Collects the fields of one capture event through setter calls, then packs them into a
 * RecordedCaptureEvent and hands it to the shared EventDispatcher on submit. The setters only
 * store values, and nothing is sent until submit. reset sets every field back to null or false, or
 * to a new list, so the same instance can be reused. Text records from metadata are added to
 * entries only while TrackingSettings reports that tracking is enabled.
 */
package io.unico.sdk.capture

import java.util.ArrayList
import io.unico.sdk.capture.CaptureEventDispatcher as EventDispatcher
import io.unico.sdk.capture.CaptureOutput as CaptureResult
import io.unico.sdk.capture.EventMetadata as CaptureMetadata
import io.unico.sdk.capture.RecordedCaptureEvent as CaptureEvent

class CaptureEventRecorder : CaptureEventCollector {
    private var keyText: String? = null
    private var width: Int? = null
    private var height: Int? = null
    private var sessionId: Int? = null
    private var count: Int? = null
    private var label: String? = null
    private var requestedFlag = false
    private var info: ElapsedTime? = null
    private var projectId: CaptureMode? = null
    private var attributionTag: EventOrigin? = null
    private var entries: MutableList<TextRecord> = ArrayList()
    private var path: CaptureMetadata? = null
    private var classLoader: CaptureConfig? = null
    private var text: CaptureResult? = null

    /**
     * A null record, or any null part of one, is stored as empty text, so each entry always holds
     * three strings; nothing is added while tracking is off.
     */
    private fun addEntry(from: TextRecord?) {
        if (TrackingSettings.INSTANCE.isEnabled()) {
            entries.add(
                TextRecord(
                    from?.firstText() ?: "",
                    from?.secondText() ?: "",
                    from?.thirdText() ?: "",
                )
            )
        }
    }

    override fun setMetadata(metadata: CaptureMetadata) {
        this.path = metadata
        addEntry(metadata.record())
    }

    /**
     * Sends whatever is set at call time, and unset fields go out as null. The other null slots
     * are always null here. submit does not clear state, so a second call without reset sends the
     * same values again.
     */
    override fun submit() {
        EventDispatcher.INSTANCE.dispatch(
            CaptureEvent(
                attributionTag,
                null,
                keyText,
                null,
                label,
                null,
                null,
                EventContext(null, null),
                EventAttachments(null, null, null),
                null,
                requestedFlag,
                CaptureCounters(height, width, count, sessionId),
                info?.value(),
                projectId?.name,
                classLoader,
                text,
                entries,
                path,
            )
        )
    }

    override fun setElapsed(value: Int) {
        info = ElapsedTime(value.toLong())
    }

    override fun reset() {
        label = null
        keyText = null
        count = null
        sessionId = null
        width = null
        height = null
        info = null
        requestedFlag = false
        projectId = null
        entries = ArrayList()
        classLoader = null
        path = null
        text = null
        attributionTag = null
    }

    override fun setMode(mode: CaptureMode) = true.also { projectId = mode }
    override fun setOrigin(origin: EventOrigin) {
        attributionTag = origin
    }

    override fun setKeyText(value: String) {
        keyText = value
    }

    override fun markRequested() {
        requestedFlag = true
    }

    override fun setResult(result: CaptureResult) = true.also { text = result }
    /**
     * Each Long is narrowed with toInt, which keeps only the low 32 bits, so 4294967297 becomes 1.
     * third goes to width, while height comes only from setHeight.
     */
    override fun setCounts(first: Long, second: Long, third: Long) {
        sessionId = first.toInt()
        count = second.toInt()
        width = third.toInt()
    }

    override fun setHeight(value: Long) {
        height = value.toInt()
    }

    override fun setConfig(config: CaptureConfig) = true.also { this.classLoader = config }
    override fun setLabel(value: String) {
        label = value
    }
}
