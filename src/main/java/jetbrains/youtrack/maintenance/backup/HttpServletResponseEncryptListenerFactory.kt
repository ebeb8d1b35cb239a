/*
 * Streams an encrypted backup straight into an HTTP response as a tar.gz or zip archive. The
 * response stream is buffered and wrapped in the chosen archive stream, which Exodus's archive
 * encrypt listener writes entries into. The returned listener passes every EncryptListener call to
 * that listener, and its close() closes the archive stream, which ends the archive.
 */
package jetbrains.youtrack.maintenance.backup

import java.util.zip.Deflater
import java.util.zip.GZIPOutputStream
import javax.servlet.http.HttpServletResponse
import jetbrains.exodus.crypto.convert.ArchiveEncryptListenerFactory
import jetbrains.exodus.crypto.convert.EncryptListener
import jetbrains.youtrack.maintenance.backup.listeners.CloseableEncryptListener
import org.apache.commons.compress.archivers.ArchiveOutputStream
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream

object HttpServletResponseEncryptListenerFactory {
    fun newListener(response: HttpServletResponse, tar: Boolean): CloseableEncryptListener {
        val responseStream = response.outputStream
        val stream: ArchiveOutputStream = if (tar) {
            // Gzip sits between the tar stream and the buffer, giving tar.gz output.
            TarArchiveOutputStream(GZIPOutputStream(responseStream.buffered()))
        } else {
            ZipArchiveOutputStream(responseStream.buffered()).apply {
                setLevel(Deflater.BEST_COMPRESSION)
            }
        }
        val listener = ArchiveEncryptListenerFactory.newListener(stream)
        // Delegation keeps the Exodus listener's behaviour and adds close(), so the caller must
        // close it to finish the archive.
        return object : CloseableEncryptListener, EncryptListener by listener {
            override fun close() {
                stream.close()
            }
        }
    }
}
