/*
 * Offers the bundle's conf directory, named by a system property, as an optional backupable stored
 * under a conf prefix, with inaccessible files allowed to be skipped.
 */
package jetbrains.youtrack.maintenance.backup

import java.io.File

import jetbrains.charisma.maintenance.database.FolderBackupStrategy
import jetbrains.charisma.maintenance.database.OptionalBackupable
import jetbrains.exodus.backup.Backupable

import org.springframework.stereotype.Service

@Service
open class ConfFolderBackupable : OptionalBackupable {
    /* BUNDLE_CONF_FOLDER should be a path to conf directory of YouTrack bundle
     */
    companion object {
        private val BUNDLE_CONF_FOLDER = System.getProperty("jetbrains.youtrack.confLocation")
    }

    override fun getBackupable(): Backupable = Backupable {
            // The configuration calls getBackupable only when isRequired is true, that is, when
            // the property is set.
            val file = File(BUNDLE_CONF_FOLDER!!)
            val confFolderName = "conf" + File.separator
            object : FolderBackupStrategy(file, confFolderName) {
                override fun canSkipInaccesibleFiles() = true
            }
        }

    override fun isRequired(): Boolean {
        return BUNDLE_CONF_FOLDER != null
    }
}
