/*
 * Wraps a backup archive on disk as a REST entity whose id and name are the bare file name. Size,
 * date and link are read from the file once, at construction, so later changes to the file are not
 * reflected. Reading needs admin read permission.
 */
package jetbrains.youtrack.maintenance.backup.rest

import com.fasterxml.jackson.annotation.JsonIgnore

import java.io.File

import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Secured
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.RestInternal

@RestPublic
open class BackupFile(@get:JsonIgnore val file: File, @RestInternal val error: String?) : Entity(), Secured {
    val id get() = file.name
    val name = file.name
    val size: Long = file.length()
    /**
     * This is the file's last-modified time, not a true creation time.
     */
    val creationDate: Long = file.lastModified()
    val link: String = "backupFile/${file.name}"

    /**
     * Equality and hash use only the file name, so two instances for the same name are equal even
     * if their size or error differ.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? BackupFile)?.let { name == it.name } ?: false
    }

    override fun hashCode() = name?.hashCode() ?: 0

    override fun canAccess() = loggedInUser.hasPermission(Permission.ADMIN_READ_APP)
}
