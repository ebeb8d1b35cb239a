/*
 * A stateless singleton function with no parameters; invoke always returns true.
 */
package jetbrains.youtrack.maintenance.restdoc

internal object BackupErrorAlwaysTrue2 : Function0<Boolean> {
	override fun invoke() = true
}
