package app.audio

/**
 * The kind of an audio input or output device.
 */
enum class AudioDeviceType {
    BUILTIN_EARPIECE, BUILTIN_SPEAKER, BUILTIN_MIC, WIRED_HEADSET, BLUETOOTH, USB, UNKNOWN
}
