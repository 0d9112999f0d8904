package io.unico.sdk.capture

/** The structure that [VirtualStructureProvider] supplies. */
interface VirtualStructure
