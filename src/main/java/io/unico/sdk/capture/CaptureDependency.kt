package io.unico.sdk.capture

/** What the capture core's services are made with. */
interface CaptureDependency {
    /** The stored records that an [enforcePermission] reports. */
    fun onSystemChangedTypeCameraTimeoutFaceInference(): List<StoredRecord>

    class DefaultDependency : CaptureDependency {
        override fun onSystemChangedTypeCameraTimeoutFaceInference(): List<StoredRecord> = emptyList()
    }
}
