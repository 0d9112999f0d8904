package io.unico.sdk.capture

/**
 * The type of a step that takes [P] and gives [R]; the interfaces that extend it name their
 * argument and result.
 */
interface invoke<in P, out R>
