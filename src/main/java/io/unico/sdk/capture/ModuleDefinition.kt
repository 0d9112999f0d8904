package io.unico.sdk.capture

/** The capture module's name for a [Module]. */
typealias ModuleDefinition = Module

/** The loader's name for a [Module]. */
typealias ModuleLoader = Module
