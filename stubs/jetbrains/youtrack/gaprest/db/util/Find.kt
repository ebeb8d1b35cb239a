// Stand-in for the host's REST framework look-up of the stored entity a request entity names.
package jetbrains.youtrack.gaprest.db.util

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.pojo.POJO
import jetbrains.gap.resource.pojo.adaptMap
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

/** The stored entity the request entity names by its id, as the given REST class; 404 when it is none of that class. */
fun <T : DatabaseEntity> find(entity: Entity, clazz: Class<out T>): T =
    XodusDatabase.find(entity as? DatabaseEntity ?: (entity as POJO).map.adaptMap(clazz), clazz)
