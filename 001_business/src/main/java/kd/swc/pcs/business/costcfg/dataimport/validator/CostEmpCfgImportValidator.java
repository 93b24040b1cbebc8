package kd.swc.pcs.business.costcfg.dataimport.validator;

/**
 * 人员薪酬成本设置引入校验
 */
public class CostEmpCfgImportValidator extends AbstractCostCfgImportValidator {
}
