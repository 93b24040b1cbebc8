// Stand-in for the host platform, written from the project's calls: an item (link) of an operation column.
package kd.bos.form.operatecol;

public class OperationColItem {

    private String operationKey;
    private String operationName;

    public OperationColItem() {
    }

    public OperationColItem(OperationColItem other) {
        this.operationKey = other.operationKey;
        this.operationName = other.operationName;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }
}
