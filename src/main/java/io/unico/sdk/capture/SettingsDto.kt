package io.unico.sdk.capture

/** The capture settings as the server sends them. */
class SettingsDto {
    class Body(
        private val id: String?,
        private val label: String?,
        private val options: Options?,
        private val flags: Flags?,
        private val timeout: Long?,
    ) {
        fun label() = label
        fun options() = options
        fun flags() = flags
        fun timeout() = timeout

        companion object {
            /** The body's id. */
            @JvmStatic
            fun dispatch(args: Array<Any?>, salt: Int, negatedSalt: Int, seed: Int): Any? = (args[0] as Body).id
        }
    }

    class Options(
        private val enabled: Boolean?,
        private val required: Boolean?,
        private val visible: Boolean?,
        private val group: Group?,
    ) {
        fun enabled() = enabled
        fun required() = required
        fun visible() = visible
        fun group() = group
    }

    class Group(private val items: List<Item>?) {
        fun items() = items
    }

    class Item(private val key: String, private val value: String) {
        fun key() = key
        fun value() = value
    }

    class Flags(private val active: Boolean?, private val strict: Boolean?, private val verbose: Boolean?) {
        fun active() = active
        fun strict() = strict
        fun verbose() = verbose
    }
}
