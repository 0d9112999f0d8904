/*
 * Tracks a timeout: onUserClosedCameraManually stores a deadline that many seconds ahead, and
 * onSystemClosedCameraTimeoutSession reports whether at least one whole second remains.
 */
package io.unico.sdk.capture

import java.util.Date
import java.util.concurrent.TimeUnit

internal final class fitSystemWindows : dispatchWindowInsetsAnimationPrepare {
  private lateinit var deadline: Date

  /**
   * Throws if called before onUserClosedCameraManually, since deadline is lateinit.
   */
  override fun onSystemClosedCameraTimeoutSession(): Boolean {
    return TimeUnit.MILLISECONDS.toSeconds(deadline.getTime() - Date().getTime()) > 0L
  }

  override fun onUserClosedCameraManually(
      timeoutInSeconds: Long
  ) {
    deadline = Date(Date().getTime() + TimeUnit.SECONDS.toMillis(timeoutInSeconds))
  }

  private companion object
}
