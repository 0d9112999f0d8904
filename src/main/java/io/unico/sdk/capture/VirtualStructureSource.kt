package io.unico.sdk.capture

/** What [VirtualStructureProvider] builds a [VirtualStructure] on. */
interface VirtualStructureSource
