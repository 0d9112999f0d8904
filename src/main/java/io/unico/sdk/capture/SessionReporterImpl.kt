/*
 * Keeps the metric and session config passed in by earlier calls and turns them into one
 * SessionReport when sendReport runs. saveConfig applies primary settings, dispatches the video
 * config and applies secondary settings before keeping the config. Until saveConfig has returned,
 * sendReport sees null for every config-derived field.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureInfo as AppearanceInfo
import io.unico.sdk.capture.ReportSessionConfig as SessionConfig

internal class SessionReporterImpl (
    private val sendReportUseCase: SendReportUseCase,
    private val applyPrimarySettings: ApplyPrimarySettingsUseCase,
    private val dispatchVideoConfig: DispatchVideoConfigUseCase,
    private val applySecondarySettings: ApplySecondarySettingsUseCase
) : SessionReporter{

    private var config : SessionConfig ? = null
    private var secondaryStyle : StyleConfig? = null
    private var primaryStyle : StyleConfig ? = null
    private var themeCode : ThemeCode ? = null
    private var colorScheme : ColorScheme? = null
    private var metric: Double? = null

    override fun saveMetric(metric: Double?): Boolean {
        this.metric = metric
        return true
    }

    /**
     * The config is stored only after all three use cases return, so an exception in any of them
     * leaves the previous config in place; their results are ignored.
     */
    override fun saveConfig(config: SessionConfig): Boolean {
        applyPrimarySettings.execute(config.primarySettings())
        dispatchVideoConfig.execute(config.videoConfig())
        applySecondarySettings.execute(config.secondarySettings())
        this.config = config
        return true
    }

    override fun sendReport(): Boolean {

        // A null result from the report use case is returned as false.
        return sendReportUseCase.execute(
            SessionReport(
                config?.identifier(),
                config?.sessionId(),
                config?.let {
                    // Each dispatch result is cast with as to a nullable type, so a null result
                    // passes but a non-null value of another type throws ClassCastException.
                    SessionConfig.dispatch(arrayOf<Any>(it), -1274370415, 1274370417, System.identityHashCode(it)) as String?
                },
                config?.label(),
                metric,
                secondaryStyle?.colors()?.backgroundColors()?.let { it.firstOrNull() }?.value(),
                config?.let {
                    SessionConfig.dispatch(arrayOf<Any>(it), -145615941, 145615941, System.identityHashCode(it)) as FileInfo?
                },
                ReportLabel(
                    config?.let {
                        SessionConfig.dispatch(arrayOf<Any>(it), 1523619204, -1523619203, System.identityHashCode(it)) as String?
                    }
                ),
                ReportTime(config?.timestamp()),
                config?.filesInfo(),
                config?.isEnabled(),
                config?.backupInfo(),
                colorScheme,
                AppearanceInfo(
                    config?.appearanceMode(),
                    ThemeInfo(
                        themeCode,
                        primaryStyle?.colors()?.backgroundColors(),
                        primaryStyle?.colors()?.titleColors(),
                        primaryStyle?.colors()?.descriptionColors()
                    )
                ),
                config?.items(),
                config?.resourceInfo()
            )
        ) ?: false
    }
}
