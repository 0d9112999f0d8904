package io.unico.sdk.capture

import java.util.Collections

/**
 * The shared reflection cache: the `Method`/`Constructor` objects that callers look up once and keep
 * under a number, and the lookup from a triple of numbers to one of the program's own classes.
 * The lookup decodes nothing: a triple maps to a class that the program registers here.
 */
object ReflectionCache {

    /** One map under every name that callers use for it. */
    @JvmField
    val methods: MutableMap<Any?, Any?> = Collections.synchronizedMap(HashMap())

    @JvmField
    val methodCache: MutableMap<Any?, Any?> = methods

    @JvmField
    val cache: MutableMap<Any?, Any?> = methods

    @JvmField
    val values: MutableMap<Any?, Any?> = methods

    @JvmField
    val valueOf: MutableMap<Any?, Any?> = methods

    @JvmField
    val constructors: MutableMap<Any?, Any?> = methods

    @JvmField
    val getString: MutableMap<Any?, Any?> = methods

    /** The program's classes, by the triple that their callers pass. */
    private val registry = mapOf(
        listOf(1108, 44, 0) to "io.unico.sdk.capture.UnicoCheckCore"
    )

    private fun lookup(first: Int, second: Int, third: Int): Any {
        val name = registry[listOf(first, second, third)]
            ?: throw ClassNotFoundException("no class registered for ($first, $second, $third)")
        return Class.forName(name)
    }

    @JvmStatic fun loadClass(first: Int, second: Int, third: Char): Any = lookup(first, second, third.code)
    @JvmStatic fun loadClass(first: Int, second: Char, third: Int): Any = lookup(first, second.code, third)
    @JvmStatic fun loadClass(first: Char, second: Int, third: Int): Any = lookup(first.code, second, third)

    @JvmStatic fun resolveClass(first: Int, second: Int, third: Char): Any = lookup(first, second, third.code)
    @JvmStatic fun resolveClass(first: Int, second: Char, third: Int): Any = lookup(first, second.code, third)
    @JvmStatic fun resolveClass(first: Char, second: Int, third: Int): Any = lookup(first.code, second, third)

    @JvmStatic fun findClass(first: Int, second: Int, third: Char): Any = lookup(first, second, third.code)
    @JvmStatic fun findClass(first: Int, second: Char, third: Int): Any = lookup(first, second.code, third)
    @JvmStatic fun findClass(first: Char, second: Int, third: Int): Any = lookup(first.code, second, third)

    @JvmStatic fun classFor(first: Int, second: Int, third: Char): Any = lookup(first, second, third.code)
    @JvmStatic fun classFor(first: Int, second: Char, third: Int): Any = lookup(first, second.code, third)
    @JvmStatic fun classFor(first: Char, second: Int, third: Int): Any = lookup(first.code, second, third)

    @JvmStatic fun load(first: Int, second: Int, third: Char): Any = lookup(first, second, third.code)
    @JvmStatic fun load(first: Int, second: Char, third: Int): Any = lookup(first, second.code, third)
    @JvmStatic fun load(first: Char, second: Int, third: Int): Any = lookup(first.code, second, third)

    @JvmStatic fun loadType(first: Int, second: Int, third: Char): Any = lookup(first, second, third.code)
    @JvmStatic fun loadType(first: Int, second: Char, third: Int): Any = lookup(first, second.code, third)
    @JvmStatic fun loadType(first: Char, second: Int, third: Int): Any = lookup(first.code, second, third)

    @JvmStatic fun resolve(first: Int, second: Int, third: Char): Any = lookup(first, second, third.code)
    @JvmStatic fun resolve(first: Int, second: Char, third: Int): Any = lookup(first, second.code, third)
    @JvmStatic fun resolve(first: Char, second: Int, third: Int): Any = lookup(first.code, second, third)

    @JvmStatic fun onUserClosedCameraManually(first: Int, second: Int, third: Char): Any = lookup(first, second, third.code)
    @JvmStatic fun onUserClosedCameraManually(first: Int, second: Char, third: Int): Any = lookup(first, second.code, third)
    @JvmStatic fun onUserClosedCameraManually(first: Char, second: Int, third: Int): Any = lookup(first.code, second, third)

    @JvmStatic fun setMediaSet(first: Char, second: Int, third: Int): Any = lookup(first.code, second, third)
}
