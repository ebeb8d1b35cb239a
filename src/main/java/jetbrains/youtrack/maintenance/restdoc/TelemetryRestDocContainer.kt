/*
 * Registers REST API documentation for telemetry data with a GapDocContainer. It describes the
 * Telemetry entity and each of its properties, then the OnlineUsers entity, then the resource that
 * serves Telemetry. The singleton is itself a function that takes the container, so callers apply
 * it by invoking it with the container to fill. Each property block pairs a property reference
 * with its primary flag, read-only flag and description, all taken from values declared outside
 * this object. The calls run in the order entity, entity, resource, and the resource's GET
 * description is built from the same container.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.maintenance.rest.OnlineUsers
import jetbrains.youtrack.maintenance.rest.Telemetry
import jetbrains.youtrack.maintenance.rest.TelemetryResource

/**
 * Because it implements (GapDocContainer) -> Unit, the object can be passed anywhere a function of
 * that type is expected, and invoke does all the work.
 */
internal object TelemetryRestDocContainer : (GapDocContainer) -> Unit {
  override fun invoke(container: GapDocContainer) {
    container.entity<Telemetry> {
      doc(TelemetryDocBody)
      // Unlike the properties that follow, the identifier gets only a description; no primary or
      // read-only flag is set for it here.
      property(TelemetryRestDocIdProperty) {
        doc(TelemetryRestDocIdDoc)
      }
      // Each property from here to the end of the Telemetry block follows the same three steps:
      // primary flag, then read-only flag, then description. A new metric can be documented by
      // repeating this shape inside the block.
      property(InstallationFolder) {
        primary(installationFolderPrimaryFlag)
        readOnly(installationFolderReadOnlyFlag)
        doc(installationFolderDoc)
      }
      property(databaseLocation) {
        primary(databaseLocationPrimaryFlag)
        readOnly(databaseLocationReadOnlyFlag)
        doc(databaseLocationDoc)
      }
      property(logsLocation) {
        primary(logsLocationPrimaryFlag)
        readOnly(logsLocationReadOnlyFlag)
        doc(logsLocationDoc)
      }
      property(AvailableProcessorsProperty) {
        primary(AvailableProcessorsPrimaryFlag)
        readOnly(AvailableProcessorsReadOnlyFlag)
        doc(AvailableProcessorsDescription)
      }
      property(AvailableMemoryProperty) {
        primary(AvailableMemoryPrimaryFlag)
        readOnly(AvailableMemoryReadOnlyFlag)
        doc(AvailableMemoryDescription)
      }
      property(AllocatedMemoryProperty) {
        primary(AllocatedMemoryPrimaryFlag)
        readOnly(AllocatedMemoryReadOnlyFlag)
        doc(AllocatedMemoryDescription)
      }
      property(UsedMemoryProperty) {
        primary(UsedMemoryPrimaryFlag)
        readOnly(UsedMemoryReadOnlyFlag)
        doc(UsedMemoryDescription)
      }
      property(UptimeProperty) {
        primary(UptimePrimaryFlag)
        readOnly(UptimeReadOnlyFlag)
        doc(UptimeDescription)
      }
      property(TelemetryRestDocStartedTimeProperty) {
        primary(TelemetryRestDocStartedTimePrimaryFlag)
        readOnly(TelemetryRestDocStartedTimeReadOnlyFlag)
        doc(TelemetryRestDocStartedTimeDoc)
      }
      property(TelemetryRestDocDatabaseBackgroundThreadsProperty) {
        primary(TelemetryRestDocDatabaseBackgroundThreadsPrimaryFlag)
        readOnly(TelemetryRestDocDatabaseBackgroundThreadsReadOnlyFlag)
        doc(TelemetryRestDocDatabaseBackgroundThreadsDoc)
      }
      property(ReportCalculatorThreads) {
        primary(ReportCalculatorThreadsPrimaryFlag)
        readOnly(ReportCalculatorThreadsReadOnlyFlag)
        doc(reportCalculatorThreadsDoc)
      }
      property(notificationAnalyzerThreads) {
        primary(notificationAnalyzerThreadsPrimaryFlag)
        readOnly(notificationAnalyzerThreadsReadOnlyFlag)
        doc(notificationAnalyzerThreadsDoc)
      }
      property(TelemetryRestDocPendingAsyncJobsProperty) {
        primary(TelemetryRestDocPendingAsyncJobsPrimaryFlag)
        readOnly(TelemetryRestDocPendingAsyncJobsReadOnlyFlag)
        doc(TelemetryRestDocPendingAsyncJobsDoc)
      }
      property(TelemetryRestDocCachedResultsCountInDBQueriesCacheProperty) {
        primary(TelemetryRestDocCachedResultsCountInDBQueriesCachePrimaryFlag)
        readOnly(TelemetryRestDocCachedResultsCountInDBQueriesCacheReadOnlyFlag)
        doc(TelemetryRestDocCachedResultsCountInDBQueriesCacheDoc)
      }
      property(TelemetryRestDocDatabaseQueriesCacheHitRateProperty) {
        primary(TelemetryRestDocDatabaseQueriesCacheHitRatePrimaryFlag)
        readOnly(TelemetryRestDocDatabaseQueriesCacheHitRateReadOnlyFlag)
        doc(TelemetryRestDocDatabaseQueriesCacheHitRateDoc)
      }
      property(TelemetryRestDocBlobStringsCacheHitRateProperty) {
        primary(TelemetryRestDocBlobStringsCacheHitRatePrimaryFlag)
        readOnly(TelemetryRestDocBlobStringsCacheHitRateReadOnlyFlag)
        doc(TelemetryRestDocBlobStringsCacheHitRateDoc)
      }
      property(TelemetryRestDocTotalTransactionsProperty) {
        primary(TelemetryRestDocTotalTransactionsPrimaryFlag)
        readOnly(TelemetryRestDocTotalTransactionsReadOnlyFlag)
        doc(TransactionsDoc)
      }
      property(TransactionsPerSecond) {
        primary(TransactionsPerSecondPrimaryFlag)
        readOnly(TransactionsPerSecondReadOnlyFlag)
        doc(TransactionsPerSecondDoc)
      }
      property(RequestsPerSecond) {
        primary(RequestsPerSecondPrimaryFlag)
        readOnly(RequestsPerSecondReadOnlyFlag)
        doc(RequestsPerSecondDoc)
      }
      property(DatabaseSize) {
        primary(DatabaseSizePrimaryFlag)
        readOnly(DatabaseSizeReadOnlyFlag)
        doc(DatabaseSizeDoc)
      }
      property(FullDatabaseSize) {
        primary(FullDatabaseSizePrimaryFlag)
        readOnly(FullDatabaseSizeReadOnlyFlag)
        doc(FullDatabaseSizeDoc)
      }
      property(TextIndexSize) {
        primary(TextIndexSizePrimaryFlag)
        readOnly(TextIndexSizeReadOnlyFlag)
        doc(TextIndexSizeDoc)
      }
      // This property ties Telemetry to the OnlineUsers entity, whose own fields are described in
      // the next block.
      property(OnlineUsers) {
        primary(OnlineUsersPrimaryFlag)
        readOnly(OnlineUsersReadOnlyFlag)
        doc(OnlineUsersDoc)
      }
    }
    // OnlineUsers is documented as a separate entity, so its id and users properties appear under
    // their own type rather than inline in Telemetry.
    container.entity<OnlineUsers> {
      doc(onlineUsersEntityDoc)
      property(onlineUsersIdRef) {
        doc(onlineUsersIdDoc)
      }
      // The users property is marked primary but, unlike the Telemetry properties, gets no
      // read-only flag here.
      property(onlineUsersUsersRef) {
        primary(onlineUsersUsersPrimaryFlag)
        doc(onlineUsersUsersDoc)
      }
    }
    // Binds Telemetry to TelemetryResource and adds a description and a title. It also adds a GET
    // endpoint description, built by passing in the same container that is being filled.
    container.resource<Telemetry, TelemetryResource> {
      doc(telemetryResourceDoc)
      title(telemetryResourceTitle)
      get(telemetryResourceGet(container))
    }
  }
}
