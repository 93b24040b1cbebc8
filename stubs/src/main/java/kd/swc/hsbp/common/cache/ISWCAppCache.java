// Stand-in for the sibling module, written from the project's calls: an application cache of objects.
package kd.swc.hsbp.common.cache;

public interface ISWCAppCache {

    /** The object under the key, as the given type (converted through JSON if it is another type). */
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);
}
