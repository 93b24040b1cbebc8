// Stand-in for the host platform, written from the project's calls: the design metadata of a decimal field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;

public class DecimalField extends Field {

    private String dataScope;
    private int precision;
    private int scale;

    public String getDataScope() {
        return dataScope;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    @Override
    public FieldEdit createEditor() {
        return new DecimalEdit();
    }
}
