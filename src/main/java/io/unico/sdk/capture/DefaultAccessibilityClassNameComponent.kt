package io.unico.sdk.capture

/** The [AccessibilityClassNameComponent] made from the registered [AccessibilityClassNameDependency]. */
class DefaultAccessibilityClassNameComponent(private val dependency: AccessibilityClassNameDependency) : AccessibilityClassNameComponent
