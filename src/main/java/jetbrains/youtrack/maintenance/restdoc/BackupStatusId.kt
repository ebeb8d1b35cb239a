/*
 * Property reference to BackupStatus.id, a String getter per its descriptor. Get casts its
 * receiver to BackupStatus and returns the id.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.BackupStatus
import kotlin.jvm.internal.PropertyReference1Impl

internal object BackupStatusId :
	PropertyReference1Impl(BackupStatus::class.java, "id", "getId()Ljava/lang/String;", 0) {

	override fun get(receiver: Any?): Any? = (receiver as BackupStatus).id
}
