/*
 * Exposes RefactoringDescriptor as the only entity type in this REST type mapping, wraps stored
 * Xodus entities as that type, and pairs it with BasePersistentClassImpl as its supertype.
 */
package jetbrains.youtrack.maintenance.rest

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping

object RefactoringsTypeMapping : TypeMapping {
    override fun getAllTypes(): Collection<Class<out DatabaseEntity>> {
        return listOf(RefactoringDescriptor::class.java)
    }

    /**
     * Passes the fixed RefactoringDescriptor class to XodusDatabase.wrap for each entity.
     */
    override fun wrap(it: Entity): RefactoringDescriptor = XodusDatabase.wrap(RefactoringDescriptor::class.java, it)


    /**
     * Pairs the persistent base class with the REST entity class.
     */
    override fun getSuperType(): Pair<Class<out BasePersistentClassImpl>, Class<out DatabaseEntity>> =
        BasePersistentClassImpl::class.java to RefactoringDescriptor::class.java
}
