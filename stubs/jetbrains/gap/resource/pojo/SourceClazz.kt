// Stand-in for the host's REST framework: the REST class a request body names by its "$type".
package jetbrains.gap.resource.pojo

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.mapping.TypeMappings
import javax.ws.rs.BadRequestException

fun Entity.sourceClazz(): Class<out DatabaseEntity> {
    val name = posted?.get("\$type") as String? ?: throw BadRequestException("The entity names no \$type")
    return TypeMappings.typeOf(name) ?: throw BadRequestException("Unknown \$type $name")
}
