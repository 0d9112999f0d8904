package io.unico.sdk.capture

internal object NextFocusRightIdFactory : () -> NextFocusRightIdComponent {

    override fun invoke() = create()

    fun create() = NextFocusRightIdComponent()
}
