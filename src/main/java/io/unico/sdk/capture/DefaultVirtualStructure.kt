package io.unico.sdk.capture

class DefaultVirtualStructure(val source: VirtualStructureSource) : VirtualStructure
