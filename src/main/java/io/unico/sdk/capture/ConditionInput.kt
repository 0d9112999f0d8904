package io.unico.sdk.capture

/** What a [CaptureCondition] is asked to accept. */
class ConditionInput
