/*
 * A stateless internal object; each invocation of it yields true.
 */
package jetbrains.youtrack.maintenance.restdoc

internal object TelemetryRestDocCachedResultsCountInDBQueriesCachePrimaryFlag : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
