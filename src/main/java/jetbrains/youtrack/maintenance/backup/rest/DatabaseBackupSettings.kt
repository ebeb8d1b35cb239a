/*
 * REST entity for the backup configuration held in XdDatabaseBackupConfig, with some fields stored
 * under different property names. Updates go through updateFrom, which copies the plain fields,
 * resolves notified users, validates and stores a new location, and finally updates the backup
 * status. The archive format is kept as a Boolean flag by a custom delegate. The location is
 * checked by actually creating a folder and a test file. Reading needs admin read permission and
 * changing needs admin update permission.
 */
package jetbrains.youtrack.maintenance.backup.rest

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import java.io.File
import java.util.UUID
import jetbrains.charisma.main.ConfigurationUtil
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.update
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.application.DatabaseSettingsFactory
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.youtrack.gaprest.exception.invalidFieldError
import jetbrains.youtrack.maintenance.backup.listeners.XdDatabaseBackupConfig
import kotlin.reflect.KProperty

@RestPublic
open class DatabaseBackupSettings : DatabaseEntity(), Secured {
  override val xdEntity: XdDatabaseBackupConfig by entityDelegate()

  /**
   * Stored under backupLocation; updateFrom writes it only through validateAndStoreLocation.
   */
  var location: String? by string()
    .by("backupLocation")

  /**
   * Computed from the databaseSettingsFactory bean on each read and never stored.
   */
  @RestInternal
  val defaultLocation: String? by readOnlyDelegate {
    (ServiceLocator.getBean("databaseSettingsFactory") as DatabaseSettingsFactory).resolveBackupLocation()
  }

  /**
   * Read live from the config entity on every request.
   */
  open val availableDiskSpace: Long
    get() = xdEntity.availableBytes

  /**
   * Stored under backupCountToKeep.
   */
  var filesToKeep: Int by integer()
    .by("backupCountToKeep")

  var cronExpression: String? by string()

  /**
   * Goes through archiveFormatProvider, which stores a Boolean flag instead of the enum value.
   */
  var archiveFormat: BackupFileType by delegate { archiveFormatProvider }

  var isOn: Boolean by boolean()

  var notifiedUsers: Collection<User> by directed_many<User>(User::class)
    .resource(childLinkUser)

  /**
   * Every instance returns the shared BackupStatus.INSTANCE; it is editable so updateFrom can pass
   * status changes through to it.
   */
  open val backupStatus: BackupStatus by editableDelegate {
    BackupStatus.INSTANCE
  }

  /**
   * If location validation throws, the plain fields and users have already been applied to this
   * entity, and the backup status update is skipped.
   */
  override fun updateFrom(that: Entity) {
    (listOf(DatabaseBackupSettings::filesToKeep,
            DatabaseBackupSettings::cronExpression,
            DatabaseBackupSettings::archiveFormat,
            DatabaseBackupSettings::isOn).forEach {
      this.apply(that, it)
    })

    // Each incoming user is resolved to its stored User with find() before applyCollection
    // receives the list.
    this.applyCollection(that, DatabaseBackupSettings::notifiedUsers, {
      it.notifiedUsers.map {it.find()}.asIterable()
    })

    // Location is handled only when the request provides it, so leaving it out keeps the stored
    // path unchanged.
    if (that.provides(DatabaseBackupSettings::location)) {
      this.validateAndStoreLocation((that as DatabaseBackupSettings).location)
    }

    this.update(that, DatabaseBackupSettings::backupStatus)
  }

  /**
   * Hosted instances reject any location change before validation. Otherwise a path that fails
   * validation raises a field error, and nothing is stored.
   */
  fun validateAndStoreLocation(location: String?) {
    if (ConfigurationUtil.isYoutrackHosted()) {
      throw LocalizedForbiddenException("DatabaseBackupSettings.backup_location_is_readonly")
    }
    validateBackupLocationPermissions(location)
    this.location = location
  }

  override fun canAccess(): Boolean {
    return loggedInUser.hasPermission(Permission.ADMIN_READ_APP)
  }

  override fun canUpdate(): Boolean {
    return loggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)
  }

  companion object {
    /**
     * Reads treat a missing or false flag as TAR_GZ and only a stored true as ZIP.
     */
    val archiveFormatProvider = object : PropertyDelegate<DatabaseEntity, BackupFileType>(
      PropertyMetaData("zipArhive", null)
    ) {
      override fun getValue(thisRef: DatabaseEntity, property: KProperty<*>): BackupFileType {
        val name = name(property)
        //if it is null we return tar.gz as default
        val isZip = PrimitiveAssociationSemantics.get(thisRef.entity, name, Boolean::class.javaObjectType, null)
        if (isZip != null && isZip as Boolean) {
          return BackupFileType.ZIP
        }
        return BackupFileType.TAR_GZ
      }

      // Any value other than ZIP is written as false, so it reads back as TAR_GZ.
      override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: BackupFileType) {
        val name = name(property)
        PrimitiveAssociationSemantics.set(thisRef.entity, name, value == BackupFileType.ZIP, Boolean::class.javaObjectType)
      }
    }

    /**
     * Throws at the first failed check: blank path, an existing non-directory, a folder that
     * cannot be created, or a folder where no file can be created. A missing folder is created
     * here as a side effect, even if the later write test fails.
     */
    fun validateBackupLocationPermissions(location: String?) {
      if (location.isNullOrBlank()) backupLocationError("DatabaseBackupSettings.backup_location_is_required")

      val folder = File(location)
      if (folder.exists() && !folder.isDirectory) {
        backupLocationError("DatabaseBackupSettings.backup_location_must_reference_a_directory")
      }

      if (!folder.exists() && !folder.mkdirs()) {
        backupLocationError("DatabaseBackupSettings.the_backup_location_is_not_write_accessible")
      }

      // The random name avoids existing files. The finally block removes the test file in every
      // case, and any exception counts as not writable.
      val testFile = File(folder, UUID.randomUUID().toString())
      val canCreateFile = try { testFile.createNewFile() } catch (t: Throwable) { false } finally { testFile.delete() }

      if (!canCreateFile) {
        backupLocationError("DatabaseBackupSettings.the_backup_location_is_not_write_accessible")
      }
    }

    /**
     * This always throws, tying the message key to the location field, so no later check in the
     * caller runs.
     */
    private fun backupLocationError(localizationId: String) {
      throw LocalizedFieldException("location", DatabaseBackupSettings::class.java,
        invalidFieldError(DatabaseBackupSettings::class.java, "location"), localizationId)
    }
  }


}
