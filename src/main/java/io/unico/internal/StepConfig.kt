package io.unico.internal

/** One stage (start, reset or gesture) of an action's rules, as the rules file gives it. */
class StepConfig
