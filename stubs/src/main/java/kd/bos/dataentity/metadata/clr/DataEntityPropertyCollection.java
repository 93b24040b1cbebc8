// Stand-in for the host platform, written from the project's calls: the properties of an entity type,
// in their order, found by name without regard to case.
package kd.bos.dataentity.metadata.clr;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection implements Iterable<IDataEntityProperty> {

    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public void add(IDataEntityProperty property) {
        properties.put(property.getName().toLowerCase(Locale.ROOT), property);
    }

    public IDataEntityProperty get(String name) {
        return name == null ? null : properties.get(name.toLowerCase(Locale.ROOT));
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }

    public int size() {
        return properties.size();
    }

    @Override
    public Iterator<IDataEntityProperty> iterator() {
        return properties.values().iterator();
    }
}
