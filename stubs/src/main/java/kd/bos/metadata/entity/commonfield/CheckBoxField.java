// Stand-in for the host platform, written from the project's calls: the design metadata of a check-box field.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField extends Field {

    public void setDefValue(boolean defValue) {
    }
}
