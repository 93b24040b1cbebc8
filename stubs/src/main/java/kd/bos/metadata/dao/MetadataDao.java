// Stand-in for the host platform, written from the project's calls: reads design metadata; a metadata id is the entity number here.
package kd.bos.metadata.dao;

import kd.bos.metadata.entity.EntityMetadata;

public class MetadataDao {

    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return new EntityMetadata(id);
    }
}
