package jetbrains.youtrack.maintenance.restdoc

/**
 * Same as the primary flag, so false is never produced here.
 */
internal object TelemetryRestDocCachedResultsCountInDBQueriesCacheReadOnlyFlag : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
