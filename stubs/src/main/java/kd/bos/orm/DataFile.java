// Stand-in for the host platform, written from the project's calls: loads records into the store from
// a JSON data file {"<entity>": [{field: value, ...}, ...]}; a base-data field is given by its id, an
// entry by an array of rows, several base-data records by an array of ids.
package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.EntryProp;

public final class DataFile {

    private DataFile() {
    }

    /** Stores every record of the file; returns them in file order. */
    public static List<DynamicObject> load(InputStream in) throws IOException {
        JSONObject data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        List<DynamicObject> records = new ArrayList<>();
        for (Map.Entry<String, Object> entity : data.entrySet()) {
            EntityType type = EntityMetadataCache.getDataEntityType(entity.getKey());
            for (Object values : (JSONArray) entity.getValue()) {
                DynamicObject record = build(type, (JSONObject) values);
                ObjectStore.save(record);
                records.add(record);
            }
        }
        return records;
    }

    private static DynamicObject build(EntityType type, JSONObject values) {
        DynamicObject record = new DynamicObject(type);
        for (Map.Entry<String, Object> field : values.entrySet()) {
            if (type.getProperty(field.getKey()) instanceof EntryProp) {
                EntityType rowType = ((EntryProp) type.getProperty(field.getKey())).getItemType();
                for (Object row : (JSONArray) field.getValue()) {
                    record.getDynamicObjectCollection(field.getKey()).add(build(rowType, (JSONObject) row));
                }
            } else {
                record.set(field.getKey(), field.getValue());
            }
        }
        return record;
    }
}
