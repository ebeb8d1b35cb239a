/*
 * Fills in the documentation reference for the backup status read by attaching permission text, a
 * description and a sample exchange. The container is passed on so the sample can load its
 * response body from a file.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class BackupRestDocBackupStatusGet(val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override operator fun invoke(it: GapMethodDocRef) {
        it.permissions(BackupRestDocBackupStatusPermissions)
        it.doc(BackupRestDocBackupStatusDoc)
        it.sample(BackupRestDocBackupStatusSample(container))
    }
}
