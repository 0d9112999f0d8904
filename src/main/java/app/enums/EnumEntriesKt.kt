/*
 * Wraps an enum array in an EnumEntriesList, which keeps the array itself.
 */
package app.enums

fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> = EnumEntriesList(entries)
