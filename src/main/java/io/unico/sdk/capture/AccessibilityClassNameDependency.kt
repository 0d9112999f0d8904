package io.unico.sdk.capture

/** What a [AccessibilityClassNameComponent] is made with; registered in the service locator. */
interface AccessibilityClassNameDependency
