/*
 * Declares a class implementing setOnReceiveContentListener that takes eight collaborators in its
 * constructor and keeps each one as a private read-only property, with no body of its own.
 */
package io.unico.sdk.capture

class getAccessibilityDelegate(
    private val receiveContent: onReceiveContent,
    private val controller: getWindowInsetsController,
    private val autofillId: getAutofillId,
    private val mimeTypes: getReceiveContentMimeTypes,
    private val hoverEvent: dispatchHoverEvent,
    private val start: setNextFocusUpId,
    private val autofillValue: getAutofillValue,
    private val listener: removeOnLayoutChangeListener
) : setOnReceiveContentListener
