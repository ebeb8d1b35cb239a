// Stand-in for the host's file helpers.
package jetbrains.youtrack.misc

import java.io.File
import java.nio.file.Files

object FileUtil {
    /** A new empty file in the temporary folder, named by the prefix and suffix. */
    fun createTempFile(prefix: String, suffix: String): File = Files.createTempFile(prefix, suffix).toFile()
}
