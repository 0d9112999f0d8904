package io.unico.sdk.capture

/**
 * Stores parameters in two maps: OPTION-typed parameters go into a defaults map that starts with
 * OPTION set to false, and all others go into a values map. toMap nests the defaults under the
 * OPTIONS key, and reset restores both maps to their starting contents.
 */
class BioStateManager: ParameterStore {
    private var values: MutableMap<String, Any> = mutableMapOf()
    private var defaults: MutableMap<String, Any> = mutableMapOf(Pair(ParameterKey.OPTION.keyName(), false))

    override fun toMap(): Map<String, Any> {
        // The live defaults map and the internal values map are handed out as they are, so later
        // add calls also show through a map returned earlier.
        values[ParameterKey.OPTIONS.keyName()] = defaults
        return values
    }

    override fun add(model: Parameter): Boolean {
        when (model.type()) {
            // A repeated key replaces the earlier value, and add returns true in every case.
            ParameterKey.OPTION -> defaults[model.type().keyName()] = model.value()
            else -> values[model.type().keyName()] = model.value()
        }
        return true
    }

    override fun reset(): Boolean {
        values = mutableMapOf()
        defaults = mutableMapOf(Pair(ParameterKey.OPTION.keyName(), false))
        return true
    }
}
