/*
 * REST-facing singleton for backup settings, mapping each field onto a stored configuration
 * entity. Most fields are simple stored values. The cron expression is written through the
 * persistent class so its setter logic runs, and the archive format is stored as a boolean.
 * updateFrom copies the scalar fields, resolves notified users, validates and stores the location,
 * and then updates the shared status. Reading needs application read-admin rights and updating
 * needs update-admin rights.
 */
package jetbrains.youtrack.maintenance.backup

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import java.io.File
import java.util.UUID
import jetbrains.charisma.main.ConfigurationUtil
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.DatabaseBackupConfigImpl
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.ChildLinkUserFactory
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.exodus.entitystore.Entity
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
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.application.DatabaseSettingsFactory
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.youtrack.gaprest.exception.invalidFieldError
import jetbrains.youtrack.gaprest.util.SingletonDatabaseEntity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import kotlin.reflect.KProperty

/**
 * Shared factory that lets notifiedUsers be exposed as a child link of these settings.
 */
val childLinkUser = ChildLinkUserFactory<DatabaseBackupSettings>()

@RestPublic
open class DatabaseBackupSettings() : SingletonDatabaseEntity(), Secured {
	// Stored under the entity property backupLocation; callers outside updateFrom can set it
	// without the checks in validateAndStoreLocation.
	var location : String? by string().by("backupLocation")
	// Computed on each read from the settings factory bean and never stored.
	val defaultLocation : String? by readOnlyDelegate<String?> {
		( ServiceLocator.getBean("databaseSettingsFactory") as DatabaseSettingsFactory ).resolveBackupLocation()
	}
	// Stored under backupCountToKeep.
	var filesToKeep : Int by integer().by("backupCountToKeep")
	// Reads the raw stored string directly but writes through the persistent class's
	// setCronExpression, so any logic there runs only on writes.
	var cronExpression : String? by nullableDelegate<String> { object : PropertyDelegate<DatabaseBackupSettings,String>() {
		override fun getValue(thisRef : DatabaseBackupSettings, property : KProperty<*>) : String? {
			return PrimitiveAssociationSemantics.get((thisRef.getEntity() as Entity), "cronExpression", String::class.java, null) as String?
		}

		override fun setValue(thisRef : DatabaseBackupSettings, property : KProperty<*>, value : String?) {
			thisRef.getMpsClass().setCronExpression(value, (thisRef.getEntity() as Entity))
		}
	} }
	// Mapped through archiveFormatProvider, so only ZIP and TAR_GZ can round-trip.
	var archiveFormat : BackupFileType by delegate { archiveFormatProvider }
	var isOn : Boolean by boolean()
	var notifiedUsers : Collection<User> by directed_many(User::class).resource(childLinkUser)
	// Always the one BackupStatus instance, so every settings object reports the same live status.
	open val backupStatus : BackupStatus by editableDelegate<BackupStatus> { BackupStatus.INSTANCE }

	// Fetches the cached persistent-class instance from the entity's store, which owns the cron
	// setter and the disk-space query.
	override fun getMpsClass() : DatabaseBackupConfigImpl {
		val store = this.getEntity().getStore() as TransientEntityStoreImpl
		return store.getCachedPersistentClassInstance(DatabaseBackupConfigImpl::class.java) as DatabaseBackupConfigImpl
	}

	// Asks the persistent class on each read for the free bytes, so the value is not cached.
	open val availableDiskSpace : Long
		get() {
			return getMpsClass().getAvailableBytes((getEntity() as Entity))
		}

	override fun updateFrom(that : jetbrains.gap.resource.Entity) {
		// Copies only these scalar fields; the location, the users and the status need special
		// handling below.
		for(property in listOf(DatabaseBackupSettings::filesToKeep, DatabaseBackupSettings::cronExpression, DatabaseBackupSettings::archiveFormat, DatabaseBackupSettings::isOn))
		{
			apply(this, that, property)
		}
		// Incoming users are re-resolved through User.find, so only users that resolve are linked.
		applyCollection(this, that, DatabaseBackupSettings::notifiedUsers){ that -> that.notifiedUsers.map{user -> User.find(user)}}
		// The location is touched only when the request provides it, and then only after
		// validation; omitting it keeps the stored path.
		if (that.provides(DatabaseBackupSettings::location)) {
			this.validateAndStoreLocation((that as DatabaseBackupSettings).location)
		}
		// Done last, so a status change such as a stop request applies after the settings are
		// saved.
		update(this, that, DatabaseBackupSettings::backupStatus)
	}

