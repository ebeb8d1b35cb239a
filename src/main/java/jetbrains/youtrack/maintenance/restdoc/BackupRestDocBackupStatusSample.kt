/*
 * Describes a sample exchange for the backup status read. It sets a fixed request URI and a
 * response body supplier that reads from the container passed in.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class BackupRestDocBackupStatusSample(val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override operator fun invoke(it: GapSampleCommunication) {
        it.uri(BackupRestDocBackupStatusUrl)
        it.responseBody(BackupRestDocBackupStatusResponseBody(container))
    }
}
