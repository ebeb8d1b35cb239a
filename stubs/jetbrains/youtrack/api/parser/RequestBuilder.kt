// Stand-in for the host's search request: secure() keeps the issues its user may read, sort()
// applies the query's "sort by:", issues() runs it.
package jetbrains.youtrack.api.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery

interface RequestBuilder {
    fun secure(): RequestBuilder

    fun sort(): RequestBuilder

    fun issues(): XdQuery<XdIssue>
}
