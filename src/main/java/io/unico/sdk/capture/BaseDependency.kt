package io.unico.sdk.capture

/** What the feature repository and gateway are made with. */
interface BaseDependency