	fun validateAndStoreLocation(location : String?) {
		// On hosted installations the location cannot be changed at all, and the check happens
		// before any filesystem access.
		if (ConfigurationUtil.isYoutrackHosted()) {
			throw LocalizedForbiddenException("DatabaseBackupSettings.backup_location_is_readonly")
		}
		// Validation can create the folder, so a path can exist on disk even if a later step
		// throws.
		DatabaseBackupSettings.validateBackupLocationPermissions(location)
		this.location = location
	}

	override fun canAccess() : Boolean {
		return hasPermission((loggedInUser as Entity), Permission.ADMIN_READ_APP)
	}

	override fun canUpdate() : Boolean {
		return hasPermission((loggedInUser as Entity), Permission.ADMIN_UPDATE_APP)
	}

	companion object {
		// The archive format is stored as a boolean flag: true means ZIP, anything else TAR_GZ
		val archiveFormatProvider : PropertyDelegate<DatabaseEntity,BackupFileType> = object : PropertyDelegate<DatabaseEntity,BackupFileType>(PropertyMetaData("zipArhive", null)) {
			// A stored true gives ZIP; false or a missing value gives TAR_GZ, so a fresh entity
			// defaults to TAR_GZ.
			override fun getValue(thisRef : DatabaseEntity, property : KProperty<*>) : BackupFileType {
				val name = this.name(property)
				val value = PrimitiveAssociationSemantics.get((thisRef.getEntity() as Entity), name, Boolean::class.java, null) as Boolean?
				if (value != null && value) {
					return BackupFileType.ZIP
				}
				return BackupFileType.TAR_GZ
			}

			override fun setValue(thisRef : DatabaseEntity, property : KProperty<*>, value : BackupFileType) {
				val name = this.name(property)
				// Any format other than ZIP is stored as false and so reads back as TAR_GZ.
				val isZip = value == BackupFileType.ZIP
				PrimitiveAssociationSemantics.set((thisRef.getEntity() as Entity), name, isZip, Boolean::class.java)
			}
		}

		/**
		 * Checks run in order: a non-blank path, that the path is not a regular file, that the
		 * folder exists or can be created, and that a file can be written in it. The first failure
		 * throws.
		 */
		fun validateBackupLocationPermissions(location : String?) {
			// backupLocationError returns Nothing, so after this check the compiler treats
			// location as non-null for File(location).
			if (location == null || location.isBlank()) {
				DatabaseBackupSettings.backupLocationError("DatabaseBackupSettings.backup_location_is_required")
			}
			val folder = File(location)
			// For example, a path that points to an existing regular file fails here with the
			// directory message.
			if (folder.exists() && folder.isDirectory.not()) {
				DatabaseBackupSettings.backupLocationError("DatabaseBackupSettings.backup_location_must_reference_a_directory")
			}
			// mkdirs also creates missing parent folders; if it returns false, the folder is
			// reported as not write-accessible.
			if (folder.exists().not() && folder.mkdirs().not()) {
				DatabaseBackupSettings.backupLocationError("DatabaseBackupSettings.the_backup_location_is_not_write_accessible")
			}
			// Probe write access by creating and then removing a temporary file
			val testFile = File(folder, UUID.randomUUID().toString())
			// createNewFile returns false if the random name already exists, and any Throwable is
			// also taken as false. The finally block deletes the probe file in every case, so no
			// test file is left behind.
			if (try {
				testFile.createNewFile()
			} catch (t : Throwable){false} finally {
				testFile.delete()
			}.not()) {
				DatabaseBackupSettings.backupLocationError("DatabaseBackupSettings.the_backup_location_is_not_write_accessible")
			}
		}

		/**
		 * Every location error is raised as a field error on location, so clients can attach the
		 * message to that field.
		 */
		private fun backupLocationError(localizationId : String) : Nothing {
			throw LocalizedFieldException("location", DatabaseBackupSettings::class.java, invalidFieldError(DatabaseBackupSettings::class.java, "location"), localizationId)
		}
	}
}
