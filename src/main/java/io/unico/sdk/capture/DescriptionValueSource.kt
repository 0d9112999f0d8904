package io.unico.sdk.capture

/** Loads and reads a description, as [ContentDescriptionSource] does. */
interface DescriptionValueSource : DescriptionLoader, DescriptionReader
