package io.unico.internal

/**
 * The receiver that the server models hand packed values to; its instance field and receiving
 * method are reached only by their hidden names.
 */
class ValueReceiver
