package io.unico.sdk.capture

/** Handles a capture mode's request. The mode module registers it. */
class RequestHandler
