// Stand-in for the host's search query parser, for the queries the module sends over one project's
// issues: "#Unresolved" or "#Resolved" (an issue is resolved when its resolved date is set),
// optionally followed by "sort by: {resolved date}" (newest first). Other queries are refused.
package jetbrains.charisma.parser

import jetbrains.youtrack.api.parser.RequestBuilder
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.sortedBy

class RequestBuilderFactory {
    fun newRequestBuilder(query: String, context: XdProject, user: XdUser): RequestBuilder = ProjectRequestBuilder(query, context, user)
}

val requestBuilderFactory = RequestBuilderFactory()

private class ProjectRequestBuilder(query: String, private val project: XdProject, private val user: XdUser) : RequestBuilder {
    private val resolved: Boolean
    private val sortBy: String?
    private var secured = false
    private var sorted = false

    init {
        val match = QUERY.matchEntire(query.trim()) ?: throw IllegalArgumentException("Unsupported query: $query")
        resolved = match.groupValues[1].equals("Resolved", ignoreCase = true)
        sortBy = match.groups[2]?.value?.lowercase()
        if (sortBy != null && sortBy !in SORT_FIELDS) throw IllegalArgumentException("Unsupported sort field: $sortBy")
    }

    override fun secure() = apply { secured = true }

    override fun sort() = apply { sorted = true }

    /** Deleted issues and the drafts of other users are never readable. */
    override fun issues(): XdQuery<XdIssue> {
        var issues = project.issues.filter { (it.resolved != null) == resolved }
        if (secured) {
            val readable = security.hasPermission(user, Permission.READ_ISSUE, project)
            issues = issues.filter { readable && !it.deleted && (it.draftOwner == null || it.draftOwner == user) }
        }
        if (sorted && sortBy != null) issues = issues.sortedBy(SORT_FIELDS.getValue(sortBy), false)
        return issues
    }

    companion object {
        private val QUERY = Regex("""#(Unresolved|Resolved)(?:\s+sort by:\s*\{([^}]+)})?""", RegexOption.IGNORE_CASE)
        private val SORT_FIELDS = mapOf("resolved date" to XdIssue::resolved)
    }
}
