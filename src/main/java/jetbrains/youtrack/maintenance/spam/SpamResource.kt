/*
 * Exposes spam marking as a POST on admin/spam. The posted entity is resolved to its concrete
 * class, looked up in the database, handed to SpamProcessor and returned.
 */
package jetbrains.youtrack.maintenance.spam

import javax.ws.rs.POST
import javax.ws.rs.Path

import jetbrains.gap.resource.Resource
import jetbrains.gap.resource.pojo.POJO
import jetbrains.gap.resource.pojo.adaptMap
import jetbrains.gap.resource.pojo.sourceClazz
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.find

import org.springframework.stereotype.Component

@Component
@Path("admin/spam")
class SpamResource : Resource<DatabaseEntity> {
    @POST
    fun markAsSpam(entity: DatabaseEntity): DatabaseEntity {
        // The request body arrives as a generic map, and adapting it reveals which concrete entity
        // class it describes.
        val value = (entity as POJO).map.adaptMap(DatabaseEntity::class.java)
        val actualClazz = value.sourceClazz()
        val found = find(entity, actualClazz)
        val spam = found.xdEntity
        SpamProcessor.markAsSpam(spam)
        return found
    }
}
