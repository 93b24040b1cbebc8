// Stand-in for the host platform, written from the project's calls: the type of a tree entry.
package kd.bos.entity;

public class TreeEntryType extends EntityType {

    public TreeEntryType(String name, EntityType parent) {
        super(name, parent);
    }
}
