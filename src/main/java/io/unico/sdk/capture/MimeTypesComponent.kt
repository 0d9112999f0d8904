package io.unico.sdk.capture

/** The component that [MimeTypesFactory] supplies. */
interface MimeTypesComponent : getReceiveContentMimeTypes
