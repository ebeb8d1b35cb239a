// Stand-in for the usage-statistics library's service configuration, read as JSON:
// {"versions": [{"sendEndpoint": url, "metadataEndpoints": {productCode: url}}]}.
package com.jetbrains.fus.reporting.model.config.v4

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class EventLogExternalSettings {
    var versions: List<EventLogConfigVersions>? = null
}

@JsonIgnoreProperties(ignoreUnknown = true)
class EventLogConfigVersions {
    var sendEndpoint: String? = null
    var metadataEndpoints: Map<String, String> = emptyMap()

    fun getMetadataEndpoint(productCode: String): String? = metadataEndpoints[productCode]
}
