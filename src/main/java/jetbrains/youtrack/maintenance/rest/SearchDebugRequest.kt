/*
 * Holds the parameters of a search debug request as one REST entity: an optional user and issue
 * folder context, the query text, flags for sorting and caching, a page size and an optional
 * handle.
 */
package jetbrains.youtrack.maintenance.rest

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class SearchDebugRequest : SingletonEntity() {
    open var user: User? by nullableDelegate()
    open var context: IssueFolder? by nullableDelegate()
    open var query: String by delegate()

    open var applySorts: Boolean by delegate()
    open var disableCaching: Boolean by delegate()
    open var clearCache: Boolean by delegate()
    open var pageSize: Int by delegate()
    open var handle: String? by nullableDelegate()

    /**
     * No permission check applies here, so every caller can access this entity.
     */
    override fun isAccessible(): Boolean {
        return true
    }
}
