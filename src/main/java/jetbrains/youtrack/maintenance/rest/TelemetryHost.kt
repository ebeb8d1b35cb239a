package jetbrains.youtrack.maintenance.rest

import java.io.File
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.maintenance.MaintenanceUtil

/**
 * Host figures for Telemetry: the folder the server runs from, the log folder it was given, and
 * the JVM heap (maximum, allocated and in use).
 */
internal fun fetchInstallationFolder(): String = File("").absolutePath

internal fun fetchLogsLocation(): String? = ConfigurationParameter.getParameter("logs.location")

internal fun fetchAvailableMemory(): String = MaintenanceUtil.formatMemorySize(Runtime.getRuntime().maxMemory())

internal fun fetchAllocatedMemory(): String = MaintenanceUtil.formatMemorySize(Runtime.getRuntime().totalMemory())

internal fun fetchUsedMemory(): String =
    MaintenanceUtil.formatMemorySize(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
