package io.unico.sdk.capture

/** What a [AutofillResult] is made with; registered in the service locator. */
interface CWASProvideStructure
