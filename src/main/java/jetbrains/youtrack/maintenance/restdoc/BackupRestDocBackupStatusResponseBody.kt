/*
 * Produces the backup status sample response by reading a named JSON file from the container on
 * each call.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class BackupRestDocBackupStatusResponseBody(val container: GapDocContainer) : () -> String {
    override operator fun invoke(): String = container.readFile("get-backups-settings-backupStatus-response.json")
}
