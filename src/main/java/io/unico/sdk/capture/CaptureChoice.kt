package io.unico.sdk.capture

/**
 * A choice that a capture carries, such as a [CaptureValue]. The first commit also gives it the
 * name of the [CaptureOption] class; its callers are pointed here.
 */
interface CaptureChoice {
    /** The choice made when none is given. */
    class Default : CaptureChoice
}
