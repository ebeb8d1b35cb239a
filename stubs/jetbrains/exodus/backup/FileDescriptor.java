// Stand-in for the entity store's descriptor of a file on disk that a backup archives.
package jetbrains.exodus.backup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDescriptor implements VirtualFileDescriptor {
    private final File file;
    private final String path;

    public FileDescriptor(File file, String path) {
        this.file = file;
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public long getFileSize() {
        return file.length();
    }

    @Override
    public long getTimeStamp() {
        return file.lastModified();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }
}
