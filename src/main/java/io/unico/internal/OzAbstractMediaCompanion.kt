/*
 * Gson adapter that reads a JSON array of strings into shot-set enum values by matching each
 * value's serialName, keeping input order and dropping strings with no match; writing outputs
 * nothing.
 */
package io.unico.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class OzAbstractMediaCompanion : TypeAdapter<List<OzAbstractMediaOzShotSet>>() {
    // Writing is not supported; nothing is written
    override fun write(out: JsonWriter?, value: List<OzAbstractMediaOzShotSet>?) {
    }

    override fun read(`in`: JsonReader): List<OzAbstractMediaOzShotSet> {
        `in`.beginArray()
        // The sequence stops at the first null, which happens only once the array has no elements
        // left.
        val l = generateSequence { if (`in`.hasNext()) `in`.nextString() else null }
            .mapNotNull { name -> OzAbstractMediaOzShotSet.values().firstOrNull { it.serialName() == name } }
            .toList()
        // toList has already consumed every element, so the reader is at the array end here.
        `in`.endArray()
        return l
    }
}
