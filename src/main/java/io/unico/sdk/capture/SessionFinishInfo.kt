package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult

/** What a face scan session leaves for the host besides its outcome: the session, the predict mode and the controller's state. */
class SessionFinishInfo(
    val session: FaceTecSessionResult?,
    val faceInference: Int?,
    val sessionState: String?,
    val sessionMetrics: String?,
)
