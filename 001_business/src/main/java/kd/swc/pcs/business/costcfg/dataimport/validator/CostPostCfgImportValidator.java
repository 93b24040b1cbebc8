/*
 * Position cost configuration import: names are compared against the postName column, and the
 * common entry rules apply.
 */
package kd.swc.pcs.business.costcfg.dataimport.validator;

/**
 * 岗位薪酬成本设置引入校验
 */
public class CostPostCfgImportValidator extends AbstractCostCfgImportValidator {

    @Override
    protected String getNameColumn() {
        return "postName";
    }
}
