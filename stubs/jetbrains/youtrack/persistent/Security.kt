// Stand-in for the host's per-entity security: an operation on an issue needs its permission
// (reading READ_ISSUE, deleting DELETE_ISSUE) in the issue's project.
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security

/** Whether the signed-in user may perform the operation on the issue. */
fun XdIssue.isAccessible(operation: Operation): Boolean =
    project?.let { security.hasPermission(loggedInUser, operation.permission, it) } ?: security.hasPermission(loggedInUser, operation.permission)
