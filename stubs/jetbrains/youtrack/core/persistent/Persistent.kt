// Stand-in for the host's store handle and its self-registering entity listeners.
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.FileEntityStore
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityListener
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import java.lang.reflect.ParameterizedType

val persistentEntityStore: FileEntityStore get() = FileEntityStore.instance

/** Listens to changes of the entity type named by its type argument from the moment it is built. */
abstract class SelfRegisteredXdListener<T : XdEntity> : XdEntityListener<T> {
    init {
        var type: Class<*> = javaClass
        while (type.genericSuperclass !is ParameterizedType) type = type.superclass
        val entityClass = (type.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        val entityType = entityClass.getField("Companion").get(null) as XdEntityType<*>
        @Suppress("LeakingThis")
        XdModel.addListener(entityType.entityType, this)
    }
}
