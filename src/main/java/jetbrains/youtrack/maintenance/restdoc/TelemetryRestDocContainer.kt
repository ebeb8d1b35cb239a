package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.maintenance.rest.OnlineUsers
import jetbrains.youtrack.maintenance.rest.Telemetry
import jetbrains.youtrack.maintenance.rest.TelemetryResource

/**
 * Registers the REST documentation for the Telemetry and OnlineUsers entities and the Telemetry
 * resource. As a function object it can be passed anywhere a (GapDocContainer) -> Unit is
 * expected, and each call writes into the container it is given.
 */
internal object TelemetryRestDocContainer : (GapDocContainer) -> Unit {
  override fun invoke(container: GapDocContainer) {
    container.entity<Telemetry> {
      doc(TelemetryDocBody)
      // The first Telemetry property gets only a doc string, with no primary or readOnly flag,
      // unlike properties 1 to 23.
      property(TelemetryRestDocIdProperty) {
        doc(TelemetryRestDocIdDoc)
      }
      // Properties 1 to 23 each set primary, readOnly and doc from their own values, so a new
      // property needs all three values to match the rest.
      property(InstallationFolder) {
        primary(installationFolderFirstFlag)
        readOnly(installationFolderSecondFlag)
        doc(installationFolderDoc)
      }
      property(databaseLocation) {
        primary(databaseLocationFirstFlag)
        readOnly(databaseLocationSecondFlag)
        doc(databaseLocationDoc)
      }
      property(logsLocation) {
        primary(logsLocationFirstFlag)
        readOnly(logsLocationSecondFlag)
        doc(logsLocationDoc)
      }
      property(AvailableProcessorsProperty) {
        primary(AvailableProcessorsFlagOne)
        readOnly(AvailableProcessorsFlagTwo)
        doc(AvailableProcessorsDescription)
      }
      property(AvailableMemoryProperty) {
        primary(AvailableMemoryFlagOne)
        readOnly(AvailableMemoryFlagTwo)
        doc(AvailableMemoryDescription)
      }
      property(AllocatedMemoryProperty) {
        primary(AllocatedMemoryFlagOne)
        readOnly(AllocatedMemoryFlagTwo)
        doc(AllocatedMemoryDescription)
      }
      property(UsedMemoryProperty) {
        primary(UsedMemoryFlagOne)
        readOnly(UsedMemoryFlagTwo)
        doc(UsedMemoryDescription)
      }
      property(UptimeProperty) {
        primary(UptimeFlagOne)
        readOnly(UptimeFlagTwo)
        doc(UptimeDescription)
      }
      property(TelemetryRestDocStartedTimeProperty) {
        primary(TelemetryRestDocStartedTimeAlwaysTrue1)
        readOnly(TelemetryRestDocStartedTimeAlwaysTrue2)
        doc(TelemetryRestDocStartedTimeDoc)
      }
      property(TelemetryRestDocDatabaseBackgroundThreadsProperty) {
        primary(TelemetryRestDocDatabaseBackgroundThreadsAlwaysTrue1)
        readOnly(TelemetryRestDocDatabaseBackgroundThreadsAlwaysTrue2)
        doc(TelemetryRestDocDatabaseBackgroundThreadsDoc)
      }
      property(ReportCalculatorThreads) {
        primary(ReportCalculatorThreadsPredicate1)
        readOnly(ReportCalculatorThreadsPredicate2)
        doc(reportCalculatorThreadsDoc)
      }
      property(notificationAnalyzerThreads) {
        primary(notificationAnalyzerThreadsFirstFlag)
        readOnly(notificationAnalyzerThreadsSecondFlag)
        doc(notificationAnalyzerThreadsDoc)
      }
      property(TelemetryRestDocPendingAsyncJobsProperty) {
        primary(TelemetryRestDocPendingAsyncJobsAlwaysTrue1)
        readOnly(TelemetryRestDocPendingAsyncJobsAlwaysTrue2)
        doc(TelemetryRestDocPendingAsyncJobsDoc)
      }
      property(TelemetryRestDocCachedResultsCountInDBQueriesCacheProperty) {
        primary(TelemetryRestDocCachedResultsCountInDBQueriesCacheAlwaysTrue1)
        readOnly(TelemetryRestDocCachedResultsCountInDBQueriesCacheAlwaysTrue2)
        doc(TelemetryRestDocCachedResultsCountInDBQueriesCacheDoc)
      }
      property(TelemetryRestDocDatabaseQueriesCacheHitRateProperty) {
        primary(TelemetryRestDocDatabaseQueriesCacheHitRateAlwaysTrue1)
        readOnly(TelemetryRestDocDatabaseQueriesCacheHitRateAlwaysTrue2)
        doc(TelemetryRestDocDatabaseQueriesCacheHitRateDoc)
      }
      property(TelemetryRestDocBlobStringsCacheHitRateProperty) {
        primary(TelemetryRestDocBlobStringsCacheHitRateAlwaysTrue1)
        readOnly(TelemetryRestDocBlobStringsCacheHitRateAlwaysTrue2)
        doc(TelemetryRestDocBlobStringsCacheHitRateDoc)
      }
      property(TelemetryRestDocTotalTransactionsProperty) {
        primary(TelemetryRestDocTotalTransactionsAlwaysTrue1)
        readOnly(TelemetryRestDocTotalTransactionsAlwaysTrue2)
        doc(TransactionsDoc)
      }
      property(TransactionsPerSecond) {
        primary(TransactionsPerSecondPredicate1)
        readOnly(TransactionsPerSecondPredicate2)
        doc(TransactionsPerSecondDoc)
      }
      property(RequestsPerSecond) {
        primary(RequestsPerSecondPredicate1)
        readOnly(RequestsPerSecondPredicate2)
        doc(RequestsPerSecondDoc)
      }
      property(DatabaseSize) {
        primary(DatabaseSizePredicate1)
        readOnly(DatabaseSizePredicate2)
        doc(DatabaseSizeDoc)
      }
      property(FullDatabaseSize) {
        primary(FullDatabaseSizePredicate1)
        readOnly(FullDatabaseSizePredicate2)
        doc(FullDatabaseSizeDoc)
      }
      property(TextIndexSize) {
        primary(TextIndexSizePredicate1)
        readOnly(TextIndexSizePredicate2)
        doc(TextIndexSizeDoc)
      }
      property(OnlineUsers) {
        primary(OnlineUsersPredicate1)
        readOnly(OnlineUsersPredicate2)
        doc(OnlineUsersDoc)
      }
    }
    container.entity<OnlineUsers> {
      doc(onlineUsersEntityDoc)
      // As with Telemetry, the first OnlineUsers property carries only a doc string.
      property(onLineRequestIdField) {
        doc(onLineRequestIdDoc)
      }
      // This property sets primary but never readOnly.
      property(onLineRequestUsersField) {
        primary(onlineUsersUsersFirstFlag)
        doc(onLineRequestUsersDoc)
      }
    }
    // The resource is keyed on the Telemetry entity documented above. Its GET documentation is
    // built from this same container.
    container.resource<Telemetry, TelemetryResource> {
      doc(telemetryResourceDoc)
      title(telemetryResourceTitle)
      get(telemetryResourceGet(container))
    }
  }
}
