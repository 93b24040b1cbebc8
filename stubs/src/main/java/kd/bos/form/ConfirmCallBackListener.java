// Stand-in for the host platform, written from the project's calls: the call-back told of the answer to a confirmation.
package kd.bos.form;

public class ConfirmCallBackListener {

    private final String callBackId;
    private final String pluginName;

    public ConfirmCallBackListener(String callBackId) {
        this(callBackId, null);
    }

    public ConfirmCallBackListener(String callBackId, String pluginName) {
        this.callBackId = callBackId;
        this.pluginName = pluginName;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public String getPluginName() {
        return pluginName;
    }
}
