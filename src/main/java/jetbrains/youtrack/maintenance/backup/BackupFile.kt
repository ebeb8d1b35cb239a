/*
 * REST representation of one backup archive on disk. It is keyed by the file name, which serves as
 * id, equality key and hash. Only users with application read-admin permission can access it.
 */
package jetbrains.youtrack.maintenance.backup

import com.fasterxml.jackson.annotation.JsonIgnore

import java.io.File

import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Secured
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission

@RestPublic
open class BackupFile(@get:JsonIgnore val file: File,
                      val error: String?) : Entity(), Secured {
    /**
     * Size and modification time are read once at construction, so a file still being written
     * shows the values from that moment.
     */
    val size = file.length()
    val creationDate = file.lastModified()
    /**
     * Relative path that the REST layer resolves back to this file by name.
     */
    val link = "backupFile/${file.name}"
    override val id: String
        get() = file.name

    override fun equals(other: Any?): Boolean {
        // Two instances are equal when their file names match, whatever folder or error they
        // carry.
        return if (other is BackupFile) name == other.name else false
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    val name = file.name

    override fun canAccess(): Boolean {
        return loggedInUser.hasPermission(Permission.ADMIN_READ_APP)
    }

}
