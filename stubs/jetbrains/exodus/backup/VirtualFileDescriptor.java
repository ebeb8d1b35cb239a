// Stand-in for the entity store's description of one file a backup archives.
package jetbrains.exodus.backup;

import java.io.IOException;
import java.io.InputStream;

public interface VirtualFileDescriptor {
    /** The folder inside the archive, empty or ending with a separator. */
    String getPath();

    String getName();

    long getFileSize();

    long getTimeStamp();

    InputStream getInputStream() throws IOException;
}
