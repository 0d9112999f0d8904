package io.unico.sdk.capture

/** A request for the configuration; its kind decides how [AcessoBioConfigJson] hands it on. */
interface ConfigRequest

class PartialConfigRequest : ConfigRequest

class CompleteConfigRequest : ConfigRequest

class AlternateConfigRequest : ConfigRequest
