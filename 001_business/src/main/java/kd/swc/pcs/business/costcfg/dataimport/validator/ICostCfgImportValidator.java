package kd.swc.pcs.business.costcfg.dataimport.validator;

import java.util.List;

import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportValidatorResult;
import kd.swc.pcs.business.costcfg.dataimport.ImportRowInfo;

/**
 * 成本核算设置引入校验
 * 实例按单据共用，不在字段中保存单次引入的数据
 */
public interface ICostCfgImportValidator {

    /**
     * 校验引入数据，按key分组并记录错误信息
     *
     * @param billFormId 单据标识
     * @param costCfgRowList 主信息行（sheet1）
     * @param costCfgEntryRowList 成本设置类型分录行（sheet2）
     * @return 分组后的引入数据及错误信息
     */
    CostCfgImportValidatorResult validate(String billFormId, List<ImportRowInfo> costCfgRowList,
                                          List<ImportRowInfo> costCfgEntryRowList);
}
