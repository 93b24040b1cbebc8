// Stand-in for the host platform, written from the project's calls: the plug-in and action told when a shown form closes.
package kd.bos.form;

public class CloseCallBack {

    private final String actionId;

    public CloseCallBack(String className, String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
