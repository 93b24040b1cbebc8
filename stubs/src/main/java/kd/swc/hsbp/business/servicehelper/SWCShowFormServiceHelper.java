// Stand-in for the sibling module, written from the project's calls: the parameters of the dialog that
// shows an operation's result (caption, message, the failed items).
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class SWCShowFormServiceHelper {

    public static FormShowParameter getOperationResultParameter(String caption, String message, List<String> failList) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("swc_operationresult");
        parameter.setCaption(caption);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("caption", caption);
        parameter.setCustomParam("message", message);
        parameter.setCustomParam("failList", failList == null ? new ArrayList<>() : new ArrayList<>(failList));
        return parameter;
    }
}
