@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.unico.internal

import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalysisFlowTest {

    @Test
    fun emptyAnalysesEmitOnlyTheFailure() {
        val analyzer = LivenessAnalyzer(RuntimeEnvironment.getApplication(), OzConfig(), OzAction.Smile)
        val states = runBlocking { LivenessAnalyzer.createHashFlow(analyzer, emptyMap(), null).toList() }
        assertEquals(1, states.size)
        assertTrue(states[0] is LivenessState.Failure)
    }
}
