// Stand-in for the host platform, written from the project's calls: in-memory application caches, one
// per region, shared by every thread of the process.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

public class AppCache implements IAppCache {

    private static final Map<String, AppCache> REGIONS = new ConcurrentHashMap<>();

    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static IAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, name -> new AppCache());
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        String value = values.get(key);
        if (value == null || type == String.class) {
            return type.cast(value);
        }
        return JSON.parseObject(value, type);
    }

    @Override
    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
