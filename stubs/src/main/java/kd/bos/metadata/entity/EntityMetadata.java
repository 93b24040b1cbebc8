// Stand-in for the host platform, written from the project's calls: the design metadata of an entity, known by its number.
package kd.bos.metadata.entity;

public class EntityMetadata {

    private final String key;

    public EntityMetadata(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
