package io.unico.sdk.capture

/** Applies the secondary settings of a [ReportSessionConfig]. */
interface ApplySecondarySettingsUseCase {
    fun execute(settings: Any?)
}
