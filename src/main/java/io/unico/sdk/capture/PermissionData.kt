package io.unico.sdk.capture

/** The permission request that [CaptureData] holds; no field of it is read. */
class PermissionData
