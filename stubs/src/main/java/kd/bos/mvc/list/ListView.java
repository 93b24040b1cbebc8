// Stand-in for the host platform, written from the project's calls: the view of a list of the records of a bill form, with its
// selected rows; "billlistap" is its grid (BillList) and "filtercontainerap" its filter panel.
package kd.bos.mvc.list;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterContainer;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    /** The list of a bill form, captioned with the entity's name. */
    public ListView(String billFormId) {
        this(parameter(billFormId), null);
    }

    public ListView(ListShowParameter parameter, IFormView parentView) {
        super(parameter, parentView);
    }

    private static ListShowParameter parameter(String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(billFormId);
        parameter.setCaption(EntityMetadataCache.exists(billFormId)
            ? EntityMetadataCache.getDataEntityType(billFormId).getDisplayName().getLocaleValue() : billFormId);
        return parameter;
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    protected Control defaultControl(String key) {
        if ("billlistap".equals(key)) {
            return new BillList();
        }
        return "filtercontainerap".equals(key) ? new FilterContainer() : super.defaultControl(key);
    }
}
