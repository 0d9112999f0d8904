package io.unico.sdk.capture

/** The repository that [ReflectiveNodeInfoLoader] supplies. */
interface NodeInfoRepository
