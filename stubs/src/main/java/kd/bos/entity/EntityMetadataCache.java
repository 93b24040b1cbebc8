// Stand-in for the host platform, written from the project's calls: the entity types, read from the
// schema files metadata/<entity>.json on the classpath. A file holds
// {"caption", "table", "extends" (an entity whose fields, entries and table it shares), "pk": "text"
// (an entity whose id is a text), "fields": {field: type}, "entries": {key: {"table", "fields", "entries"}},
//  "operations": {operation: [op plug-in class, ...]}, "controls": {key: control type}};
// a type is text, long, integer, decimal, boolean, date, the entity a base-data field points at,
// or "mref:<entity>" for several of them.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;

public class EntityMetadataCache {

    private static final String FOLDER = "metadata";
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    /**
     * Unlike the platform, which does not read entity types from JSON files on the classpath, this
     * stub builds a type from its schema file the first time it is asked for and keeps it in the
     * static map for as long as the class is loaded, so a schema file changed later is not read
     * again.
     */
    public static MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = TYPES.get(entityName);
        if (type == null) {
            type = read(entityName);
            MainEntityType known = TYPES.putIfAbsent(entityName, type);
            type = known == null ? type : known;
        }
        return type;
    }

    /** Whether a schema file names this entity. */
    public static boolean exists(String entityName) {
        return resource(entityName) != null;
    }

    private static URL resource(String entityName) {
        return Thread.currentThread().getContextClassLoader().getResource(FOLDER + "/" + entityName + ".json");
    }

    private static MainEntityType read(String entityName) {
        URL url = resource(entityName);
        if (url == null) {
            throw new IllegalArgumentException("no schema file for entity " + entityName);
        }
        JSONObject schema = parse(url, entityName);
        String parent = schema.getString("extends");
        if (parent != null) {
            JSONObject base = parse(resource(parent), parent);
            for (String part : new String[] {"fields", "entries"}) {
                JSONObject merged = base.getJSONObject(part) == null ? new JSONObject() : base.getJSONObject(part);
                if (schema.getJSONObject(part) != null) {
                    merged.putAll(schema.getJSONObject(part));
                }
                schema.put(part, merged);
            }
            schema.putIfAbsent("table", base.getString("table") == null ? "t_" + parent : base.getString("table"));
        }
        MainEntityType type = new MainEntityType(entityName);
        if ("text".equals(schema.getString("pk"))) {
            type.addProperty(property("id", "text"));
        }
        type.setDisplayName(new LocaleString(schema.getString("caption") == null ? entityName : schema.getString("caption")));
        fill(type, type, schema, "t_" + entityName);
        JSONObject operations = schema.getJSONObject("operations");
        if (operations != null) {
            for (String key : operations.keySet()) {
                type.getOperations().put(key, operations.getJSONArray(key).toJavaList(String.class));
            }
        }
        JSONObject controls = schema.getJSONObject("controls");
        if (controls != null) {
            for (String key : controls.keySet()) {
                type.getControls().put(key, controls.getString(key));
            }
        }
        return type;
    }

    private static JSONObject parse(URL url, String entityName) {
        try (InputStream in = url.openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read schema of " + entityName, e);
        }
    }

    private static void fill(MainEntityType main, EntityType type, JSONObject schema, String defaultTable) {
        type.setTableName(schema.getString("table") == null ? defaultTable : schema.getString("table"));
        JSONObject fields = schema.getJSONObject("fields");
        if (fields != null) {
            for (String field : fields.keySet()) {
                type.addProperty(property(field, fields.getString(field)));
            }
        }
        JSONObject entries = schema.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                EntityType entryType = new EntityType(key, type);
                fill(main, entryType, entries.getJSONObject(key), type.getTableName() + "_" + key);
                main.getAllEntities().put(key, entryType);
                type.registerCollectionProperty(new EntryProp(key, entryType));
            }
        }
    }

    private static FieldProp property(String name, String kind) {
        FieldProp property;
        switch (kind) {
            case "text":
                property = new TextProp();
                break;
            case "long":
                property = new LongProp();
                break;
            case "integer":
                property = new IntegerProp();
                break;
            case "decimal":
                property = new DecimalProp();
                break;
            case "boolean":
                property = new BooleanProp();
                break;
            case "date":
                property = new DateProp();
                break;
            default:
                if (kind.startsWith("mref:")) {
                    return new MulBasedataProp(name, kind.substring("mref:".length()));
                }
                BasedataProp basedata = new BasedataProp();
                basedata.setBaseEntityId(kind);
                property = basedata;
        }
        property.setName(name);
        return property;
    }

    /** The names of all entities that have a schema file on the classpath. */
    public static Set<String> getAllEntityNames() {
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> folders = Thread.currentThread().getContextClassLoader().getResources(FOLDER);
            while (folders.hasMoreElements()) {
                URL folder = folders.nextElement();
                if ("jar".equals(folder.getProtocol())) {
                    JarFile jar = ((JarURLConnection) folder.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> it = jar.entries(); it.hasMoreElements();) {
                        addName(names, it.nextElement().getName());
                    }
                } else {
                    try (Stream<Path> files = Files.list(Paths.get(folder.toURI()))) {
                        files.forEach(file -> addName(names, FOLDER + "/" + file.getFileName()));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot list the schema files", e);
        }
        return names;
    }

    private static void addName(Set<String> names, String path) {
        if (path.startsWith(FOLDER + "/") && path.endsWith(".json") && path.indexOf('/', FOLDER.length() + 1) < 0) {
            names.add(path.substring(FOLDER.length() + 1, path.length() - ".json".length()));
        }
    }
}
