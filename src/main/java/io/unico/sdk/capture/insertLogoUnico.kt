package io.unico.sdk.capture

/** Maps a host configuration to what [startdefault] hands on. */
interface insertLogoUnico {
    fun onErrorAcessoBio(input: AcessoBioConfigDataSource): setLocale
}
