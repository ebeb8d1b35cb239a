/*
 * A stateless singleton function with no parameters; invoke always returns true.
 */
package jetbrains.youtrack.maintenance.restdoc

internal object BackupStatusAlwaysTrue1 : Function0<Boolean> {
	override fun invoke() = true
}
