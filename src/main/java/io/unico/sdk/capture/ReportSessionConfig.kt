package io.unico.sdk.capture

/**
 * The session configuration that [SessionReporterImpl] saves and reports (it names it SessionConfig,
 * a name that already means the session's context and preferences).
 */
class ReportSessionConfig(
    private val identifier: String?,
    private val sessionId: String?,
    private val label: String?,
    private val timestamp: Long?,
    private val enabled: Boolean?,
    private val description: String?,
    private val fileInfo: FileInfo?,
    private val labelText: String?,
    private val filesInfo: Any?,
    private val backupInfo: Any?,
    private val appearanceMode: AttributionTagInfo?,
    private val items: Any?,
    private val resourceInfo: Any?,
    private val primarySettings: Any?,
    private val secondarySettings: Any?,
    private val videoConfig: VideoConfig?
) {
    fun identifier(): String? = identifier
    fun sessionId(): String? = sessionId
    fun label(): String? = label
    fun timestamp(): Long? = timestamp
    fun isEnabled(): Boolean? = enabled
    fun filesInfo(): Any? = filesInfo
    fun backupInfo(): Any? = backupInfo
    fun appearanceMode(): AttributionTagInfo? = appearanceMode
    fun items(): Any? = items
    fun resourceInfo(): Any? = resourceInfo
    fun primarySettings(): Any? = primarySettings
    fun secondarySettings(): Any? = secondarySettings
    fun videoConfig(): VideoConfig? = videoConfig

    companion object {
        /** The outlined getters: the two salts' sum picks the file info (0), the label text (1) or the description (2). */
        @JvmStatic
        fun dispatch(args: Array<Any>, salt: Int, negatedSalt: Int, seed: Int): Any? {
            val config = args[0] as ReportSessionConfig
            return when (salt + negatedSalt) {
                0 -> config.fileInfo
                1 -> config.labelText
                else -> config.description
            }
        }
    }
}
