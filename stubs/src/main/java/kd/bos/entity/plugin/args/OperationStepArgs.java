// Stand-in for the host platform, written from the project's calls: the data entities of an operation
// step, the common part of the arguments of each step.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class OperationStepArgs {

    private final String operationKey;
    private final DynamicObject[] dataEntities;

    protected OperationStepArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
