// Stand-in for the host's older access to stored property values of an entity.
package com.jetbrains.teamsys.dnq.association

import jetbrains.exodus.entitystore.Entity

object PrimitiveAssociationSemantics {
    /** The stored value, or the default when the entity has none. */
    fun <T> get(entity: Entity, name: String, type: Class<T>, default: T?): T? = type.cast(entity.getProperty(name)) ?: default

    fun set(entity: Entity, name: String, value: Comparable<*>?, @Suppress("UNUSED_PARAMETER") type: Class<*>) {
        if (value == null) entity.deleteProperty(name) else entity.setProperty(name, value)
    }
}
