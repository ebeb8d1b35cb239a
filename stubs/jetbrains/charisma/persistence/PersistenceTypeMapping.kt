// Stand-in for the host's type mapping of its own REST entities (users and issues).
package jetbrains.charisma.persistence

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl
import jetbrains.charisma.persistence.issue.Issue
import jetbrains.charisma.persistence.user.User
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping

object PersistenceTypeMapping : TypeMapping {
    override fun getAllTypes(): Collection<Class<out DatabaseEntity>> = listOf(User::class.java, Issue::class.java)

    /** A stored user or issue as its REST entity. */
    override fun wrap(it: Entity): DatabaseEntity =
        XodusDatabase.wrap(getAllTypes().first { type -> type.simpleName == it.type }, it)

    override fun getSuperType(): Pair<Class<out BasePersistentClassImpl>, Class<out DatabaseEntity>> =
        BasePersistentClassImpl::class.java to DatabaseEntity::class.java
}
