package io.unico.internal

/** What one check of the rules engine ([LivenessAnalyzer.evaluate]) finds for a frame. */
internal enum class CheckResult {
    Passed,
    NotReady,
    Rejected,
    Failed,
    Ready,
    Reset,
    Captured,
    Confirmed,
}
