// Stand-in for the host's stored file entity: an entity with a file name.
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.xdStringProp

open class XdPersistentFile(entity: Entity) : XdEntity(entity) {
    var name by xdStringProp()
}
