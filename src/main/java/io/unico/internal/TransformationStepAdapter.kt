package io.unico.internal

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/** Reads and writes an output's transformation: a JSON array of steps. */
class TransformationStepAdapter : TypeAdapter<List<TransformationStep>>() {
    override fun write(out: JsonWriter, value: List<TransformationStep>?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.beginArray()
        value.forEach { elementAdapter.write(out, it.value) }
        out.endArray()
    }

    override fun read(`in`: JsonReader): List<TransformationStep> {
        val steps = ArrayList<TransformationStep>()
        `in`.beginArray()
        while (`in`.hasNext()) {
            steps.add(TransformationStep(elementAdapter.read(`in`)))
        }
        `in`.endArray()
        return steps
    }

    private companion object {
        val elementAdapter: TypeAdapter<JsonElement> = Gson().getAdapter(JsonElement::class.java)
    }
}
