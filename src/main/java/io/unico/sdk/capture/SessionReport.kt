package io.unico.sdk.capture

/** What [SessionReporterImpl] sends of a session: its configuration, metric and appearance. */
class SessionReport(
    val identifier: String?,
    val sessionId: String?,
    val description: String?,
    val label: String?,
    val metric: Double?,
    val backgroundColor: String?,
    val fileInfo: FileInfo?,
    val reportLabel: ReportLabel,
    val time: ReportTime,
    val filesInfo: Any?,
    val enabled: Boolean?,
    val backupInfo: Any?,
    val colorScheme: ColorScheme?,
    val appearance: CaptureInfo,
    val items: Any?,
    val resourceInfo: Any?
)
