/*
 * Makes creating a getNextFocusUpId available as a supplier function, with invoke delegating to
 * create.
 */
package io.unico.sdk.capture

internal object NextFocusUpIdFactory : () -> getNextFocusUpId {

    override fun invoke() = create()

    fun create() = getNextFocusUpId()
}
