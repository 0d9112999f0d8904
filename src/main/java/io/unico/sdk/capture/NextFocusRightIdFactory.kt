/*
 * Makes creating a getNextFocusRightId available as a supplier function, with invoke delegating to
 * create.
 */
package io.unico.sdk.capture

internal object NextFocusRightIdFactory : () -> getNextFocusRightId {

    override fun invoke() = create()

    fun create() = getNextFocusRightId()
}
