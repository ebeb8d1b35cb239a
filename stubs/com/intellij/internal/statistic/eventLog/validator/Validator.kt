// Stand-in for the usage-statistics library's validation: a rule storage tells which fields the
// metadata describes for an event; the validator keeps only the described events and, in each, only
// the described fields. A report left without events is no report (null).
package com.intellij.internal.statistic.eventLog.validator

import com.jetbrains.fus.reporting.model.lion4.FusReport
import com.jetbrains.fus.reporting.model.metadata.EventFieldDescriptor

interface ValidationRuleStorage<T> {
    /** The fields described for the event of the group (state or counter), by path; null when the event is not described. */
    fun getEventFields(groupId: String, state: Boolean, eventId: String): Map<String, EventFieldDescriptor>?
}

class SensitiveDataValidator<S : ValidationRuleStorage<*>>(private val storage: S) {
    fun validateReport(report: FusReport): FusReport? {
        val events = report.events.mapNotNull { event ->
            storage.getEventFields(event.group.id, event.group.state, event.event.id)?.let { fields ->
                event.copy(event = event.event.copy(data = event.event.data.filterKeys { it in fields }.toMutableMap()))
            }
        }
        return if (events.isEmpty()) null else FusReport(events)
    }
}
