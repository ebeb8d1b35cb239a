// Stand-in for the session-aware entity of the entity store (see FileEntityStore).
package jetbrains.exodus.database;

import jetbrains.exodus.entitystore.Entity;

public interface TransientEntity extends Entity {
    boolean isNew();

    boolean isRemoved();
}
