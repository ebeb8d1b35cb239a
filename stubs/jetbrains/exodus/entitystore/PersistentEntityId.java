// Stand-in for the entity store's id class; printed as "typeId-localId".
package jetbrains.exodus.entitystore;

public final class PersistentEntityId implements EntityId {
    private final int typeId;
    private final long localId;

    public PersistentEntityId(int typeId, long localId) {
        this.typeId = typeId;
        this.localId = localId;
    }

    public static PersistentEntityId parse(String id) {
        int dash = id.indexOf('-');
        if (dash <= 0) {
            throw new EntityStoreException("Malformed entity id: " + id);
        }
        try {
            return new PersistentEntityId(Integer.parseInt(id.substring(0, dash)), Long.parseLong(id.substring(dash + 1)));
        } catch (NumberFormatException e) {
            throw new EntityStoreException("Malformed entity id: " + id);
        }
    }

    @Override
    public int getTypeId() {
        return typeId;
    }

    @Override
    public long getLocalId() {
        return localId;
    }

    @Override
    public int compareTo(EntityId o) {
        return typeId != o.getTypeId() ? Integer.compare(typeId, o.getTypeId()) : Long.compare(localId, o.getLocalId());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityId && ((EntityId) o).getTypeId() == typeId && ((EntityId) o).getLocalId() == localId;
    }

    @Override
    public int hashCode() {
        return 31 * typeId + Long.hashCode(localId);
    }

    @Override
    public String toString() {
        return typeId + "-" + localId;
    }
}
