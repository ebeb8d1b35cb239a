// Stand-in for the entity store's backup utility: turns a backup of an encrypted store into a
// tar.gz whose files are decrypted with one key and, when a second key is given, encrypted with it.
package jetbrains.exodus.entitystore.util;

import jetbrains.exodus.crypto.StreamCipher;
import jetbrains.exodus.crypto.StreamCipherProvider;
import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BackupUtil {
    private BackupUtil() {
    }

    public static InputStream reEncryptBackup(ArchiveInputStream archive, byte[] key, long basicIV,
                                              byte[] newKey, long newBasicIV, StreamCipherProvider provider) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new GzipCompressorOutputStream(result))) {
            out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            ArchiveEntry entry;
            while ((entry = archive.getNextEntry()) != null) {
                if (entry.isDirectory()) continue;
                byte[] data = IOUtils.toByteArray(archive);
                crypt(data, provider.newCipher(), key, basicIV);
                if (newKey != null) crypt(data, provider.newCipher(), newKey, newBasicIV);
                TarArchiveEntry copy = new TarArchiveEntry(entry.getName());
                copy.setSize(data.length);
                copy.setModTime(entry.getLastModifiedDate());
                out.putArchiveEntry(copy);
                out.write(data);
                out.closeArchiveEntry();
            }
        }
        return new ByteArrayInputStream(result.toByteArray());
    }

    private static void crypt(byte[] data, StreamCipher cipher, byte[] key, long iv) {
        cipher.init(key, iv);
        for (int i = 0; i < data.length; i++) {
            data[i] = cipher.crypt(data[i]);
        }
    }
}
