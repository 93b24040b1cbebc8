// Stand-in for the host platform, written from the project's calls: keeps data entities in the store's
// tables. An entity's table is t_<entity> (or the schema's "table") with fid and a column f<field>
// (f<field>id for a base-data field); an entry's table has fentryid, fid (the parent) and fseq.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.orm.query.QFilter;

public final class ObjectStore {

    private static final AtomicLong IDS = new AtomicLong(100000000L);
    private static final Map<String, Set<String>> COLUMNS = new HashMap<>();
    private static volatile boolean created;

    private ObjectStore() {
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    private static void seen(long id) {
        IDS.accumulateAndGet(id, Math::max);
    }

    /** Makes the tables of every entity that has a schema file. */
    public static synchronized void createTables() {
        if (created) {
            return;
        }
        created = true;
        for (String name : EntityMetadataCache.getAllEntityNames()) {
            createTable(EntityMetadataCache.getDataEntityType(name), null);
        }
    }

    private static void createTable(EntityType type, String parentKey) {
        String key = keyColumn(type);
        StringBuilder ddl = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getTableName())
            .append(" (").append(key).append(' ').append(((FieldProp) type.getProperty("id")).getColumnType())
            .append(" PRIMARY KEY");
        if (parentKey != null) {
            ddl.append(", ").append(parentKey).append(" BIGINT, fseq INT");
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                createTable(((EntryProp) property).getItemType(), key);
            } else if (isColumn(property)) {
                ddl.append(", ").append(((FieldProp) property).getColumnName()).append(' ')
                    .append(((FieldProp) property).getColumnType());
            }
        }
        DB.execute(ddl.append(')').toString());
    }

    private static boolean isColumn(IDataEntityProperty property) {
        return property instanceof FieldProp && ((FieldProp) property).getColumnType() != null
            && !((FieldProp) property).isDbIgnore() && !isKey(property.getName());
    }

    private static boolean isKey(String name) {
        return "id".equalsIgnoreCase(name) || "seq".equalsIgnoreCase(name);
    }

    private static String keyColumn(EntityType type) {
        if (type.getParent() == null) {
            return "fid";
        }
        return type.getParent().getParent() == null ? "fentryid" : "fdetailid";
    }

    private static synchronized Set<String> columns(EntityType type) {
        return COLUMNS.computeIfAbsent(type.getTableName().toLowerCase(Locale.ROOT), table -> {
            Set<String> names = new HashSet<>();
            for (Map<String, Object> row : DB.query(
                "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?", table.toUpperCase(Locale.ROOT))) {
                names.add(row.get("column_name").toString().toLowerCase(Locale.ROOT));
            }
            return names;
        });
    }

    /** Deletes every record of every entity (a fresh store for a new run). */
    public static void clear() {
        DB.getConnection();
        for (String name : EntityMetadataCache.getAllEntityNames()) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(name);
            for (EntityType table : type.getAllEntities().values()) {
                DB.execute("DELETE FROM " + table.getTableName());
            }
        }
    }

    /** Inserts or updates the record and replaces its entries; a record or row without id gets one. */
    public static void save(DynamicObject record) {
        EntityType type = (EntityType) record.getDataEntityType();
        write(type, record, null, null, 0);
    }

    private static void write(EntityType type, DynamicObject record, String parentKey, Object parentId, int seq) {
        Object id = record.getPkValue();
        if (id instanceof Number && ((Number) id).longValue() == 0L) {
            id = nextId();
            record.set("id", id);
        } else if (id instanceof Number) {
            seen(((Number) id).longValue());
        }
        String key = keyColumn(type);
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        names.add(key);
        values.add(id);
        if (parentKey != null) {
            record.set("seq", seq);
            names.add(parentKey);
            values.add(parentId);
            names.add("fseq");
            values.add(seq);
        }
        Set<String> columns = columns(type);
        List<EntryProp> entries = new ArrayList<>();
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                entries.add((EntryProp) property);
            } else if (isColumn(property) && columns.contains(((FieldProp) property).getColumnName().toLowerCase(Locale.ROOT))) {
                names.add(((FieldProp) property).getColumnName());
                values.add(((FieldProp) property).toColumn(record.get(property.getName())));
            }
        }
        StringBuilder sql = new StringBuilder("MERGE INTO ").append(type.getTableName()).append(" (")
            .append(String.join(", ", names)).append(") KEY (").append(key).append(") VALUES (");
        for (int i = 0; i < names.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        DB.execute(sql.append(')').toString(), values.toArray());
        for (EntryProp entry : entries) {
            deleteRows(entry.getItemType(), key, List.of(id));
            int rowSeq = 1;
            for (DynamicObject row : record.getDynamicObjectCollection(entry.getName())) {
                write(entry.getItemType(), row, key, id, rowSeq++);
            }
        }
    }

    /** Deletes the records with these ids and their entries. */
    public static int delete(String entityName, Collection<?> ids) {
        if (ids.isEmpty()) {
            return 0;
        }
        return deleteRows(EntityMetadataCache.getDataEntityType(entityName), "fid", ids);
    }

    private static int deleteRows(EntityType type, String column, Collection<?> ids) {
        String key = keyColumn(type);
        List<Object> rowIds = null;
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                if (rowIds == null) {
                    rowIds = new ArrayList<>();
                    for (Map<String, Object> row : DB.query("SELECT " + key + " FROM " + type.getTableName()
                        + " WHERE " + column + " IN (" + marks(ids.size()) + ")", ids.toArray())) {
                        rowIds.add(row.get(key));
                    }
                }
                if (!rowIds.isEmpty()) {
                    deleteRows(((EntryProp) property).getItemType(), key, rowIds);
                }
            }
        }
        return DB.execute("DELETE FROM " + type.getTableName() + " WHERE " + column + " IN (" + marks(ids.size()) + ")",
            ids.toArray());
    }

    private static String marks(int count) {
        return String.join(", ", java.util.Collections.nCopies(count, "?"));
    }

    /** Reads the records of the entity, all of them or those with the given ids, with their entries. */
    public static List<DynamicObject> load(String entityName, Collection<?> ids) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        if (ids != null && ids.isEmpty()) {
            return new ArrayList<>();
        }
        return read(type, "fid", ids);
    }

    /** Fills a record known by its id only. */
    public static void loadInto(DynamicObject reference) {
        List<DynamicObject> found = read((EntityType) reference.getDataEntityType(), "fid", List.of(reference.getPkValue()));
        if (!found.isEmpty()) {
            copy(found.get(0), reference);
        }
    }

    private static void copy(DynamicObject from, DynamicObject to) {
        for (IDataEntityProperty property : from.getDataEntityType().getProperties()) {
            to.putValue(property.getName(), from.get(property.getName()));
        }
    }

    private static List<DynamicObject> read(EntityType type, String column, Collection<?> ids) {
        return read(type, column, ids, null);
    }

    /** Reads the rows whose column is among the ids (all rows without ids); parents gets each row's column value. */
    private static List<DynamicObject> read(EntityType type, String column, Collection<?> ids,
        Map<DynamicObject, Object> parents) {
        String key = keyColumn(type);
        String sql = "SELECT * FROM " + type.getTableName();
        String order = " ORDER BY " + (type.getParent() == null ? key : "fseq");
        List<Map<String, Object>> rows = ids == null ? DB.query(sql + order)
            : DB.query(sql + " WHERE " + column + " IN (" + marks(ids.size()) + ")" + order, ids.toArray());
        Map<Object, DynamicObject> records = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            DynamicObject record = new DynamicObject(type);
            Object id = ((FieldProp) type.getProperty("id")).fromColumn(row.get(key));
            record.putValue("id", id);
            if (type.getParent() != null) {
                record.putValue("seq", row.get("fseq"));
            }
            for (IDataEntityProperty property : type.getProperties()) {
                if (isColumn(property)) {
                    String name = ((FieldProp) property).getColumnName().toLowerCase(Locale.ROOT);
                    if (row.containsKey(name)) {
                        record.putValue(property.getName(), ((FieldProp) property).fromColumn(row.get(name)));
                    }
                }
            }
            if (parents != null) {
                parents.put(record, row.get(column));
            }
            records.put(id, record);
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                EntityType itemType = ((EntryProp) property).getItemType();
                for (DynamicObject record : records.values()) {
                    record.putValue(property.getName(), new DynamicObjectCollection(itemType, record));
                }
                if (!records.isEmpty()) {
                    Map<DynamicObject, Object> owners = new HashMap<>();
                    for (DynamicObject row : read(itemType, key, records.keySet(), owners)) {
                        records.get(owners.get(row)).getDynamicObjectCollection(property.getName()).add(row);
                    }
                }
            }
        }
        return new ArrayList<>(records.values());
    }

    /** The records of the entity that meet every filter, in the given order ("a asc, b desc"). */
    public static List<DynamicObject> query(String entityName, QFilter[] filters, String orderBy) {
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject record : load(entityName, idsOf(filters))) {
            if (QFilter.matches(record, filters)) {
                records.add(record);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            records.sort(comparator(orderBy));
        }
        return records;
    }

    /** The ids a filter on "id" restricts the records to, or null to read them all. */
    private static Collection<Object> idsOf(QFilter[] filters) {
        if (filters == null) {
            return null;
        }
        for (QFilter filter : filters) {
            if (filter != null && filter.isSimple() && "id".equalsIgnoreCase(filter.getProperty())
                && ("=".equals(filter.getCP()) || "in".equals(filter.getCP()))) {
                Set<Object> ids = new LinkedHashSet<>();
                for (Object item : QFilter.items(filter.getValue())) {
                    ids.add(item instanceof String && !((String) item).matches("-?\\d+") ? item : new LongProp().convert(item));
                }
                return ids;
            }
        }
        return null;
    }

    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> next = Comparator.comparing(record -> sortKey(record.get(words[0])),
                Comparator.nullsFirst(Comparator.naturalOrder()));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        return order;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Comparable sortKey(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return new java.math.BigDecimal(value.toString());
        }
        return value instanceof Comparable ? (Comparable) value : (value == null ? null : value.toString());
    }
}
