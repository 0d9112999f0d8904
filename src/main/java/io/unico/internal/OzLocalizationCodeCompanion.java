/*
 * Declares interfaces for a controller that processes media and runs actions, for an analysis
 * request that is also a LifecycleOwner, and for an analysis callback, plus a companion helper
 * that shows a hint. The static helpers in AnalysisRequest fill in default arguments from a bit
 * mask before forwarding to updateHint or shutDown, and they reject a non-null marker.
 * Companion.showMessage goes through updateHintWithDefaults. Presenter and Recorder declare no
 * methods.
 */
package io.unico.internal;

import android.content.Context;
import android.util.Size;

import androidx.lifecycle.LifecycleOwner;

import io.unico.liveness.sdk.core.model.OzAbstractMedia;
import io.unico.liveness.sdk.core.model.OzAction;
import io.unico.liveness.sdk.customization.Icon;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OzLocalizationCodeCompanion {

    final class Companion {

        private Companion() {
        }

        // Shows the hint text on the target's screen, without an icon.
        public static void showMessage(@NotNull AnalysisRequest target, int hintTextRes) {
            // Mask 2 makes the helper pass null for the icon, and the null marker avoids its
            // exception; hintTextRes goes in as updateHint's first int argument.
            AnalysisRequest.updateHintWithDefaults(target, hintTextRes, null, 2, null);
        }
    }

    interface Presenter {
    }

    interface Recorder {
    }

    interface AnalysisCallback {

        /**
         * The id is nullable, so implementations must handle a call that carries no id.
         */
        void getAnalyses(@Nullable Long analysisId);
    }

    interface Controller {

        void processMedia(@NotNull OzAbstractMedia media,
                          @NotNull Context uiContext);

        void startActions(@NotNull Context context, @NotNull List<? extends OzAction> analyses);

        void onStatusChange();

        void pause();

        void resume();

        boolean onSuccess();

        void setNetworkEnabled(boolean performNetworkRequest);

        @Nullable
        Size getPreviewSize();
    }

    interface AnalysisRequest extends LifecycleOwner {

        // Applies default arguments: bit 2 of the mask drops the results, bit 4 the bounding box.
        static void shutDownWithDefaults(AnalysisRequest request, int analysisId, List results, String boundingBoxJson,
                                         int mask, Object marker) {
            // Any non-null marker aborts with UnsupportedOperationException before shutDown is
            // called.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: shutDown");
            }
            // Mask 6 nulls both optional arguments, mask 2 only results and mask 4 only
            // boundingBoxJson, while mask 0 passes both through.
            request.shutDown(analysisId, (mask & 2) != 0 ? null : results, (mask & 4) != 0 ? null : boundingBoxJson);
        }

        // Applies default arguments: bit 2 of the mask drops the icon.
        static void updateHintWithDefaults(AnalysisRequest request, int analysisId, Icon icon, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateHint");
            }
            // Mask 0 forwards the icon; any mask with bit 2 set, such as 2 or 3, forwards null.
            request.updateHint(analysisId, (mask & 2) != 0 ? null : icon);
        }

        @NotNull
        Context getUiContext();

        void start();

        void setPerformNetworkRequest(boolean performNetworkRequest);

        void updateHint(int analysisId, @Nullable Icon icon);

        void reset();

        void setProgress(float progress);

        void setLevel(float level);

        void shutDown(int analysisId, @Nullable List<? extends OzAbstractMedia> results,
                      @Nullable String boundingBoxJson);

        void finish();
    }
}
