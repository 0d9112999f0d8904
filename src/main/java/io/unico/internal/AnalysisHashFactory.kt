/*
 * Creates a LivenessAnalyzer from a context, config and action. Implementing Function3 lets the
 * object itself be passed wherever a three-argument factory function is expected.
 */
package io.unico.internal

import android.content.Context
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.internal.LivenessAnalyzer as AnalysisHash

internal object AnalysisHashFactory : Function3<Context, OzConfig, OzAction, AnalysisHash> {
    private fun createHash(context: Context, config: OzConfig, action: OzAction): AnalysisHash {
        return AnalysisHash(context, config, action)
    }

    override fun invoke(context: Context, config: OzConfig, action: OzAction): AnalysisHash {
        return createHash(context, config, action)
    }
}
