// Stand-in for the host platform, written from the project's calls: the type of an entity or of
// one of its entries, with the table that stores it. Every type has "id"; entry types have "seq".
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;

public class EntityType extends DynamicObjectType {

    private String tableName;
    private EntityType parent;

    public EntityType(String name) {
        super(name);
        LongProp id = new LongProp();
        id.setName("id");
        addProperty(id);
    }

    /** An entry type under its parent type; rows carry "seq". */
    public EntityType(String name, EntityType parent) {
        this(name);
        this.parent = parent;
        IntegerProp seq = new IntegerProp();
        seq.setName("seq");
        addProperty(seq);
    }

    public EntityType getParent() {
        return parent;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void registerSimpleProperty(FieldProp property) {
        addProperty(property);
    }

    public void registerComplexProperty(BasedataProp property) {
        addProperty(property);
    }

    public void registerCollectionProperty(EntryProp property) {
        addProperty(property);
    }
}
