package io.unico.liveness.sdk.customization

/** Side of the face frame that a hint animation points at. */
enum class Orientation { TOP, BOTTOM, LEFT, RIGHT }
