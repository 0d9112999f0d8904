package io.unico.sdk.capture

/** The local side of the captures that a [CaptureRepositoryImpl] is made over. */
class CaptureLocalDataSource
