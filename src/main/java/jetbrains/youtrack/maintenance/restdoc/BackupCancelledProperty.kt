/*
 * Property reference to BackupStatus.backupCancelled, a boolean getter per the Z descriptor. Get
 * casts its receiver, so any other type throws ClassCastException.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.BackupStatus
import kotlin.jvm.internal.PropertyReference1Impl

internal object BackupCancelledProperty :
	PropertyReference1Impl(BackupStatus::class.java, "backupCancelled", "getBackupCancelled()Z", 0) {

	override fun get(receiver: Any?): Any? = (receiver as BackupStatus).backupCancelled
}
