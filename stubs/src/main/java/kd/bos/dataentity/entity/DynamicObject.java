// Stand-in for the host platform, written from the project's calls: a data record of an entity type.
// Property names match without regard to case; a dotted name goes through base-data fields
// ("costadapter.coststru.id"); "<basedata>_id" is the id of a base-data field. A base-data field holds
// the record it points at, read from the store the first time one of its other fields is asked for.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.orm.ObjectStore;

/**
 * In this stub a record keeps its values in a map under lower-case names. A record made by
 * reference() holds only its id until a field other than id is read, or any field is set, and
 * ObjectStore then fills it once. A record with no id gives 0L as its key. A name that is not a
 * property, not a dotted path, and not the "_id" of a base-data field throws
 * IllegalArgumentException.
 */
public class DynamicObject {

    private static final String ID_SUFFIX = "_id";

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private boolean reference;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** A record known by its id only; its other fields are read from the store when first asked for. */
    public static DynamicObject reference(DynamicObjectType type, Object id) {
        DynamicObject record = new DynamicObject(type);
        record.values.put("id", id);
        record.reference = true;
        return record;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : id;
    }

    public Object get(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        IDataEntityProperty property = type.getProperty(key);
        if (property != null) {
            if (!"id".equals(key)) {
                load();
            }
            if (!values.containsKey(key) && property instanceof FieldProp) {
                values.put(key, ((FieldProp) property).getDefaultValue());
            }
            return values.get(key);
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
        }
        BasedataProp basedata = refIdOwner(key);
        if (basedata != null) {
            Object record = get(basedata.getName());
            return record == null ? 0L : ((DynamicObject) record).getPkValue();
        }
        throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
    }

    public void set(String name, Object value) {
        String key = name.toLowerCase(Locale.ROOT);
        IDataEntityProperty property = type.getProperty(key);
        if (property == null) {
            BasedataProp basedata = refIdOwner(key);
            if (basedata == null) {
                throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
            }
            set(basedata.getName(), value);
            return;
        }
        load();
        Object converted = property instanceof FieldProp ? ((FieldProp) property).convert(value) : value;
        values.put(key, converted);
        if (property instanceof BasedataProp && ((BasedataProp) property).getRefIdPropName() != null) {
            String refId = ((BasedataProp) property).getRefIdPropName().toLowerCase(Locale.ROOT);
            values.put(refId, converted == null ? 0L : ((DynamicObject) converted).getPkValue());
        }
    }

    private BasedataProp refIdOwner(String key) {
        if (!key.endsWith(ID_SUFFIX)) {
            return null;
        }
        IDataEntityProperty owner = type.getProperty(key.substring(0, key.length() - ID_SUFFIX.length()));
        return owner instanceof BasedataProp ? (BasedataProp) owner : null;
    }

    private void load() {
        if (reference) {
            reference = false;
            ObjectStore.loadInto(this);
        }
    }

    /** Puts a value as it is, without conversion (the store filling a record). */
    public void putValue(String name, Object value) {
        values.put(name.toLowerCase(Locale.ROOT), value);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        return (Long) new LongProp().convert(get(name));
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        return (Boolean) new BooleanProp().convert(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = new DecimalProp().convert(get(name));
        return value == null ? BigDecimal.ZERO : (BigDecimal) value;
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        return type.getName() + "#" + getPkValue() + (reference ? "" : values);
    }
}
