// Stand-in for the host's log files: the files in the folder the program logs into (setting logs.location).
package jetbrains.youtrack.api.misc

import jetbrains.charisma.main.config.ConfigurationParameter
import java.io.File

/** Named sets of log files. */
enum class LogFile { ALL }

class LogFileService {
    /** The log files of the set whose names contain the filter (every one when it is null), by name. */
    fun getLogFiles(logFile: LogFile, filter: String?): List<File> {
        val folder = File(ConfigurationParameter.getParameter("logs.location", "logs"))
        val files = when (logFile) {
            LogFile.ALL -> folder.listFiles().orEmpty().filter { it.isFile }
        }
        return files.filter { filter == null || it.name.contains(filter) }.sortedBy { it.name }
    }
}

val logFileService = LogFileService()
