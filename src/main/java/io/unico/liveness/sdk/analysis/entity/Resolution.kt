package io.unico.liveness.sdk.analysis.entity

/** Outcome of an analysis, from the best to the worst; a request takes the worst of its analyses. */
enum class Resolution {
    SUCCESS,
    OPERATOR_REQUIRED,
    DECLINED,
    FAILED,
}
