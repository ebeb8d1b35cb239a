/*
 * Serves administrators a zip archive of one or more server log files over HTTP. getLog first
 * calls assertAccess, then reads the path segment either as a LogFile shortcut or as an exact file
 * name. It packs the matching files into a temporary zip on disk and streams that zip to the
 * response inside an asynchronous servlet context. The temporary file is deleted after sending.
 */
package jetbrains.youtrack.maintenance.rest

import java.io.FileInputStream
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.QueryParam
import javax.ws.rs.core.Context

import jetbrains.charisma.main.isEmpty
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.api.misc.LogFile
import jetbrains.youtrack.api.misc.logFileService
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.misc.FileUtil

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream
import org.apache.commons.io.IOUtils

@RestInternal
@Path("admin")
class LogFileResource : Resource<Entity> {

    /**
     * Timeout in milliseconds for the async request, read from a system property; the default 10 *
     * 60 * 1000 is 600000 ms, or ten minutes.
     */
    private val logFileTimeout = java.lang.Long.getLong("jetbrains.youtrack.maintenance.logfile.timeout", 10 * 60 * 1000L)

    @GET
    @Path("logs/{file}")
    fun getLog(@Context response: HttpServletResponse, @Context request: HttpServletRequest, @PathParam("file") file: String, @QueryParam("filter") filter: String?) {
        // The permission and name checks run before any lookup, so a caller without ADMIN_READ_APP
        // gets Forbidden even for a name that does not exist.
        assertAccess(file)

        //try to interpret 'file' parameter as a predefined log file shortcut value
        val logFile = LogFile.values().firstOrNull() { it.name.equals(file, true) }

        //otherwise 'file' is taken as the exact name of a log file
        val files = if (logFile == null)
            // Unlike the shortcut match, this comparison is case-sensitive and is made only after
            // the filter has narrowed the full list.
            logFileService.getLogFiles(LogFile.ALL, filter).filter { it.name == file }
        else
            logFileService.getLogFiles(logFile, filter)

        // Reached both for an unknown name and when the filter leaves no files.
        if (files.isEmpty()) {
            throw NotFoundException("No file by the name " + file)
        }

        // The async context is started before the zip is built, so the timeout below also covers
        // the time spent zipping.
        val context = request.startAsync()
        context.timeout = logFileTimeout

        // The temporary file is named after the request parameter; deleteOnExit covers the case
        // where the explicit delete at the end is never reached.
        var zipFile = FileUtil.createTempFile(file, "zip")
        zipFile.deleteOnExit()
        ZipArchiveOutputStream(zipFile).use { zipStream ->
            files.forEach { f ->
                FileInputStream(f).use { fileStream ->
                    val zipEntry = ZipArchiveEntry(f.name)
                    // The size is set before putArchiveEntry so that the entry header carries the
                    // file length.
                    zipEntry.size = f.length()
                    zipStream.putArchiveEntry(zipEntry)
                    IOUtils.copyLarge(fileStream, zipStream)
                    zipStream.closeArchiveEntry()
                }
            }
        }

        // The download name is the same whichever logs were requested.
        response.setHeader("Content-Disposition", "attachment; filename=\"import_log.zip\"")
        // The length is known here only because the whole zip is written to disk before the
        // response starts.
        response.setContentLengthLong(zipFile.length())
        response.contentType = "application/zip"

        FileInputStream(zipFile).use { fileStream ->
            IOUtils.copy(fileStream, response.outputStream)
        }
        // Ends the async request after the body has been copied.
        context.complete()

        zipFile.delete()
    }

    private fun assertAccess(file: String) {
        if (!security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)) {
            throw ForbiddenException("You have no access to the requested resource")
        }

        // A bare file name is required, so any slash or backslash is reported as not found rather
        // than treated as a path.
        if (file.indexOf('/') >= 0 || file.indexOf('\\') >= 0) {
            throw NotFoundException("No file by the name " + file)
        }
    }
}
