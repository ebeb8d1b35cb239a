// Stand-in for the host's collection helpers.
package jetbrains.charisma.main

fun isEmpty(iterable: Iterable<*>): Boolean = !iterable.iterator().hasNext()
