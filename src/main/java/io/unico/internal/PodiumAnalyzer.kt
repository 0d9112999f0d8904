package io.unico.internal

/** The on-device analysis; the SDK creates it on first use. */
class PodiumAnalyzer
