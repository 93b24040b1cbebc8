// Stand-in for the host platform, written from the project's calls: the design metadata of a decimal field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;

public class DecimalField extends Field {

    public void setDataScope(String dataScope) {
    }

    public void setPrecision(int precision) {
    }

    public void setScale(int scale) {
    }

    @Override
    public FieldEdit createEditor() {
        return new DecimalEdit();
    }
}
