// Stand-in for the host platform, written from the project's calls: the click on a tree node.
package kd.bos.form.control.events;

public class TreeNodeEvent {

    private boolean cancel;

    public TreeNodeEvent(String nodeId) {
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
