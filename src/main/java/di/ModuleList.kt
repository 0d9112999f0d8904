package di

fun <T> moduleListOf(vararg modules: T): List<T> = modules.toList()
