package jetbrains.youtrack.maintenance.restdoc

/**
 * Same as the first flag, so false is never produced here.
 */
internal object TelemetryRestDocCachedResultsCountInDBQueriesCacheAlwaysTrue2 : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
