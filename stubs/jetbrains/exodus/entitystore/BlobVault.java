// Stand-in for the entity store's blob vault; the file store keeps no blobs.
package jetbrains.exodus.entitystore;

public interface BlobVault {
    double getStringContentCacheHitRate();
}
