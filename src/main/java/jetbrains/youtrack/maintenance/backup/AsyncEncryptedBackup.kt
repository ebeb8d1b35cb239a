/*
 * Streams a stored backup file to an HTTP response after re-encrypting it with a caller-supplied
 * key and basic IV through the database's cipher provider. The file is read as a gzip-compressed
 * archive. The request is switched to async mode with a configurable timeout. The re-encrypted
 * stream is then copied to the response body, which is flushed and closed.
 */
package jetbrains.youtrack.maintenance.backup

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.util.zip.GZIPInputStream

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import jetbrains.exodus.entitystore.util.BackupUtil
import jetbrains.youtrack.core.LogicException
import jetbrains.youtrack.core.persistent.persistentDataEnvironment

import org.apache.commons.compress.archivers.ArchiveStreamFactory
import org.apache.commons.io.IOUtils
import org.springframework.stereotype.Service

@Service
class AsyncEncryptedBackup {

    /**
     * Read from a system property in milliseconds; the default is 10 minutes, i.e. 600000 ms.
     */
    val backupTimeout: Long = java.lang.Long.getLong("jetbrains.youtrack.maintenance.backup.timeout", 10 * 60 * 1000)

    fun writeBackup(request: HttpServletRequest, response: HttpServletResponse, key: ByteArray, basicIV: Long, file: File) {
        // Fails before the request is touched when the environment has no cipher provider.
        val cipherProvider = persistentDataEnvironment.cipherProvider ?: throw LogicException("No cipher provider found")
        request.startAsync().timeout = backupTimeout
        val backupInputStream = ArchiveStreamFactory().createArchiveInputStream(BufferedInputStream(GZIPInputStream(FileInputStream(file))));
        backupInputStream.use {
            val decrypted = BackupUtil.reEncryptBackup(backupInputStream, key, basicIV, null, 0, cipherProvider)
            val outputStream = response.outputStream
            decrypted.use { IOUtils.copyLarge(decrypted, outputStream) }
            outputStream.flush();
            outputStream.close()
        }
    }

}
