// Stand-in for the host platform, written from the project's calls: a property that points at a
// record of another entity (base data). It holds that record; its column holds the record's id.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class BasedataProp extends FieldProp {

    private String baseEntityId;
    private MainEntityType complexType;
    private String displayProp;
    private LongProp refIdProp;
    private String refIdPropName;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public MainEntityType getComplexType() {
        if (complexType == null) {
            complexType = EntityMetadataCache.getDataEntityType(baseEntityId);
        }
        return complexType;
    }

    public void setComplexType(MainEntityType complexType) {
        this.complexType = complexType;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setRefIdProp(LongProp refIdProp) {
        this.refIdProp = refIdProp;
    }

    public String getRefIdPropName() {
        return refIdPropName;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }

    /** An id (number or text) or a record becomes the record; 0, empty and null become null. */
    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        if (textKey()) {
            String id = value.toString().trim();
            return id.isEmpty() ? null : DynamicObject.reference(getComplexType(), id);
        }
        long id = (Long) new LongProp().convert(value);
        return id == 0L ? null : DynamicObject.reference(getComplexType(), id);
    }

    /** Whether the records pointed at have a text id. */
    private boolean textKey() {
        return getComplexType().getProperty("id") instanceof TextProp;
    }

    @Override
    public String getColumnName() {
        return "f" + getName() + "id";
    }

    @Override
    public Object toColumn(Object value) {
        if (textKey()) {
            return value == null ? null : ((DynamicObject) value).getPkValue().toString();
        }
        return value == null ? 0L : new LongProp().convert(((DynamicObject) value).getPkValue());
    }

    @Override
    public String getColumnType() {
        return textKey() ? "VARCHAR(200)" : "BIGINT";
    }

    @Override
    public FieldProp copyAs(String newName) {
        LongProp copy = new LongProp();
        copy.setName(newName);
        return copy;
    }
}
