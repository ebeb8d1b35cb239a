/*
 * Resource object carrying a name and value pair, and its access check always passes.
 */
package jetbrains.youtrack.maintenance.statisics

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.delegate

open class FusField : DelegateProvider<FusField>() {
    override val id: String = "fus field"
    val name by delegate<String>()
    val value by delegate<String>()

    override fun isAccessible(): Boolean = true
}
