// Stand-in for the entity store the host opens at database.location (see FileEntityStore).
package jetbrains.exodus.entitystore;

import jetbrains.exodus.core.execution.JobProcessor;
import jetbrains.exodus.env.Environment;

public interface PersistentEntityStore {
    String getLocation();

    Environment getEnvironment();

    JobProcessor getAsyncProcessor();

    EntityIterableCache getEntityIterableCache();

    BlobVault getBlobVault();

    StoreTransaction getAndCheckCurrentTransaction();

    Iterable<String> getAllLinkNames(StoreTransaction txn);

    int getLinkId(StoreTransaction txn, String linkName, boolean allowCreate);

    String getEntityType(StoreTransaction txn, int entityTypeId);

    long getUsableSpace();
}
