// Stand-in for the host platform, written from the project's calls: the type of an entity read from
// its schema file, with its entries, the op plug-ins bound to its operations and, for a form, the
// controls the code looks up.
package kd.bos.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainEntityType extends EntityType {

    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();
    private final Map<String, List<String>> operations = new LinkedHashMap<>();
    private final Map<String, String> controls = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
        allEntities.put(name, this);
    }

    /** This type under its own name and every entry and sub-entry type under its key. */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    public Map<String, List<String>> getOperations() {
        return operations;
    }

    public List<String> getOperationPlugins(String operationKey) {
        return operations.getOrDefault(operationKey, Collections.emptyList());
    }

    public Map<String, String> getControls() {
        return controls;
    }
}
