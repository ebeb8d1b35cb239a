// Stand-in for the entity store's archive writer: a backup becomes one zip or tar.gz file.
package jetbrains.exodus.util;

import jetbrains.exodus.backup.BackupStrategy;
import jetbrains.exodus.backup.Backupable;
import jetbrains.exodus.backup.VirtualFileDescriptor;
import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.Deflater;

public final class CompressBackupUtil {
    private static final Logger log = LoggerFactory.getLogger(CompressBackupUtil.class);

    private CompressBackupUtil() {
    }

    /**
     * Archives the target's contents into the new file. An interrupted backup removes its partial
     * archive; a failed one tells the strategy and rethrows. The strategy's afterBackup always runs.
     */
    public static File backup(Backupable target, File backupFile, boolean zip) throws Exception {
        if (backupFile.exists()) {
            throw new IOException("Backup file already exists: " + backupFile.getAbsolutePath());
        }
        BackupStrategy strategy = target.getBackupStrategy();
        try {
            strategy.beforeBackup();
            File parent = backupFile.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            boolean interrupted = false;
            try (ArchiveOutputStream archive = open(backupFile, zip)) {
                // This stub archives each descriptor in full and checks for interruption only
                // after adding it; the library's backup checks for interruption before each file,
                // asks the strategy's acceptFile how many bytes of each file to take, and skips
                // files it gives no bytes.
                for (VirtualFileDescriptor file : strategy.getContents()) {
                    add(archive, file, zip);
                    if (strategy.isInterrupted()) {
                        interrupted = true;
                        break;
                    }
                }
            }
            if (interrupted) {
                log.info("Backup interrupted, deleting " + backupFile.getAbsolutePath());
                backupFile.delete();
            }
            return backupFile;
        } catch (Throwable t) {
            strategy.onError(t);
            throw t;
        } finally {
            strategy.afterBackup();
        }
    }

    public static String getTimeStampedZipFileName() {
        return timeStamp() + ".zip";
    }

    public static String getTimeStampedTarGzFileName() {
        return timeStamp() + ".tar.gz";
    }

    private static String timeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
    }

    private static ArchiveOutputStream open(File backupFile, boolean zip) throws IOException {
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(backupFile));
        if (zip) {
            ZipArchiveOutputStream archive = new ZipArchiveOutputStream(out);
            archive.setLevel(Deflater.BEST_COMPRESSION);
            return archive;
        }
        TarArchiveOutputStream archive = new TarArchiveOutputStream(new GzipCompressorOutputStream(out));
        archive.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
        return archive;
    }

    private static void add(ArchiveOutputStream archive, VirtualFileDescriptor file, boolean zip) throws IOException {
        String name = file.getPath() + file.getName();
        long size = file.getFileSize();
        ArchiveEntry entry;
        if (zip) {
            ZipArchiveEntry zipEntry = new ZipArchiveEntry(name);
            zipEntry.setSize(size);
            zipEntry.setTime(file.getTimeStamp());
            entry = zipEntry;
        } else {
            TarArchiveEntry tarEntry = new TarArchiveEntry(name);
            tarEntry.setSize(size);
            tarEntry.setModTime(file.getTimeStamp());
            entry = tarEntry;
        }
        archive.putArchiveEntry(entry);
        try (InputStream in = file.getInputStream()) {
            IOUtils.copyLarge(in, archive, 0, size);
        }
        archive.closeArchiveEntry();
    }
}
