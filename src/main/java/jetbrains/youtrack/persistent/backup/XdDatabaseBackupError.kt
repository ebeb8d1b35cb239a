/*
 * Persistent record of a failed backup, stored as a file entity with the failure time, the backup
 * file name and an error message. The companion's new builds such a record from a file and a
 * throwable, using a generic message when the throwable is null. It then runs the optional init
 * block.
 */
package jetbrains.youtrack.persistent.backup

import java.io.File

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.annotations.ApiMpsIgnore
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.XdPersistentFile

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdStringProp

@ApiJsIgnore
@ApiMpsIgnore
class XdDatabaseBackupError(entity: Entity) : XdPersistentFile(entity) {
    companion object : XdNaturalEntityType<XdDatabaseBackupError>("DatabaseBackupError", LegacyStoreContainer) {
        fun new(file: File, error: Throwable?, init: (XdDatabaseBackupError.() -> Unit)? = null): XdDatabaseBackupError {
            return XdDatabaseBackupError.new {
                date = System.currentTimeMillis()
                name = file.name
                fileName = file.name
                errorMessage = if (error == null) "Unknown error. Check server logs for details" else extractErrorMessage(error)

                // Runs after the defaults above, so it can overwrite any of them.
                init?.invoke(this)
            }
        }

        // Prefers the message of the innermost cause that has one
        private fun extractErrorMessage(error: Throwable): String? {
            // Example: A("outer") caused by B(null) caused by C(null); C and B both yield null, so
            // A's "outer" is returned.
            return error.cause?.let { cause -> extractErrorMessage(cause) ?: error.message } ?: error.message
        }
    }

    var date by xdLongProp()
    var fileName by xdStringProp()
    var errorMessage by xdStringProp()
}
