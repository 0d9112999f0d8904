package io.unico.sdk.capture

/** What a [AutofillType] is made with; registered in the service locator. */
interface AutofillDependency
