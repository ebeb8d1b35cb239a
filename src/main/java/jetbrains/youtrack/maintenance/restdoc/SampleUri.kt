/*
 * Supplies the sample request URI, an admin telemetry call that asks for four fields.
 */
package jetbrains.youtrack.maintenance.restdoc

internal val uri: () -> String = { "https://example.youtrack.cloud/api/admin/telemetry?fields=databaseSize,uptime,startedTime,textIndexSize"}
