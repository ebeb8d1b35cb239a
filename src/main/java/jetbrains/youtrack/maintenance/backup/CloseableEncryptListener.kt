/*
 * Base for encryption listeners that also need closing. It forwards each data, file-start and
 * file-end event unchanged to the wrapped listener and leaves close to subclasses.
 */
package jetbrains.youtrack.maintenance.backup

import java.io.Closeable

import jetbrains.exodus.crypto.convert.EncryptListener
import jetbrains.exodus.crypto.convert.FileHeader

abstract class CloseableEncryptListener(val delegate: EncryptListener) : EncryptListener, Closeable {
    override fun onData(header: FileHeader, size: Int, data: ByteArray) {
        delegate.onData(header, size, data)
    }

    override fun onFile(header: FileHeader) {
        delegate.onFile(header)
    }

    override fun onFileEnd(header: FileHeader) {
        delegate.onFileEnd(header)
    }

}
