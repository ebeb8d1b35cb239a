// Stand-in for the entity store's exception.
package jetbrains.exodus.entitystore;

public class EntityStoreException extends RuntimeException {
    public EntityStoreException(String message) {
        super(message);
    }
}
