/*
 * Forwards a label to the wrapped MessageSource and returns its possibly null text.
 */
package io.unico.sdk.capture

class MessageLookup(scope: MessageSource) {

    private val scope = scope

    fun localFail(label: String): String? {
        return scope.invoke(label)
    }

}
