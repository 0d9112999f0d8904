package io.unico.liveness.sdk.analysis

import android.os.Parcel
import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.liveness.sdk.analysis.entity.AnalysisResult
import io.unico.liveness.sdk.analysis.entity.Resolution
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzMediaTag
import io.unico.liveness.sdk.exceptions.OzException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalysisResultTest {
    private val video = OzAbstractMedia.OzVideo(OzMediaTag.VideoSelfieScan, "/tmp/scan.mp4")
    private val photo = OzAbstractMedia.OzDocumentPhoto(OzMediaTag.PhotoSelfie, "/tmp/best.png")
    private val analysis = Analysis(Analysis.Type.QUALITY, Analysis.Mode.ON_DEVICE, listOf(video, photo))

    @Test
    fun mediaWithoutOwnResultTakeTheOverallOutcome() {
        val result = AnalysisResult(true, analysis, 0.9f, mapOf<OzAbstractMedia, Pair<Boolean, Float?>>(video to (false to 0.2f)))

        assertEquals(Resolution.SUCCESS, result.resolution)
        assertEquals(listOf(Resolution.DECLINED, Resolution.SUCCESS), result.resultMedia.map { it.resolution })
        assertEquals(listOf(0.2f, null), result.resultMedia.map { it.confidenceScore })
        assertEquals(photo, result.resultMedia[1].sourceMedia.ozMedia)
    }

    @Test
    fun failedAnalysisKeepsTheServerErrorCode() {
        val result = AnalysisResult(OzException("rejected", null, 403), analysis)

        assertEquals(Resolution.FAILED, result.resolution)
        assertEquals(listOf(Resolution.FAILED, Resolution.FAILED), result.resultMedia.map { it.resolution })
        assertEquals(AnalysisResult.AnalysisError("rejected", 403), result.error)
        assertNull(AnalysisResult(IllegalStateException("x"), analysis).error?.apiErrorCode)
    }

    @Test
    fun resultSurvivesAParcel() {
        val result = AnalysisResult(false, analysis, null, null).copy(
            analysisId = "a1",
            params = mapOf("threshold" to 0.5),
            error = AnalysisResult.AnalysisError("late", 7),
        )
        val parcel = Parcel.obtain()
        result.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)

        assertEquals(result, AnalysisResult.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }
}
