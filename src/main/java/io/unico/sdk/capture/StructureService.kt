package io.unico.sdk.capture

/** The service that the structure repository reads through. */
interface StructureService
