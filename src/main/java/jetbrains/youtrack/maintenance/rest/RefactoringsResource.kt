/*
 * Exposes the stored XdRefactoringDescriptor records as a REST collection of RefactoringDescriptor
 * at admin/refactorings, using the default security filter. Reading the collection requires
 * ADMIN_READ_APP. Changing it requires ADMIN_UPDATE_APP. A failed check throws ForbiddenException
 * with no message.
 */
package jetbrains.youtrack.maintenance.rest

import javax.ws.rs.ForbiddenException
import javax.ws.rs.Path

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.persistent.XdRefactoringDescriptor

import org.springframework.stereotype.Service

@Service
@Path("admin/refactorings")
class RefactoringsResource : XodusRootEntitySequenceResource<RefactoringDescriptor, XdRefactoringDescriptor>(
        gapStoreProvider,
        XdRefactoringDescriptor.Companion,
        defaultSecurityFilter
) {
    /**
     * This check applies to the collection as a whole, separately from each entity's own
     * isAccessible.
     */
    override fun assertAccess() {
        if (!security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)) {
            throw ForbiddenException()
        }
    }

    /**
     * Update checks use the same permission as RefactoringDescriptor.canUpdate and canDelete.
     */
    override fun assertUpdateAccess() {
        if (!security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)) {
            throw ForbiddenException()
        }
    }
}
