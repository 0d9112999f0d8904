@file:Suppress("UNCHECKED_CAST")
@file:OptIn(ExperimentalCoroutinesApi::class)

package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import frames.FrameResult
import imaging.BitmapSource
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow

/**
 * The per-action rules engine. Each camera frame ([onFrameResult]) is scored by the on-device
 * analyses ([buildFlow]); the scores are published on [statusFlow] and folded per [FrameKey]; then
 * [AnalysisFlow] checks them against the rules ([evaluate]) and the resulting [LivenessState] is
 * published on [updateFlow], which the screen follows through [analyses]. It is the
 * [ActionSession] that the presenter's factory ([AnalysisHashFactory]) makes for each action.
 */
internal class LivenessAnalyzer(context: Context, config: OzConfig, val action: OzAction) : ActionSession {

    enum class Phase { Initial, Active, Final }

    enum class CheckMode { Start, Progress, Confirm }

    val frameScores: MutableMap<FrameKey, FloatArray> = linkedMapOf(QUALITY to FloatArray(0))

    var phase = Phase.Initial

    var startTimeMillis = System.currentTimeMillis()
        private set

    val timeoutMillis: Long? = if (action == OzAction.Blank) null else TIMEOUT_MILLIS

    val holdThresholdMillis = HOLD_THRESHOLD_MILLIS

    var bestFrame: Bitmap? = null
        private set

    private var phaseStartMillis = startTimeMillis

    @Volatile
    private var paused = false

    /** The hint and scores of the last check that did not pass. */
    private var lastCheck: Pair<RuleHint?, Map<FrameKey, Float>>? = null

    private val frames = MutableSharedFlow<BitmapSource>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    val statusFlow = MutableSharedFlow<Map<String, AnalysisStatus>>(replay = 1)

    val updateFlow = MutableSharedFlow<LivenessState>(extraBufferCapacity = 16)

    val analyses: SharedFlow<LivenessState> get() = updateFlow

    /** Frames without a bitmap, and frames while paused, are dropped. */
    override fun onFrameResult(result: FrameResult) {
        val bitmap = result.getBitmap() ?: return
        if (!paused) frames.tryEmit(BitmapSource { bitmap })
    }

    override fun frameScale(): Float = DEFAULT_FRAME_SCALE

    /** The action starts over: a new attempt begins at its start check with no scores kept. */
    override fun onAttemptFailed() {
        phase = Phase.Initial
        startTimeMillis = System.currentTimeMillis()
        phaseStartMillis = startTimeMillis
        bestFrame = null
        lastCheck = null
        frameScores.keys.forEach { frameScores[it] = FloatArray(0) }
    }

    override fun pause() {
        paused = true
    }

    override fun release() {
        paused = true
        bestFrame = null
    }

    /** Runs the rules on the frames as they come; a newer frame cancels the work on an older one. */
    override suspend fun process() {
        paused = false
        frames.flatMapLatest(HashFlowLambda(this, null) as suspend (BitmapSource) -> Flow<LivenessState>)
            .collect(HashFlowCollector(this))
    }

    /** How long the active phase runs: a scan holds the face for its whole length. */
    fun phaseDurationMillis(): Long = if (action == OzAction.Scan) SCAN_MILLIS else PHASE_MILLIS

    /**
     * Checks the folded [scores]: at the start every score has to reach the threshold, while
     * active the action fails once it runs past its time, and the confirm check passes the action
     * or restarts its phase.
     */
    fun evaluate(mode: CheckMode, analyses: Map<String, AnalysisStatus>, scores: Map<FrameKey, Float>): Pair<CheckResult, RuleHint?> {
        if (analyses.isEmpty() || scores.isEmpty()) return CheckResult.NotReady to null
        val passed = scores.values.all { it >= PASS_SCORE }
        return when (mode) {
            CheckMode.Start -> if (passed) CheckResult.Passed to null
            else CheckResult.Rejected to RuleHint(R.string.action_hint_not_centered)
            CheckMode.Progress -> if (timeoutMillis != null && System.currentTimeMillis() - startTimeMillis > timeoutMillis) {
                CheckResult.Failed to lastCheck?.first
            } else {
                CheckResult.Passed to null
            }
            CheckMode.Confirm -> if (passed) CheckResult.Confirmed to null
            else CheckResult.Reset to RuleHint(R.string.action_hint_not_centered)
        }
    }

    /** Ends the action with the outcome of its last check. */
    fun finishAnalysis(action: OzAction, hint: RuleHint?, analyses: Map<String, AnalysisStatus>, scores: Map<FrameKey, Float>) {
        lastCheck = hint to scores
        phase = Phase.Final
    }

    companion object {
        /** The face frame's scale on the screen, also when there is no session. */
        const val DEFAULT_FRAME_SCALE = 0.6f
        // The rules and the model are hidden assets: the numbers and the one score key below are
        // this build's placeholders, which no file gives.
        private const val PASS_SCORE = 0.6f
        private const val TIMEOUT_MILLIS = 15_000L
        private const val PHASE_MILLIS = 1_000L
        private const val SCAN_MILLIS = 3_000L
        private const val HOLD_THRESHOLD_MILLIS = 500L

        /** The frame quality score, a mean over the last five frames. */
        private val QUALITY = FrameKey("quality", listOf(ScoreMode.Windowed), 5)

        private val qualityModel by lazy { ImageScoreModel() }

        /** Scores the frame with the on-device analyses, keyed by each analysis's id. */
        @JvmStatic
        fun buildFlow(hash: LivenessAnalyzer, frame: BitmapSource): Flow<Map<String, AnalysisStatus>> = flow {
            emit(mapOf(QUALITY.id to AnalysisStatus.Scored(qualityModel.process(frame.getBitmap()))))
        }

        @JvmStatic
        fun createHashFlow(hash: LivenessAnalyzer, analyses: Map<String, AnalysisStatus>, bitmap: Bitmap?): Flow<LivenessState> =
            flow { AnalysisFlow(analyses, hash, bitmap)(this) }

        // Routes a packed call by the sum of its first two keys.
        @JvmStatic
        fun dispatch(args: Array<out Any?>, first: Int, second: Int, third: Int): Any? {
            val hash = args[0] as LivenessAnalyzer
            return when (first + second) {
                // Restarts the phase clock, keeping the frame as the best one so far.
                2 -> {
                    hash.phaseStartMillis = System.currentTimeMillis()
                    hash.bestFrame = args[1] as Bitmap?
                    null
                }
                4 -> hash.phaseStartMillis
                5 -> {
                    hash.lastCheck = args[1] as RuleHint? to args[3] as Map<FrameKey, Float>
                    null
                }
                else -> throw UnsupportedOperationException()
            }
        }
    }
}
