package io.unico.sdk.capture

/** The service that the node info repository reads through. */
interface NodeInfoService
