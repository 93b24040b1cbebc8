// Stand-in for the host platform, written from the project's calls: the view of an open form, with no rendering. It holds the
// form's show parameter, a BillModel over a data entity of the form's entity (its schema file, or an
// empty type when the form has none), a page cache, its parent view and the controls of the form.
// A control is made on first request from the type the schema's "controls" names for its key
// (a simple class name such as "Label", "ProgressBar", "TreeView", or a full class name); a key not
// named there gives an editor when it is a field of the entity, otherwise a plain Control.
// The view records what it is asked to do (forms shown, messages, confirmations, client actions,
// operations, visible/enable states, form actions, return data, close) for callers to read.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.filter.FilterContainer;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.IntegerEdit;
import kd.bos.form.field.LargeTextOtherEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.list.BillList;
import kd.bos.mvc.bill.BillModel;

public class FormView implements IFormView {

    /** A confirmation the view was asked to show. */
    public record Confirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
    }

    /** An action sent to the browser, such as ("download", url). */
    public record ClientAction(String action, Object param) {
    }

    private static final Map<String, IFormView> OPEN_VIEWS = new ConcurrentHashMap<>();
    private static final Map<String, Supplier<Control>> CONTROL_TYPES = new HashMap<>();

    static {
        CONTROL_TYPES.put("control", Control::new);
        CONTROL_TYPES.put("label", Label::new);
        CONTROL_TYPES.put("image", Image::new);
        CONTROL_TYPES.put("progressbar", ProgressBar::new);
        CONTROL_TYPES.put("treeview", TreeView::new);
        CONTROL_TYPES.put("operationcolumn", OperationColumn::new);
        CONTROL_TYPES.put("container", Container::new);
        CONTROL_TYPES.put("filtercontainer", FilterContainer::new);
        CONTROL_TYPES.put("billlist", BillList::new);
        CONTROL_TYPES.put("fieldedit", FieldEdit::new);
        CONTROL_TYPES.put("textedit", TextEdit::new);
        CONTROL_TYPES.put("basedataedit", BasedataEdit::new);
        CONTROL_TYPES.put("integeredit", IntegerEdit::new);
        CONTROL_TYPES.put("decimaledit", DecimalEdit::new);
        CONTROL_TYPES.put("amountedit", AmountEdit::new);
        CONTROL_TYPES.put("largetextotheredit", LargeTextOtherEdit::new);
    }

    private final FormShowParameter formShowParameter;
    private final IFormView parentView;
    private final MainEntityType entityType;
    private final BillModel model;
    private final IPageCache pageCache = new MapPageCache();
    private final Map<String, Control> controls = new ConcurrentHashMap<>();

    private final List<FormShowParameter> shownForms = new CopyOnWriteArrayList<>();
    private final List<String> tipNotifications = new CopyOnWriteArrayList<>();
    private final List<String> errorNotifications = new CopyOnWriteArrayList<>();
    private final List<Confirm> confirms = new CopyOnWriteArrayList<>();
    private final List<ClientAction> clientActions = new CopyOnWriteArrayList<>();
    private final List<String> invokedOperations = new CopyOnWriteArrayList<>();
    private final List<IFormView> sentFormActions = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> visible = new ConcurrentHashMap<>();
    private final Map<String, Boolean> enable = new ConcurrentHashMap<>();
    private final IClientViewProxy clientViewProxy = (action, param) -> clientActions.add(new ClientAction(action, param));
    private volatile Object returnData;
    private volatile boolean closed;

    public FormView(String formId) {
        this(parameter(formId), null);
    }

    public FormView(FormShowParameter formShowParameter, IFormView parentView) {
        this.formShowParameter = formShowParameter;
        this.parentView = parentView;
        String formId = formShowParameter.getFormId();
        this.entityType = EntityMetadataCache.exists(formId)
            ? EntityMetadataCache.getDataEntityType(formId) : new MainEntityType(formId);
        this.model = new BillModel(entityType);
        OPEN_VIEWS.put(getPageId(), this);
    }

    private static FormShowParameter parameter(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    public String getFormId() {
        return formShowParameter.getFormId();
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getView(String pageId) {
        return pageId == null ? null : OPEN_VIEWS.get(pageId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    private Control createControl(String key) {
        String typeName = entityType.getControls().get(key);
        Control control = typeName == null ? defaultControl(key) : newControl(typeName);
        control.setKey(key);
        control.setView(this);
        if (control instanceof FieldEdit) {
            ((FieldEdit) control).setModel(model);
        }
        return control;
    }

    /** The control of a key the schema does not name. */
    protected Control defaultControl(String key) {
        IDataEntityProperty property = entityType.getProperty(key);
        if (property instanceof BasedataProp || property instanceof MulBasedataProp) {
            return new BasedataEdit();
        }
        return property == null ? new Control() : new FieldEdit();
    }

    private static Control newControl(String typeName) {
        Supplier<Control> known = CONTROL_TYPES.get(typeName.toLowerCase(Locale.ROOT));
        if (known != null) {
            return known.get();
        }
        try {
            return (Control) Class.forName(typeName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("unknown control type " + typeName, e);
        }
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass == IDataModel.class) {
            return serviceClass.cast(model);
        }
        return serviceClass == IClientViewProxy.class ? serviceClass.cast(clientViewProxy) : null;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(new Confirm(message, options, listener));
    }

    @Override
    public void invokeOperation(String operationKey) {
        invokedOperations.add(operationKey);
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enable.put(key, value);
        }
    }

    /** Nothing is rendered, so there is nothing to update. */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentFormActions.add(view);
    }

    @Override
    public void setReturnData(Object returnData) {
        this.returnData = returnData;
    }

    @Override
    public void close() {
        closed = true;
        OPEN_VIEWS.remove(getPageId(), this);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    public List<ClientAction> getClientActions() {
        return clientActions;
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    public List<IFormView> getSentFormActions() {
        return sentFormActions;
    }

    /** The last visible state set for a key, or null when none was set. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    /** The last enable state set for a key, or null when none was set. */
    public Boolean getEnable(String key) {
        return enable.get(key);
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The page cache: text values in memory (a null value removes the key). */
    private static final class MapPageCache implements IPageCache {

        private final Map<String, String> values = new ConcurrentHashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }
}
