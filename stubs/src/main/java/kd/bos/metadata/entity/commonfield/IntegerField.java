// Stand-in for the host platform, written from the project's calls: the design metadata of an integer field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.IntegerEdit;

public class IntegerField extends Field {

    public void setDataScope(String dataScope) {
    }

    public void setZeroShow(boolean zeroShow) {
    }

    @Override
    public FieldEdit createEditor() {
        return new IntegerEdit();
    }
}
