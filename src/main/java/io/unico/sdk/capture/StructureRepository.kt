package io.unico.sdk.capture

/** The repository that [ReflectiveStructureLoader] supplies. */
interface StructureRepository
