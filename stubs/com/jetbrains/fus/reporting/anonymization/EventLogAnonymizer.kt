// Stand-in for the usage-statistics library's anonymiser: each event field the metadata marks
// shouldBeAnonymized is replaced by its salted hash (AnonymizerUtil); a list is hashed item by item.
package com.jetbrains.fus.reporting.anonymization

import com.intellij.internal.statistic.eventLog.validator.ValidationRuleStorage
import com.jetbrains.fus.reporting.model.lion4.FusReport

class EventLogAnonymizer(private val storage: ValidationRuleStorage<*>, private val salt: ByteArray) {
    fun anonymize(report: FusReport): FusReport = FusReport(report.events.map { event ->
        val fields = storage.getEventFields(event.group.id, event.group.state, event.event.id).orEmpty()
        val data = event.event.data.mapValuesTo(LinkedHashMap()) { (path, value) ->
            if (fields[path]?.shouldBeAnonymized == true) anonymizeValue(value) else value
        }
        event.copy(event = event.event.copy(data = data))
    })

    private fun anonymizeValue(value: Any?): Any? = when (value) {
        null -> null
        is Iterable<*> -> value.map { anonymizeValue(it) }
        else -> AnonymizerUtil.anonymize(salt, value.toString())
    }
}
