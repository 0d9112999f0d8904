package io.unico.sdk.capture

/** The [isShown] that [ShownResolver] assembles from the registered dependencies. */
internal class getNextFocusForwardId(
    private val idLabeledBy: getNextFocusUpId,
    private val idDescribedBy: setNextFocusRightId,
    private val peekContentHeight: getNextFocusRightId,
    private val onStart: onReceiveContent,
    private val onStop: setOnReceiveContentListener,
    private val contentRecordable: onProvideAutofillVirtualStructure,
    private val handleException: autofill,
    private val finishPending: getAutofillId,
    private val checkSizePending: getReceiveContentMimeTypes,
    private val progressPending: getAutofillType,
    private val progressInterval: setAutofillId,
    private val finishTaskId: isImportantForAutofill,
    private val downloadLocalisationTaskId: getImportantForAutofill,
    private val checkDiskSpaceTaskId: setImportantForAutofill
) : isShown
