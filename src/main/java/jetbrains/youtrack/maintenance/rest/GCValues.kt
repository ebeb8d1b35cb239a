/*
 * Singleton entity with two boolean flags. isAccessible returns true unconditionally, so no
 * permission check gates access.
 */
package jetbrains.youtrack.maintenance.rest

import jetbrains.gap.resource.metadata.boolean
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class GCValues : SingletonEntity() {
    open var dbIsOn: Boolean by boolean()
    open var textIndexIsOn: Boolean by boolean()

    override fun isAccessible(): Boolean {
        return true
    }
}
