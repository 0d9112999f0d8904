package io.unico.sdk.capture

/** The host's retry flow, handed on to the liveness screen with its parameters. */
interface RetryFlowUseCase
