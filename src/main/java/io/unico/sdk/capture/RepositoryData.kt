package io.unico.sdk.capture

/** What a [DataRepository] holds. */
class RepositoryData
