/*
 * Property reference to BackupStatus.backupError, whose getter returns BackupError per the
 * descriptor. Get casts its receiver to BackupStatus, so any other receiver throws
 * ClassCastException.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.BackupStatus
import kotlin.jvm.internal.PropertyReference1Impl

internal object BackupErrorProperty : PropertyReference1Impl(
	BackupStatus::class.java,
	"backupError",
	"getBackupError()Ljetbrains/youtrack/maintenance/rest/BackupError;",
	0
) {

	override fun get(receiver: Any?): Any? = (receiver as BackupStatus).backupError
}
