// Stand-in for the host platform, written from the project's calls: the common part of the design metadata of a field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.EntityMetadata;

public class Field {

    private String id;
    private String key;
    private boolean mustInput;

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

    public void setEntityMetadata(EntityMetadata entityMetadata) {
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setEnableNull(boolean enableNull) {
    }

    /** A new editor of the kind this field is shown with. */
    public FieldEdit createEditor() {
        return new FieldEdit();
    }
}
