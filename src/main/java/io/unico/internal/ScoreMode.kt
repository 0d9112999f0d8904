package io.unico.internal

/** How the rules engine folds a frame key's stored scores and the newest one into one score. */
internal enum class ScoreMode(val aggregator: CustomFunction) {
    /** Mean of every score so far. */
    Running({ values -> values.average().toFloat() }),

    /** Sum of every score so far. */
    Accumulated({ values -> values.sum() }),

    /** Mean of the last scores of the key's window. */
    Windowed({ values -> values.average().toFloat() }),

    /** Lowest score of the key's window: every frame of it has to pass. */
    Sliding({ values -> values.minOrNull() ?: 0f }),

    /** The newest score alone. */
    Recent({ values -> values.lastOrNull() ?: 0f }),
}
