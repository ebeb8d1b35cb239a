// Stand-in for the entity store's query-result cache (see FileEntityStore).
package jetbrains.exodus.entitystore;

public interface EntityIterableCache {
    int count();

    Stats getStats();

    interface Stats {
        double getHitRate();
    }
}
