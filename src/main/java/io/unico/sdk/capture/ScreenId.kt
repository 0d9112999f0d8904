package io.unico.sdk.capture

/** The capture screens that [ScreenTracker] follows. */
enum class ScreenId {
    CameraXBaseActivity,
}
