// Stand-in for the host platform, written from the project's calls: ids for new records, from the
// store's one sequence.
package kd.bos.orm;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(DynamicObjectType type) {
        return ObjectStore.nextId();
    }

    public long[] genLongIds(DynamicObjectType type, int count) {
        return genLongIds(type.getName(), count);
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = ObjectStore.nextId();
        }
        return ids;
    }
}
