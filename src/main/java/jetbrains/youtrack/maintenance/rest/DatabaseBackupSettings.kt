/*
 * Exposes the database backup configuration as a REST entity backed by XdDatabaseBackupConfig.
 * Most properties are stored under their own names; location and filesToKeep map to differently
 * named fields, and archiveFormat is stored as a boolean. updateFrom copies the simple fields and
 * the notified-users collection, then the location only after validation, then the nested backup
 * status. Reading needs ADMIN_READ_APP and updating needs ADMIN_UPDATE_APP.
 */
package jetbrains.youtrack.maintenance.rest

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import java.io.File
import java.util.UUID
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.security.ChildLinkUserFactory
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.update
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.youtrack.gaprest.exception.invalidFieldError
import jetbrains.youtrack.maintenance.backupFolder
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig
import kotlin.reflect.KProperty

/**
 * Created once, when this file's facade class DatabaseBackupSettingsKt is initialized.
 */
val childLinkUser = ChildLinkUserFactory<DatabaseBackupSettings>()

@RestPublic
open class DatabaseBackupSettings : DatabaseEntity() {

    override val xdEntity: XdDatabaseBackupConfig by entityDelegate()
    var location: String? by string() by "backupLocation"
    var filesToKeep: Int by integer() by "backupCountToKeep"
    var cronExpression: String? by string()
    // Goes through archiveFormatProvider, so the enum is written to the entity as a boolean.
    var archiveFormat: BackupFileType by delegate { archiveFormatProvider }
    var isOn: Boolean by boolean()
    // Resolves linked users through the shared childLinkUser factory declared at file level.
    var notifiedUsers: Collection<User> by directed_many(User::class.java).resource(childLinkUser)

    open val backupStatus: BackupStatus by editableDelegate { BackupStatus() }

    override fun updateFrom(that: Entity) {
        val simpleProperties = listOf(
                DatabaseBackupSettings::filesToKeep,
                DatabaseBackupSettings::cronExpression,
                DatabaseBackupSettings::archiveFormat,
                DatabaseBackupSettings::isOn
        )
        // Each of these is copied through the generic apply helper; location is left out because
        // it must pass validateAndStoreLocation first.
        simpleProperties.forEach { apply(that, it) }
        applyCollection(that, DatabaseBackupSettings::notifiedUsers) { it }
        // Location is changed only when the incoming entity provides it, so an update without it
        // keeps the stored path and skips the filesystem checks.
        if (that.provides(DatabaseBackupSettings::location)) {
            that as DatabaseBackupSettings
            validateAndStoreLocation(that.location)
        }
        // Backup status is updated last, as a nested entity, rather than replaced.
        update(that, DatabaseBackupSettings::backupStatus)
    }

    fun validateAndStoreLocation(location: String?) {
        // This check runs before any filesystem access, so the location cannot be changed while
        // ConfigurationUtil.isYoutrackHosted() is true.
        if (ConfigurationUtil.isYoutrackHosted()) {
            throw LocalizedForbiddenException("DatabaseBackupSettings.backup_location_is_readonly")
        }
        validateBackupLocationPermissions(location)
        // Only reached when validation throws nothing, so an invalid path is never stored.
        this.location = location
    }

    // Computed on each read from backupFolder, not from the stored location field.
    open val availableDiskSpace: Long
        get() = backupFolder.availableBytes

    override fun isAccessible(): Boolean {
        return security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)
    }

    override fun canUpdate(): Boolean {
        return security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
    }

    companion object {
        // The archive format is persisted as a boolean flag: true means ZIP, otherwise TAR_GZ
        val archiveFormatProvider: PropertyDelegate<DatabaseEntity, BackupFileType> =
            object : PropertyDelegate<DatabaseEntity, BackupFileType>(PropertyMetaData("zipArhive", null)) {
                override fun getValue(thisRef: DatabaseEntity, property: KProperty<*>): BackupFileType {
                    val name = property.name()
                    val isZip = PrimitiveAssociationSemantics.get<Boolean>(
                            thisRef.entity,
                            name,
                            Boolean::class.javaObjectType,
                            null
                    )
                    // A missing value counts as false, so an entity that never stored the flag
                    // reads as TAR_GZ.
                    return if (isZip != null && isZip) BackupFileType.ZIP else BackupFileType.TAR_GZ
                }

                override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: BackupFileType) {
                    val name = property.name()
                    // ZIP stores true and TAR_GZ stores false.
                    val isZip = value == BackupFileType.ZIP
                    PrimitiveAssociationSemantics.set(thisRef.entity, name, isZip, Boolean::class.javaObjectType)
                }
            }

        fun validateBackupLocationPermissions(location: String?) {
            // backupLocationError returns Nothing, so after this check the compiler treats
            // location as non-null for File(location).
            if (location.isNullOrBlank()) {
                backupLocationError("DatabaseBackupSettings.backup_location_is_required")
            }
            val folder = File(location)
            // An existing regular file at the path is rejected.
            if (folder.exists() && !folder.isDirectory) {
                backupLocationError("DatabaseBackupSettings.backup_location_must_reference_a_directory")
            }
            // mkdirs also creates missing parents; if it fails, the path is reported as not
            // writable.
            if (!folder.exists() && !folder.mkdirs()) {
                backupLocationError("DatabaseBackupSettings.the_backup_location_is_not_write_accessible")
            }
            // Probe write access by creating and removing a uniquely named file
            val testFile = File(folder, UUID.randomUUID().toString())
            // Any Throwable from createNewFile counts as no write access. A false return, such as
            // when the name already exists, also fails the probe. The finally block deletes the
            // probe file whether or not creation succeeded.
            val canCreateFile = try {
                testFile.createNewFile()
            } catch (t: Throwable) {
                false
            } finally {
                testFile.delete()
            }
            if (!canCreateFile) {
                backupLocationError("DatabaseBackupSettings.the_backup_location_is_not_write_accessible")
            }
        }
        /**
         * Attaches the error to the location field of DatabaseBackupSettings and carries the given
         * localization id for the message.
         */
        private fun backupLocationError(localizationId: String): Nothing = throw LocalizedFieldException(
                "location",
                DatabaseBackupSettings::class.java,
                invalidFieldError(DatabaseBackupSettings::class.java, "location"),
                localizationId
        )

    }
}
