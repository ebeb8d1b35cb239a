/*
 * Property reference to BackupStatus.backupInProgress, a boolean getter per the Z descriptor. Get
 * casts its receiver to BackupStatus, so any other type throws ClassCastException.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.BackupStatus
import kotlin.jvm.internal.PropertyReference1Impl

internal object BackupInProgressProperty :
	PropertyReference1Impl(BackupStatus::class.java, "backupInProgress", "getBackupInProgress()Z", 0) {

	override fun get(receiver: Any?): Any? = (receiver as BackupStatus).backupInProgress
}
