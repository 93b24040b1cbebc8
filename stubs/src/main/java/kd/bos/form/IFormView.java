// Stand-in for the host platform, written from the project's calls: the view of an open form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    IFormView getParentView();

    /** The open view of a page, or null. */
    IFormView getView(String pageId);

    <T extends Control> T getControl(String key);

    /** A service of the view: IDataModel.class gives the model, IClientViewProxy.class the client channel. */
    <T> T getService(Class<T> serviceClass);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void invokeOperation(String operationKey);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView();

    void updateView(String key);

    void sendFormAction(IFormView view);

    void setReturnData(Object returnData);

    void close();
}
