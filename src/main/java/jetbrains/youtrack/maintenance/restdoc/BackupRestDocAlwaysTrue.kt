/*
 * Supplies a no-argument predicate that returns true on every invocation.
 */
package jetbrains.youtrack.maintenance.restdoc

internal object BackupRestDocAlwaysTrue : () -> Boolean {
    override operator fun invoke(): Boolean = true
}
