package io.unico.sdk.capture

/** An action that an [ActionHandler] performs. */
class Action
