/*
 * Singleton function that returns every BackupFileType constant in a new array on each call.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.BackupFileType

object BackupFileTypeValues : () -> Array<BackupFileType> by { BackupFileType.values() }
