package io.unico.sdk.capture

/**
 * The session repository as [SessionRepositoryImpl] implements it, over a data source and a store
 * (the name [SessionRepository] already stands for the class that creates sessions on the server).
 */
internal interface SessionRepositoryContract
