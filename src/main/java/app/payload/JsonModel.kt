package app.payload

/**
 * A collected value that writes itself as a JSON object.
 */
abstract class JsonModel {
    abstract fun toJson(): String
}
