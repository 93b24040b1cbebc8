/*
 * Salary file cost configuration import, which also serves the file-item form. It inherits the
 * null name column, so no names are compared.
 */
package kd.swc.pcs.business.costcfg.dataimport.validator;

import java.util.HashMap;
import java.util.Map;

import kd.swc.pcs.business.costcfg.dataimport.strategy.CostCfgImportStrategy;
import kd.swc.pcs.common.constants.CostCfgImportConstants;

/**
 * 薪资档案成本设置及档案项目成本设置引入校验
 */
public class CostSalaryFileCfgImportValidator extends AbstractCostCfgImportValidator {

    /**
     * 档案项目成本设置：薪资档案编号查薪资档案，对象编码查薪酬项目
     */
    @Override
    protected Map<String, String> getNumberColumnBillMap(String billFormId) {
        // Any other form keeps the single default lookup. The file-item form checks two columns:
        // the creator object column against the strategy's bill for the form, and the object
        // number against pay items.
        if (!"pcs_costsalaryitemcfg".equals(billFormId)) {
            return super.getNumberColumnBillMap(billFormId);
        }
        Map<String, String> columnBillMap = new HashMap<>(2);
        columnBillMap.put(CostCfgImportConstants.CREATOR_OBJ, CostCfgImportStrategy.getConvertColumnKeyByType(billFormId));
        columnBillMap.put(CostCfgImportConstants.COST_CFG_OBJ_NUMBER, "hsbs_salaryitem");
        return columnBillMap;
    }
}
