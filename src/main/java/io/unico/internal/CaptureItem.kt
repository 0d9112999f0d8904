package io.unico.internal

/** One capture entry of an action's rules, as the rules file gives it. */
class CaptureItem
