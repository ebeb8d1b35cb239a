// Stand-in for the usage-statistics library's event metadata, read as JSON in the form the module's
// FusMetadataGenerator writes: {"scheme": [{"id", "version", "type": "state"|"counter",
// "schema": [{"event", "fields": [{"path", "value": [rule], "dataType", "shouldBeAnonymized"}]}]}]}.
package com.jetbrains.fus.reporting.model.metadata

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class EventGroupRemoteDescriptors {
    var scheme: List<EventGroupDescriptor> = emptyList()
}

@JsonIgnoreProperties(ignoreUnknown = true)
class EventGroupDescriptor {
    var id: String? = null
    var version: Int? = null
    var type: String? = null
    var schema: List<EventDescriptor> = emptyList()
}

@JsonIgnoreProperties(ignoreUnknown = true)
class EventDescriptor {
    var event: String? = null
    var fields: List<EventFieldDescriptor> = emptyList()
}

@JsonIgnoreProperties(ignoreUnknown = true)
class EventFieldDescriptor {
    var path: String? = null
    var value: List<String> = emptyList()
    var dataType: String? = null
    var shouldBeAnonymized: Boolean = false
}
