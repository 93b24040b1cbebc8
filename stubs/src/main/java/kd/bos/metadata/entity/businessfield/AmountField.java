// Stand-in for the host platform, written from the project's calls: the design metadata of an amount field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.DecimalField;

public class AmountField extends DecimalField {

    public void setCurrencyFieldId(String currencyFieldId) {
    }

    @Override
    public FieldEdit createEditor() {
        return new AmountEdit();
    }
}
