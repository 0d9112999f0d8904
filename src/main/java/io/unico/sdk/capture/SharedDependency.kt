package io.unico.sdk.capture

/** What a [DefaultContextService] is made with; the service locator hands it out once a module registers it. */
interface SharedDependency
