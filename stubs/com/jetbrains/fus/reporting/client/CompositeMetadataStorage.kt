// Stand-in for the usage-statistics library's metadata storage: the event groups of the metadata
// last read, replaced by update(). The build parser reads build numbers for the caller's build type.
package com.jetbrains.fus.reporting.client

import com.intellij.internal.statistic.eventLog.validator.ValidationRuleStorage
import com.jetbrains.fus.reporting.model.metadata.EventFieldDescriptor
import com.jetbrains.fus.reporting.model.metadata.EventGroupRemoteDescriptors

class CompositeMetadataStorage<T>(descriptors: EventGroupRemoteDescriptors, val buildParser: (String) -> T?) :
    ValidationRuleStorage<T> {

    @Volatile
    private var groups = index(descriptors)

    fun update(descriptors: EventGroupRemoteDescriptors) {
        groups = index(descriptors)
    }

    override fun getEventFields(groupId: String, state: Boolean, eventId: String): Map<String, EventFieldDescriptor>? =
        groups[Triple(groupId, if (state) "state" else "counter", eventId)]

    /** (group id, group type, event id) -> fields by path; events of the same name in one group add up their fields. */
    private fun index(descriptors: EventGroupRemoteDescriptors): Map<Triple<String?, String?, String?>, Map<String, EventFieldDescriptor>> {
        val result = HashMap<Triple<String?, String?, String?>, MutableMap<String, EventFieldDescriptor>>()
        for (group in descriptors.scheme) for (event in group.schema) {
            val fields = result.getOrPut(Triple(group.id, group.type, event.event)) { LinkedHashMap() }
            event.fields.forEach { field -> field.path?.let { fields[it] = field } }
        }
        return result
    }
}
