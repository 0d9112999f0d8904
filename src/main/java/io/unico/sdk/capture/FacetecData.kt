package io.unico.sdk.capture

/** The `facetecData` part of the capture configuration; no field of it is read. */
class FacetecData
