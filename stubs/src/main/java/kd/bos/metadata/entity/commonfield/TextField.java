// Stand-in for the host platform, written from the project's calls: the design metadata of a text field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;

public class TextField extends Field {

    public void setDefValue(String defValue) {
    }

    public void setEmptyText(LocaleString emptyText) {
    }

    public void setLockedEmptyTip(LocaleString lockedEmptyTip) {
    }

    @Override
    public FieldEdit createEditor() {
        return new TextEdit();
    }
}
