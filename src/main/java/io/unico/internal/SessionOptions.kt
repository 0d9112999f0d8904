package io.unico.internal

/** The options a liveness session was started with, as its session info reports them. */
class SessionOptions
