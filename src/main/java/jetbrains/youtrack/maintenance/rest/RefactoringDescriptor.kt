/*
 * Gives a REST view of stored refactoring records and marks each record whose uid the refactoring
 * container does not know. Anyone can read these records. Updating or deleting them requires
 * ADMIN_UPDATE_APP.
 */
package jetbrains.youtrack.maintenance.rest

import java.util.HashSet

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.persistent.XdRefactoringDescriptor
import jetbrains.youtrack.refactoring.RefactoringContainer
import jetbrains.youtrack.spring.runtime.ServiceLocator

open class RefactoringDescriptor : DatabaseEntity() {

    companion object {

        /**
         * The bean is fetched from the service locator on every read of this property; here it is
         * read only while the lazy set is built.
         */
        private val ringContextRefactoringContainer: RefactoringContainer
            get() = ServiceLocator.getBean("ringContextRefactoringContainer") as RefactoringContainer

        /**
         * Built on first access and then cached for the life of the class, so refactorings added
         * to the container later are not seen.
         */
        val lazySet: HashSet<String> by lazy {
            val hashSet = HashSet<String>()
            ringContextRefactoringContainer.forEach { refactoring ->
                hashSet.add(refactoring.uid)
            }
            hashSet
        }
    }

    override val xdEntity: XdRefactoringDescriptor by entityDelegate()

    var uid: String? by string()

    open val unsupported: Boolean by readOnlyDelegate {
        // True when the uid is missing from the set; a null uid is never in the set, so such a
        // record also counts as unsupported.
        !lazySet.contains(uid)
    }

    override fun isAccessible(): Boolean {
        return true
    }

    override fun canUpdate(): Boolean {
        return security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
    }

    override fun canDelete(): Boolean {
        return security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
    }
}
