// Stand-in for the host platform, written from the project's calls: an application cache of texts.
package kd.bos.entity.cache;

public interface IAppCache {

    /** The text under the key, as the given type (a number or JSON is converted); null if absent. */
    <T> T get(String key, Class<T> type);

    void put(String key, String value);

    void remove(String key);
}
