package io.unico.internal

/** What a capture session does when a recorded video is dropped. */
class VideoDroppedHandler
