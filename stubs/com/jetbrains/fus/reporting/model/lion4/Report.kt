// Stand-in for the usage-statistics library's report model: a report is a list of events, each
// with its recorder, product, installation and user ids, build, session, group, bucket, action and
// client data. It is sent as JSON (Gson), so these field names are the posted names.
package com.jetbrains.fus.reporting.model.lion4

data class FusRecorder(val id: String, val version: Int)

data class LogEventGroup(val id: String, val version: Int, val state: Boolean)

data class LogEventAction(val id: String, val data: MutableMap<String, Any?>)

data class LogEvent(
    val recorder: FusRecorder,
    val product: String,
    val user: Map<String, String>,
    val internal: Boolean,
    val time: Long,
    val build: String,
    val session: String,
    val group: LogEventGroup,
    val bucket: Int,
    val event: LogEventAction,
    val details: Map<String, Any?>?,
    val clientData: Map<String, Any?>?,
)

data class FusReport(val events: List<LogEvent>)
