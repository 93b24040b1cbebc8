// Stand-in for the host platform, written from the project's calls: one message a validator gave.
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.IOperateInfo;

public class ValidateResult implements IOperateInfo {

    private final int dataEntityIndex;
    private final Object pkValue;
    private final String message;
    private final String level;

    public ValidateResult(int dataEntityIndex, Object pkValue, String message, String level) {
        this.dataEntityIndex = dataEntityIndex;
        this.pkValue = pkValue;
        this.message = message;
        this.level = level;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return level + ": " + message;
    }
}
