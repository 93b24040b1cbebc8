/*
 * Department cost configuration import. Names are compared against the deptName column, and each
 * group may hold one fallback entry (code "3"), whose mandatory cells are checked as type "1".
 */
package kd.swc.pcs.business.costcfg.dataimport.validator;

import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportValidatorResult;

/**
 * 组织薪酬成本设置引入校验：可有一个兜底成本设置
 */
public class CostDeptCfgImportValidator extends AbstractCostCfgImportValidator {

    @Override
    protected String getNameColumn() {
        return "deptName";
    }

    @Override
    protected void validateCostEntry(CostCfgImportValidatorResult result, boolean isAllowSplit) {
        validateCostTypeEntry(result, isAllowSplit, "3", "1");
    }
}
