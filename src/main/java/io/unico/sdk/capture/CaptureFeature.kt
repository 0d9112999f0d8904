package io.unico.sdk.capture

/** A feature of the capture core that [FeatureRegistry] holds. */
sealed interface CaptureFeature

object CoreFeature : CaptureFeature

object AdditionalFeature : CaptureFeature
