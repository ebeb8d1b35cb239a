/*
 * Property reference to BackupFile.creationDate, a long getter per the J descriptor. Get casts its
 * receiver to BackupFile and reads the value.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.BackupFile
import kotlin.jvm.internal.PropertyReference1Impl

internal object BackupFileCreationDate :
	PropertyReference1Impl(BackupFile::class.java, "creationDate", "getCreationDate()J", 0) {

	override fun get(receiver: Any?): Any? = (receiver as BackupFile).creationDate
}
