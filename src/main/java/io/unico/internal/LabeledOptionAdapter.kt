/*
 * Gson adapter that turns a JSON string into the LabeledOption whose label() equals it; write
 * emits nothing, so this adapter only supports reading.
 */
package io.unico.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class LabeledOptionAdapter : TypeAdapter<LabeledOption?>() {
    private fun fromValue(reader: JsonReader?): LabeledOption? {
        val value = reader?.nextString()
        for (option in LabeledOption.values()) {
            if (option.label() == value) {
                return option
            }
        }
        // An unmatched string yields null instead of an error, so the field simply stays empty.
        return null
    }

    override fun read(reader: JsonReader?): LabeledOption? {
        return fromValue(reader)
    }

    override fun write(out: JsonWriter?, value: LabeledOption?) = Unit

}
