package io.unico.sdk.capture

/** Applies the primary settings of a [ReportSessionConfig]. */
interface ApplyPrimarySettingsUseCase {
    fun execute(settings: Any?)
}
