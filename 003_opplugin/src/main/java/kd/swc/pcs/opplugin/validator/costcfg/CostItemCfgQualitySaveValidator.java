/*
 * Rejects saving a cost configuration, outside import, when its quality number or quality name is
 * already used by another record of the same entity type. Each record with no earlier error and a
 * non-empty name is checked with two queries, one for the name and one for the number. Each query
 * excludes the record's own id and is narrowed by BaseDataHisHelper.addHisCurrFilter. One message
 * reports a number clash, a name clash, or both.
 */
package kd.swc.pcs.opplugin.validator.costcfg;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * 成本设置（人力成本维度方案）保存提交校验，单据头为编码、名称校验
 * 
 *
 */
public class CostItemCfgQualitySaveValidator extends SWCDataBaseValidator {
	
	@Override
    public void validate()
    {
        // 导入时不校验
        OperateOption option = this.getOption();
 		Map<String, String> variables = option.getVariables();
 		String importType = variables.get("isimport");
 		if(null != importType && "1".equals(importType)) {
 			return;
 		}
		
		ExtendedDataEntity[] extendedDataEntities = getDataEntities();
		ValidateContext validateContext = getValidateContext();
        ValidateResultCollection validateResults = validateContext.getValidateResults();
        // 校验是否已经存在校验失败，已失败的单据不再校验
        List<ValidateResult> validateErrors = validateResults.getValidateErrors();
        // 数据校验
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            int index = extendedDataEntity.getDataEntityIndex();
            // Earlier errors are matched to this entity by data entity index, so only entities
            // that already failed are skipped, not the whole batch.
            if (validateErrors.stream().anyMatch(error -> error.getDataEntityIndex() == index)) {
                continue;
            }
			DynamicObject costCfgDy = extendedDataEntity.getDataEntity();

			String qualityName = costCfgDy.getString("qualityname");
			long id = costCfgDy.getLong("id");
			
			// When the name is empty, neither the name nor the number is checked for this record.
			if (SWCStringUtils.isEmpty(qualityName)) {
				continue;
			}
			
			// 名称是否已经存在校验
			QFilter qFilter = new QFilter("qualityname", "=", qualityName);
			// Excluding the record's own id stops a record that is saved again from matching
			// itself.
			qFilter.and(new QFilter("id", "!=", id));
			// The query runs against the record's own entity type, so duplicates are sought only
			// among configurations of that type.
			SWCDataServiceHelper helper = new SWCDataServiceHelper(costCfgDy.getDataEntityType().getName());
			BaseDataHisHelper.addHisCurrFilter(qFilter);
			DynamicObject[] queryNameResult = helper.query(new QFilter[] {qFilter});
			
			// 编码是否已经存在校验
			String qualityNumber = costCfgDy.getString("qualitynumber");
			QFilter qNumberFilter = new QFilter("qualitynumber", "=", qualityNumber);
			qNumberFilter.and(new QFilter("id", "!=", id));
			BaseDataHisHelper.addHisCurrFilter(qNumberFilter);
			DynamicObject[] queryNumberResult = helper.query(new QFilter[] {qNumberFilter});
			
			// When both the number and the name clash, one combined message is added instead of
			// two, which is why this branch comes first.
			if (queryNumberResult.length > 0 && queryNameResult.length > 0) {
				String message = String.format(ResManager.loadKDString("编码、名称存在重复，请重新填写。", "CostItemCfgQualitySaveValidator_0", "swc-pcs-opplugin", new Object[0]), qualityNumber);
				addErrorMessage(extendedDataEntity, message);
			} else if (queryNumberResult.length > 0) {
				String message = String.format(ResManager.loadKDString("编码存在重复，请重新填写。", "CostItemCfgQualitySaveValidator_1", "swc-pcs-opplugin", new Object[0]), qualityNumber);
				addErrorMessage(extendedDataEntity, message);
			} else if (queryNameResult.length > 0) {
				String message = String.format(ResManager.loadKDString("名称存在重复，请重新填写。", "CostItemCfgQualitySaveValidator_2", "swc-pcs-opplugin", new Object[0]), qualityName);
				addErrorMessage(extendedDataEntity, message);
			}
        }
    }
}
