package io.unico.internal

/** Cancels a liveness run; the presenter keeps its [Holder]. */
internal class LivenessCancelable {
    class Holder
}
