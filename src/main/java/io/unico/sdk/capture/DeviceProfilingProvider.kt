package io.unico.sdk.capture

import br.com.makrosystems.haven.HavenHSE

/** Gives the device-profiling session id and HSE; [HavenDeviceProfiler] is one. */
interface DeviceProfilingProvider {
    fun getSessionId(): String?

    fun getHse(): HavenHSE
}
