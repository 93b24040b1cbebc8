// Stand-in for the host platform, written from the project's calls: an entry (a collection of
// child rows of their own entity type).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;

public class EntryProp extends FieldProp {

    private final EntityType itemType;

    public EntryProp(String name, EntityType itemType) {
        setName(name);
        this.itemType = itemType;
    }

    public EntityType getItemType() {
        return itemType;
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection(itemType, null);
    }

    @Override
    public Object convert(Object value) {
        return value == null ? getDefaultValue() : value;
    }
}
