/*
 * Marks an entity as spam for the logged-in user, and only issues are supported. markAsSpam checks
 * user-level permissions first. markIssue then checks delete access on the specific issue, bans
 * the issue's reporter with a spammer badge and tags the issue with a shared spam tag that is
 * created on first use.
 */
package jetbrains.youtrack.maintenance.spam

import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException

import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.color.IndexedPallet
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.tags
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.core.persistent.xdAllUsersGroup

import kotlinx.dnq.XdEntity

object SpamProcessor {
    fun markAsSpam(entity: XdEntity) {
        val currentUser = loggedInUser
        // Both permissions are required. Lacking either one stops the call before the entity type
        // is examined.
        if (!security.hasPermission(currentUser, Permission.UPDATE_USER) ||
                !security.hasPermission(currentUser, Permission.DELETE_USER)) {
            throw ForbiddenException("You are not allowed to mark user as spammer")
        }
        when (entity) {
            is XdIssue -> markIssue(entity)
            else -> throw BadRequestException("Can't mark this entity as spam")
        }
    }

    private fun markIssue(issue: XdIssue) {
        // This per-issue check runs before any change, so a refused issue leaves its reporter
        // unbanned and untagged.
        if (!issue.isAccessible(Operation.DELETE)) {
            throw ForbiddenException("You are not allowed to mark this issue as spam")
        }
        issue.reporter.banned = true
        issue.reporter.banBadge = "spammer"
        issue.tags.add(findOrCreateSpamTag())
    }

    private fun findOrCreateSpamTag(): XdIssueTag {
        val tag = XdIssueTag.findOrCreate(userService.root, "spam")!!
        // Setup runs only when the tag was just created, so later calls keep whatever visibility
        // and color the tag already has.
        if (tag.isNew) {
            tag.permittedReadUserGroups.add(xdAllUsersGroup)
            tag.cssClass = IndexedPallet.C20.index
        }
        return tag
    }
}
