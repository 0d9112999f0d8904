package io.unico.liveness.sdk.core.model

import java.util.Locale

/** Language of the liveness screen. */
enum class OzLocalizationCode {
    EN,
    ES,
    PT;

    val locale: Locale
        get() = Locale(name.lowercase(Locale.ROOT))
}
