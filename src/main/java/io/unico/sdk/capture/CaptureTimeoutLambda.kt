package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineScope

// 코루틴에서 실행되어 owner의 타임아웃 처리를 호출하는 블록
internal fun captureTimeoutLambda(owner: CameraxSelfie): suspend CoroutineScope.() -> Unit = {
    owner.onCaptureTimeout()
}
