// Stand-in for the host platform, written from the project's calls: reads records from the store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ObjectStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** The page pageIndex (from 0) of pageSize records that meet the filters, in the given order. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
        int pageIndex, int pageSize) {
        List<DynamicObject> records = ObjectStore.query(entityName, filters, orderBy);
        int from = Math.min(records.size(), pageIndex * pageSize);
        int to = Math.min(records.size(), from + pageSize);
        return records.subList(from, to).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        List<DynamicObject> records = ObjectStore.query(entityName, new QFilter[] {new QFilter("id", "=", pk)}, null);
        return records.isEmpty() ? null : records.get(0);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }
}
