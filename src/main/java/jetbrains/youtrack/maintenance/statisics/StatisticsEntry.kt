/*
 * Describes one statistics event by group and event name, with an optional timestamp and optional
 * lists of event and client name/value fields. Its access check always passes.
 */
package jetbrains.youtrack.maintenance.statisics

import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class StatisticsEntry : SingletonEntity() {
    var group: String by delegate()
    var event: String by delegate()
    var timestamp: Long? by nullableDelegate()
    var eventFields: List<FusField>? by nullableDelegate()
    var clientData: List<FusField>? by nullableDelegate()

    override fun isAccessible(): Boolean = true
}
