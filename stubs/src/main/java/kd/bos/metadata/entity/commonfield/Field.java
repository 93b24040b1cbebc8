// Stand-in for the host platform, written from the project's calls: the common part of the design metadata of a field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.EntityMetadata;

public class Field {

    private String id;
    private String key;
    private EntityMetadata entityMetadata;
    private boolean mustInput;
    private boolean enableNull;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    /** A new editor of the kind this field is shown with. */
    public FieldEdit createEditor() {
        return new FieldEdit();
    }
}
