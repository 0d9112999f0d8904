package io.unico.sdk.capture

internal object NextFocusUpIdFactory : () -> NextFocusUpIdComponent {

    override fun invoke() = create()

    fun create() = NextFocusUpIdComponent()
}
