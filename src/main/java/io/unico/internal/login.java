package io.unico.internal;

/** The body that opens an event session on the events server; the SDK opens none yet. */
public class login {
}
