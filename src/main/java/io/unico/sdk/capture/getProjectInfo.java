/*
 * Declares six callbacks, each taking one non-null argument. Two names are overloaded, so the
 * static type of the argument passed picks which of the pair is called.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface getProjectInfo {
   void AcessoBioListener(@NotNull onTouchEvent event);

   void onSystemChangedTypeCameraTimeoutFaceInference(@NotNull AcessoBioConfigJsonProjectInfo projectInfo);

   void onSystemChangedTypeCameraTimeoutFaceInference(@NotNull finishAffinity affinity);

   void onSystemClosedCameraTimeoutSession(@NotNull UnicoCheckCameraImplprepareSelfieCamera3 camera);

   void onUserClosedCameraManually(@NotNull AcessoBioConfigJsonProjectInfo projectInfo);

   void onUserClosedCameraManually(@NotNull onCreateOptionsMenu menu);
}
