// Stand-in for the sibling module, written from the project's calls: reads and writes the records of
// one entity in the store. A query returns whole records (every field and entry, whatever the select
// string names); an "original" query returns flat rows whose properties are named as selected, with
// a base-data field given by its id.
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.ObjectStore;
import kd.bos.orm.query.QFilter;

public class SWCDataServiceHelper {

    private String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return ObjectStore.query(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters, null);
    }

    public DynamicObject[] query(QFilter[] filters, String orderBy) {
        return query(null, filters, orderBy);
    }

    public DynamicObject[] query(Object[] pks) {
        return query(null, new QFilter[] {new QFilter("id", "in", pks)}, null);
    }

    public DynamicObject queryOne(Object pk) {
        return first(query(null, new QFilter[] {new QFilter("id", "=", pk)}, null));
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return first(query(null, filters, null));
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return first(query(selectProperties, filters, null));
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBy) {
        return first(query(selectProperties, filters, orderBy));
    }

    private static DynamicObject first(DynamicObject[] records) {
        return records.length == 0 ? null : records[0];
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters) {
        MainEntityType source = EntityMetadataCache.getDataEntityType(entityName);
        List<String> names = new ArrayList<>();
        EntityType flat = new EntityType(entityName);
        for (String name : selectProperties.split(",")) {
            name = name.trim();
            names.add(name);
            FieldProp leaf = leaf(source, name);
            flat.addProperty(leaf == null ? named(name) : leaf.copyAs(name));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(flat, null);
        for (DynamicObject record : ObjectStore.query(entityName, filters, null)) {
            DynamicObject row = new DynamicObject(flat);
            for (String name : names) {
                Object value = record.get(name);
                row.set(name, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(row);
        }
        return rows;
    }

    private static FieldProp named(String name) {
        TextProp property = new TextProp();
        property.setName(name);
        return property;
    }

    /** The property a dotted path ends at. */
    private static FieldProp leaf(EntityType type, String path) {
        int dot = path.indexOf('.');
        IDataEntityProperty head = type.getProperty(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0 || !(head instanceof kd.bos.entity.property.BasedataProp)) {
            return head instanceof FieldProp ? (FieldProp) head : null;
        }
        return leaf(((kd.bos.entity.property.BasedataProp) head).getComplexType(), path.substring(dot + 1));
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return queryOriginalCollection(selectProperties, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters) {
        DynamicObjectCollection rows = queryOriginalCollection(selectProperties, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String selectProperties, Object pk) {
        return queryOriginalOne(selectProperties, new QFilter[] {new QFilter("id", "=", pk)});
    }

    public int count(QFilter[] filters) {
        return ObjectStore.query(entityName, filters, null).size();
    }

    public boolean isExists(QFilter[] filters) {
        return count(filters) > 0;
    }

    public boolean isExists(Object pk) {
        return queryOne(pk) != null;
    }

    public Object[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            ObjectStore.save(record);
        }
        return records;
    }

    public Object[] save(DynamicObjectCollection records) {
        return save(records.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject record) {
        return save(new DynamicObject[] {record})[0];
    }

    public void update(DynamicObject[] records) {
        save(records);
    }

    public void updateOne(DynamicObject record) {
        saveOne(record);
    }

    public int deleteByFilter(QFilter[] filters) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject record : ObjectStore.query(entityName, filters, null)) {
            ids.add((Long) record.getPkValue());
        }
        return ObjectStore.delete(entityName, ids);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryKey) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName).getAllEntities().get(entryKey));
    }
}
