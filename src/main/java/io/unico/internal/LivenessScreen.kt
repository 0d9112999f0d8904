package io.unico.internal

/** The liveness screen as its controller sees it. */
interface LivenessScreen {
    /** What the controller draws over the camera preview. */
    class Annotations
}
