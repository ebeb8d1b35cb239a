/*
 * Streams an encrypted backup archive straight into the HTTP response. It switches the request to
 * async mode so the container's timeout is taken from backupTimeout. It then lets the archive's
 * files be encrypted through a listener that writes to the response. That listener is closed by
 * `use` even if encryption fails.
 */
package jetbrains.youtrack.maintenance.backup

import java.io.File

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import jetbrains.exodus.crypto.convert.ArchiveBackupableFactory
import jetbrains.exodus.crypto.convert.ScytaleEngine
import jetbrains.exodus.crypto.convert.encryptBackupable
import jetbrains.mps.webr.runtime.templateComponent.LogicException
import jetbrains.youtrack.config.persistentDataEnvironment

import org.springframework.stereotype.Service

@Service("asyncEncryptedBackup")
class AsyncEncryptedBackupImpl : AsyncEncryptedBackup {

    /**
     * Read from a system property in milliseconds, as AsyncContext expects; with the property
     * unset this is 600000 ms, which is ten minutes.
     */
    val backupTimeout = java.lang.Long.getLong("jetbrains.youtrack.maintenance.backup.timeout", 600000)

    override fun writeBackup(request: HttpServletRequest, response: HttpServletResponse, key: ByteArray, basicIV: Long, file: File) {
        // Fails before the request goes async, so a missing cipher provider ends as an ordinary
        // error response.
        val cipherProvider = persistentDataEnvironment.cipherProvider ?: throw LogicException("No cipher provider found")
        val ac = request.startAsync()
        ac.timeout = backupTimeout

        val backupable = ArchiveBackupableFactory.newBackupable(file, true)
        HttpServletResponseEncryptListenerFactory.newListener(response, true).use {
            encryptBackupable(ScytaleEngine(it, cipherProvider, key, basicIV), backupable)
        }
    }
}
