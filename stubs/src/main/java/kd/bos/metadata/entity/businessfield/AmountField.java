// Stand-in for the host platform, written from the project's calls: the design metadata of an amount field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.DecimalField;

public class AmountField extends DecimalField {

    private String currencyFieldId;

    public String getCurrencyFieldId() {
        return currencyFieldId;
    }

    public void setCurrencyFieldId(String currencyFieldId) {
        this.currencyFieldId = currencyFieldId;
    }

    @Override
    public FieldEdit createEditor() {
        return new AmountEdit();
    }
}
