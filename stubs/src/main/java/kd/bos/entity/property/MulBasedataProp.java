// Stand-in for the host platform, written from the project's calls: a property that points at
// several records of another entity. It holds rows with "fbasedataid" (the record) and
// "fbasedataid_id"; its column holds the ids separated by commas.
package kd.bos.entity.property;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;

public class MulBasedataProp extends FieldProp {

    private EntityType rowType;

    public MulBasedataProp() {
    }

    public MulBasedataProp(String name, String baseEntityId) {
        setName(name);
        rowType = new EntityType(name);
        BasedataProp item = new BasedataProp();
        item.setName("fbasedataid");
        item.setBaseEntityId(baseEntityId);
        rowType.registerComplexProperty(item);
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection(rowType, null);
    }

    /** Ids, records, an array or a collection of them, or text "1,2" become the rows. */
    @Override
    public Object convert(Object value) {
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        List<Object> items = new ArrayList<>();
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                items.add(row.getDataEntityType() == rowType ? row.get("fbasedataid") : row);
            }
        } else if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else if (value instanceof String) {
            for (String id : ((String) value).split(",")) {
                if (!id.trim().isEmpty()) {
                    items.add(id.trim());
                }
            }
        } else if (value != null) {
            items.add(value);
        }
        for (Object item : items) {
            DynamicObject row = new DynamicObject(rowType);
            row.set("fbasedataid", item);
            if (row.get("fbasedataid") != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    @Override
    public Object toColumn(Object value) {
        StringBuilder ids = new StringBuilder();
        for (DynamicObject row : (DynamicObjectCollection) value) {
            ids.append(ids.length() == 0 ? "" : ",").append(row.getLong("fbasedataid_id"));
        }
        return ids.toString();
    }

    @Override
    public String getColumnType() {
        return "VARCHAR(1000000)";
    }

    @Override
    public FieldProp copyAs(String newName) {
        TextProp copy = new TextProp();
        copy.setName(newName);
        return copy;
    }
}
