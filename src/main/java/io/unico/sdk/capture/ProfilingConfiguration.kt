package io.unico.sdk.capture

/** The configuration that [HavenDeviceProfiler] reads its environment from (it names it SdkConfiguration, which holds none). */
interface ProfilingConfiguration {
    fun getEnvironment(): SdkEnvironment
}
