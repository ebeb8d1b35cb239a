// Stand-in for the entity store's exception for an entity that no longer exists.
package jetbrains.exodus.entitystore;

public class EntityRemovedInDatabaseException extends EntityStoreException {
    public EntityRemovedInDatabaseException(String type, EntityId id) {
        super(type + " " + id + " was removed");
    }
}
