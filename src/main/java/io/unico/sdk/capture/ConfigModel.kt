package io.unico.sdk.capture

/** What a [Converter] makes of an [AcessoBioConfigDataSource]. */
class ConfigModel
