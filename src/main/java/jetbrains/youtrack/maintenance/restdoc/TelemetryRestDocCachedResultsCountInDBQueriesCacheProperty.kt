/*
 * Reads the cached results count of the database queries cache; the entity must be a non-null
 * Telemetry or the cast throws.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

internal object TelemetryRestDocCachedResultsCountInDBQueriesCacheProperty: (Any?) -> (Any?) {
  override operator fun invoke(entity: Any?): Any? {
    return (entity as Telemetry).cachedResultsCountInDBQueriesCache
  }
}
