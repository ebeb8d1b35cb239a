// Stand-in for the entity store's entity: a handle on one stored entity (see FileEntityStore).
package jetbrains.exodus.entitystore;

import java.util.List;

public interface Entity {
    EntityId getId();

    String getType();

    Comparable getProperty(String name);

    boolean setProperty(String name, Comparable value);

    boolean deleteProperty(String name);

    List<String> getPropertyNames();

    Entity getLink(String linkName);

    Iterable<Entity> getLinks(String linkName);

    boolean addLink(String linkName, Entity target);

    boolean deleteLink(String linkName, Entity target);

    void setLink(String linkName, Entity target);

    List<String> getLinkNames();

    boolean delete();
}
