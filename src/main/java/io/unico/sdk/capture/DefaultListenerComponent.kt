/*
 * Implements ListenerComponent around a supplied ComponentListener.
 */
package io.unico.sdk.capture

class DefaultListenerComponent(
    private val listener: ComponentListener
) : ListenerComponent
