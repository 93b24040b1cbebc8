package kd.swc.pcs.business.costcfg.dataimport.validator;

import java.util.List;

import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportValidatorResult;
import kd.swc.pcs.business.costcfg.dataimport.ImportRowInfo;

/**
 * 组织薪酬成本设置引入校验
 */
public class CostDeptCfgImportValidator implements ICostCfgImportValidator {

    @Override
    public CostCfgImportValidatorResult validate(String billFormId, List<ImportRowInfo> costCfgRowList,
                                                 List<ImportRowInfo> costCfgEntryRowList) {
        // 校验及分组待补充，暂返回空结果
        return new CostCfgImportValidatorResult();
    }
}
