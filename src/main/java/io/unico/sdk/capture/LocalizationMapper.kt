package io.unico.sdk.capture

import io.unico.liveness.sdk.core.model.OzLocalizationCode
import java.util.Locale

/** Maps the host's language tag (such as "en-US") to the liveness screen's language. */
class LocalizationMapper {
    companion object {
        /** Portuguese where the tag's language is none that the screen speaks. */
        @JvmStatic
        fun toLocalizationCode(languageTag: String): OzLocalizationCode {
            val language = Locale.forLanguageTag(languageTag.replace('_', '-')).language
            return OzLocalizationCode.values().firstOrNull { it.locale.language == language } ?: OzLocalizationCode.PT
        }
    }
}
