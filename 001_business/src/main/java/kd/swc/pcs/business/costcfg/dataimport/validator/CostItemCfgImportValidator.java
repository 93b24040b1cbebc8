/*
 * Pay item cost configuration import. Names are compared against the itemName column, and each
 * group may hold one priority entry (code "2"), whose mandatory cells are checked as type "0".
 */
package kd.swc.pcs.business.costcfg.dataimport.validator;

import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportValidatorResult;

/**
 * 薪酬项目成本设置引入校验：可有一个优先成本设置
 */
public class CostItemCfgImportValidator extends AbstractCostCfgImportValidator {

    @Override
    protected String getNameColumn() {
        return "itemName";
    }

    @Override
    protected void validateCostEntry(CostCfgImportValidatorResult result, boolean isAllowSplit) {
        validateCostTypeEntry(result, isAllowSplit, "2", "0");
    }
}
