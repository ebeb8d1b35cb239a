// Stand-in for the entity store's transaction: a thread's open session (see FileEntityStore).
package jetbrains.exodus.entitystore;

public interface StoreTransaction {
    boolean isReadonly();
}
