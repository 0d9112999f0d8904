package io.unico.sdk.capture

/** What the loader's graph keeps its error values and error list in; [UnicoCheckException] is it. */
interface ExceptionContract : ValueStore, ListStore
