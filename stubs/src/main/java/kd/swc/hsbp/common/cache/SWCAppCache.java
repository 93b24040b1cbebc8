// Stand-in for the sibling module, written from the project's calls: in-memory application caches of
// objects, one per region, shared by every thread; an object put by one caller is the object another
// caller reads back.
package kd.swc.hsbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

public class SWCAppCache implements ISWCAppCache {

    private static final Map<String, SWCAppCache> REGIONS = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static ISWCAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, name -> new SWCAppCache());
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        Object value = values.get(key);
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        return JSON.parseObject(value instanceof String ? (String) value : JSON.toJSONString(value), type);
    }

    @Override
    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
