package io.unico.sdk.capture

/** The settings source's name for an [ErrorReport]. */
typealias ErrorEvent = ErrorReport

/** The settings source's name for where an error arose: an [ErrorInfo]. */
typealias ErrorOrigin = ErrorInfo

/** The settings source's name for an [EnvironmentConfig]. */
typealias EnvironmentProvider = EnvironmentConfig
