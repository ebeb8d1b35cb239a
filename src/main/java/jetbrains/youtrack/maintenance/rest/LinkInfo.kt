/*
 * Pairs a numeric id with a name, and exposes the number as text ("-1" by default) for its id.
 */
package jetbrains.youtrack.maintenance.rest

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.DelegateProvider

open class LinkInfo(open val linkId: Int = -1, open val name: String = "") : DelegateProvider<Entity>() {
    override val id: String
        get() = linkId.toString()
}
