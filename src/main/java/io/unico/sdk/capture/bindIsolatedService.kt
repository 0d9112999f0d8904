package io.unico.sdk.capture

/** What [ReflectiveStringLambda] makes for [getAssets] to register; its callers use no member of it. */
interface bindIsolatedService
