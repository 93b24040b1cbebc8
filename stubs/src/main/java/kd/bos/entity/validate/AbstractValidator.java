// Stand-in for the host platform, written from the project's calls: the base of the validators an
// operation runs before its work. An error, fatal error or message refuses the data entity.
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private OperateOption option = OperateOption.create();
    private ValidateContext validateContext = new ValidateContext();
    private String operateKey;

    public abstract void validate();

    public void initialize(ExtendedDataEntity[] dataEntities, OperateOption option, ValidateContext context,
        String entityKey, String operateKey) {
        this.dataEntities = dataEntities;
        this.option = option;
        this.validateContext = context;
        this.operateKey = operateKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        add(dataEntity, message, "Error");
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        add(dataEntity, message, "Error");
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        add(dataEntity, message, "FatalError");
    }

    private void add(ExtendedDataEntity dataEntity, String message, String level) {
        validateContext.getValidateResults().getValidateErrors().add(
            new ValidateResult(dataEntity.getDataEntityIndex(), dataEntity.getBillPkId(), message, level));
    }
}
