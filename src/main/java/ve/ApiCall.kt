package ve

/**
 * A call from the host with its named arguments.
 */
class ApiCall(private val arguments: Map<String, Any?>) {
    fun argument(key: String): Any? = arguments[key]
}
