// Stand-in for the host's per-entity security: deleting an issue needs the permission DELETE_ISSUE.
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security

/** Whether the signed-in user may perform the operation on the issue. */
fun XdIssue.isAccessible(operation: Operation): Boolean = when (operation) {
    Operation.DELETE -> security.hasPermission(loggedInUser, Permission.DELETE_ISSUE)
}
