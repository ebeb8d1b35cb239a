/*
 * Enumerates the two archive formats a backup file can take.
 */
package jetbrains.youtrack.maintenance.rest

import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
enum class BackupFileType {
    TAR_GZ,
    ZIP
}
