// Stand-in for the host platform, written from the project's calls: the common part of the
// properties of an entity type (name, caption, default, the value it stores and its column).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class FieldProp implements IDataEntityProperty {

    private String name;
    private LocaleString displayName;
    private boolean dbIgnore;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public void setAlias(String alias) {
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    /** The value a new data entity carries. */
    public Object getDefaultValue() {
        return null;
    }

    /** Turns a value the code sets into the type this property holds. */
    public Object convert(Object value) {
        return value;
    }

    /** The SQL type of the column, or null when the property has no column of its own. */
    public String getColumnType() {
        return null;
    }

    public String getColumnName() {
        return "f" + name;
    }

    /** The value written to the column. */
    public Object toColumn(Object value) {
        return value;
    }

    /** The value read from the column. */
    public Object fromColumn(Object value) {
        return convert(value);
    }

    /** A property of the same kind under another name (rows of an original query). */
    public FieldProp copyAs(String newName) {
        try {
            FieldProp copy = getClass().getDeclaredConstructor().newInstance();
            copy.setName(newName);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String text(Object value) {
        return value == null ? null : value.toString().trim();
    }
}
