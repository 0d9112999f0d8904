package io.unico.internal

/** Which of the two servers a connection is for: the analysis API or the events journal. */
enum class ConnectionType { API, EVENTS }
