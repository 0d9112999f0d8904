package io.unico.internal

import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig

internal abstract class AnalysisSession(
    private val request: AnalysisApi.AnalysisRequest,
    private val config: OzConfig,
    private var actions: List<OzAction>,
    private val sourceId: Int
) : AnalysisApi.Listener, ErrorHandler {
    private var mediaIndex = 0
    private var hash: RequestHash? = null
    private var uploadIndex = 0
    private var statusChangeTime = 0L

    abstract fun onAnalysisCompleted()

    abstract fun onResult(success: Boolean, message: String?)

    fun requestHash(): RequestHash? {
        val first = branchCounter + 55
        val state = first % 128
        branchState = state
        val currentHash = hash
        val second = state + 117
        branchCounter = second % 128
        if ((if (second % 2 != 0) 1 else 0) != 1) {
            return currentHash
        }
        throw NullPointerException()
    }

    private fun processMedia(media: OzAbstractMedia) {
        dispatch(arrayOf(this, media), 1039938846, -1039938840, System.identityHashCode(this))
    }

    fun trackEvent(timestamp: Long?) {
        val eventType = AnalyticsEvents.EventType.ANALYSIS_UPDATE
        val actionNames = ArrayList<String>(actions.size)
        val iterator = actions.iterator()
        val first = branchState + 5
        branchCounter = first % 128
        while (iterator.hasNext()) {
            actionNames.add(iterator.next().name)
        }
        val action = currentAction()
        val actionName: String?
        if ((if (action != null) 28 else 78) != 28) {
            actionName = null
        } else {
            val second = branchCounter + 89
            branchState = second % 128
            if ((if (second % 2 == 0) 52 else 60) != 60) {
                action!!.name
                throw NullPointerException()
            }
            actionName = action!!.name
        }
        val uploadState = uploadState()
        val abInfo = AnalyticsEvents.EventPayload.AbInfo(config.abFlags)
        AnalyticsTracker.dispatch(
            arrayOf<Any?>(
                eventType,
                AnalyticsEvents.EventPayload(actionNames, actionName, uploadState, abInfo = abInfo),
                timestamp,
                false,
                8,
                null
            ),
            1361562286, -1361562286, 8
        )
    }

    companion object {
        private var decodeTable: ByteArray? = null
        private var decodeSeed = 0

        // counters driving the opaque branch conditions
        private var branchCounter = 0
        private var branchState = 0

        private fun mediaSourceOf(args: Array<Any?>): Any? {
            val session = args[0] as AnalysisSession
            val first = branchCounter + 121
            branchState = first % 128
            if ((if (first % 2 == 0) 89 else 61) == 61) {
                val source = session.getMediaSource()
                val second = branchCounter + 109
                branchState = second % 128
                if ((if (second % 2 == 0) 1 else 0) != 0) {
                    @Suppress("DIVISION_BY_ZERO")
                    val quotient = 71 / 0
                    return source
                }
                return source
            }
            session.getMediaSource()
            throw NullPointerException()
        }

        // builds a string from the encoded byte table and stores it in out[0]
        private fun decodeString(lengthKey: Short, seedKey: Short, offsetKey: Short, out: Array<Any?>) {
            var index = 3 - offsetKey * 2
            var value = seedKey * 4 + 97
            val table = decodeTable
            val length = 1 - lengthKey * 2
            val result = ByteArray(length)
            val last = length - 1
            var position: Int
            if (table == null) {
                position = 0
                value = last + index
            } else {
                position = 0
            }
            while (true) {
                result[position] = value.toByte()
                index++
                if (position == last) {
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                position++
                value = table!![index] + value
            }
        }

        @JvmStatic
        fun initStatics() {
            decodeTable = byteArrayOf()
            decodeSeed = 36
        }
    }
}
