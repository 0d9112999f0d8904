/*
 * Resolves a target by mapping its key through KeyMapper and formatting the result with the
 * target's value; lookup formats only the raw key.
 */
package io.unico.sdk.capture

class KeyResolver(private val format: KeyFormatter, private val keyMapper: KeyMapper) :
    Resolver {

    override fun resolve(target: ResolveTarget): String? {
        return format.format(
            keyMapper.getValue(target.key()), target.value()
        )
    }

    override fun lookup(target: ResolveTarget): String? {
        return format.lookup(target.key())
    }
}
