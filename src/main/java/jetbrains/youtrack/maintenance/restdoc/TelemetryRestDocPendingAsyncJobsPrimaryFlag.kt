/*
 * A constant-true internal function object, invoked like a plain function.
 */
package jetbrains.youtrack.maintenance.restdoc

internal object TelemetryRestDocPendingAsyncJobsPrimaryFlag : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
