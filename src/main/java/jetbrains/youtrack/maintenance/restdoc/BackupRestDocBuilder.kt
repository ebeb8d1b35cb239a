/*
 * Fills a GapDocContainer with REST documentation metadata for database backups: four entity
 * descriptions and two root resources. Each entity ref is created for a class, its properties get
 * flags such as primary, readOnly or a null default, and the ref is then added to
 * container.entities. Each resource ref pairs an entity class with its resource class and names
 * the operations it documents before it is added to container.resources. All of this happens in
 * one invoke call, in the order written.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef
import jetbrains.youtrack.maintenance.rest.BackupError
import jetbrains.youtrack.maintenance.rest.BackupFile
import jetbrains.youtrack.maintenance.rest.BackupFilesResource
import jetbrains.youtrack.maintenance.rest.BackupStatus
import jetbrains.youtrack.maintenance.rest.DatabaseBackupSettings
import jetbrains.youtrack.maintenance.rest.DatabaseBackupSettingsResource

/**
 * Implementing the function type lets this object be passed wherever a (GapDocContainer) -> Unit
 * callback is expected; each call adds a new set of refs to the given container.
 */
private object BackupRestDocBuilder : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {

        // ENTITY DECLARATIONS
        val errorDecl = GapEntityDocRef(BackupError::class)
        errorDecl.doc { }
        // The id properties of every entity here are declared with only a doc block and none of
        // the primary, readOnly or default flags.
        errorDecl.property(BackupError::id) {
            doc { }
        }
        errorDecl.property(BackupError::date) {
            // Date and message are marked both primary and read-only, so clients can only read an
            // error's details.
            primary { true }
            readOnly { true }
            doc { }
        }
        errorDecl.property(BackupError::errorMessage) {
            primary { true }
            readOnly { true }
            doc { }
        }
        // The ref is added only after all its properties are configured.
        container.entities.add(errorDecl)
        val fileDecl = GapEntityDocRef(BackupFile::class)
        fileDecl.doc { }
        fileDecl.property(BackupFile::id) {
            doc { }
        }
        fileDecl.property(BackupFile::name) {
            primary { true }
            readOnly { true }
            doc { }
        }
        fileDecl.property(BackupFile::size) {
            // Size, creation date and link declare a null default, unlike the name, which is
            // primary.
            default_ { null }
            readOnly { true }
            doc { }
        }
        fileDecl.property(BackupFile::creationDate) {
            default_ { null }
            readOnly { true }
            doc { }
        }
        fileDecl.property(BackupFile::link) {
            default_ { null }
            readOnly { true }
            doc { }
        }
        container.entities.add(fileDecl)
        val statusDecl = GapEntityDocRef(BackupStatus::class)
        statusDecl.doc { }
        statusDecl.property(BackupStatus::id) {
            doc { }
        }
        statusDecl.property(BackupStatus::backupInProgress) {
            primary { true }
            readOnly { true }
            doc { }
        }
        statusDecl.property(BackupStatus::backupCancelled) {
            primary { true }
            readOnly { true }
            doc { }
        }
        // Here readOnly comes before primary, unlike the other status properties.
        statusDecl.property(BackupStatus::backupError) {
            readOnly { true }
            primary { true }
            doc { }
        }
        container.entities.add(statusDecl)
        val settingsDecl = GapEntityDocRef(DatabaseBackupSettings::class)
        settingsDecl.doc { }
        settingsDecl.property(DatabaseBackupSettings::id) {
            doc { }
        }
        settingsDecl.property(DatabaseBackupSettings::location) {
            default_ { null }
            doc { }
        }
        settingsDecl.property(DatabaseBackupSettings::filesToKeep) {
            doc { }
        }
        settingsDecl.property(DatabaseBackupSettings::cronExpression) {
            doc { }
        }
        settingsDecl.property(DatabaseBackupSettings::archiveFormat) {
            doc { }
            // The archive format is documented with a String return type, and its allowed values
            // are given as an empty list.
            returnType { String::class }
            allowedValues { emptyList<Any>() }
        }
        settingsDecl.property(DatabaseBackupSettings::isOn) {
            default_ { null }
            doc { }
        }
        settingsDecl.property(DatabaseBackupSettings::availableDiskSpace) {
            // Available disk space is the only read-only property among the settings' plain
            // fields.
            readOnly { true }
            default_ { null }
            doc { }
        }
        settingsDecl.property(DatabaseBackupSettings::notifiedUsers) {
            doc { }
        }
        settingsDecl.property(DatabaseBackupSettings::backupStatus) {
            readOnly { true }
            default_ { null }
            doc { }
            // The status is also reachable as a sub-resource that documents a get operation only.
            subResource {
                doc { }
                get { }
            }
        }
        container.entities.add(settingsDecl)

        // RESOURCE DECLARATIONS
        val settingsResource = GapRootResourceDocRef(DatabaseBackupSettings::class, DatabaseBackupSettingsResource::class)
        settingsResource.doc { }
        // The settings resource documents get and update but no getAll.
        settingsResource.get { }
        settingsResource.update { }
        container.resources.add(settingsResource)
        val fileResource = GapRootResourceDocRef(BackupFile::class, BackupFilesResource::class)
        fileResource.doc { }
        // Backup files document listing and single-item get but no update.
        fileResource.getAll { }
        fileResource.get { }
        container.resources.add(fileResource)
    }
}
