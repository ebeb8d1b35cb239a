// Stand-in for the host's REST framework filter of what a caller may see in a list.
package jetbrains.gap.resource

/** An entity is listed when its reader may see it. */
val defaultSecurityFilter: (Entity) -> Boolean = { it.accessible() }
