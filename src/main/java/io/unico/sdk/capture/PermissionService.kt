package io.unico.sdk.capture

/** The service that [PermissionProviderLambda] supplies. */
interface PermissionService
