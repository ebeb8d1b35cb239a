// Stand-in for the entity store's entity id: entity type id and local id.
package jetbrains.exodus.entitystore;

public interface EntityId extends Comparable<EntityId> {
    int getTypeId();

    long getLocalId();
}
