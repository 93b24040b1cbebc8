/*
 * Runs save and submit checks on cost configuration records outside import. It does nothing when
 * the operation is an import or when any error is already recorded in the validate context. For
 * each record it first checks the cost setting rows and the single priority or fallback row. Only
 * records that pass those checks go on to the percentage check, where the total of the
 * "calcostproportion" values is compared with CostCfgConstants.HUNDRED. The row checks stop at the
 * first problem, so a record gets at most one detail message.
 */
package kd.swc.pcs.opplugin.validator.costcfg;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.pcs.common.constants.CostCfgConstants;

/**
 * 保存提交校验
 *
 */
public class CostCfgSaveValidator extends SWCDataBaseValidator {

	@Override
	public void validate() {
        //导入时不校验
        OperateOption option = this.getOption();
        Map<String, String> variables = option.getVariables();
        // Import is marked by option variable "isimport" equal to "1", and imported data skips
        // this whole validator.
        String importType = variables.get("isimport");
        if(null != importType && "1".equals(importType)) {
            return;
        }

        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        ValidateContext validateContext = getValidateContext();
        ValidateResultCollection validateResults = validateContext.getValidateResults();
        
        List<ValidateResult> validateErrors = validateResults.getValidateErrors();
        // Any earlier error in the batch, for any entity, skips the checks for every entity, not
        // only for the one that failed.
        if (!validateErrors.isEmpty()) {
            return;
        }
        
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
        	DynamicObject costCfgDy = extendedDataEntity.getDataEntity();
			
        	DynamicObjectCollection costCfgEntryColl = costCfgDy.getDynamicObjectCollection("costcfgentryentity");
			int costCfgTotal = 0;
			// Records that fail the row checks already carry an error, so their percentages are
			// not summed.
			boolean flag = validateCostCfgEntryInfo(extendedDataEntity, costCfgDy);
			if (!flag) {
				continue;
			}
			for (DynamicObject costCfgEntryDy : costCfgEntryColl) {
				int calCostProportion = costCfgEntryDy.getInt("calcostproportion");
				// Skipping zero rows leaves the sum unchanged. Rows of 60, 0 and 50, for example,
				// give a total of 110, which is then compared with CostCfgConstants.HUNDRED.
				if (calCostProportion != 0) {
					costCfgTotal += calCostProportion;
				}
				
			}
			
			String name = costCfgDy.getDataEntityType().getName();
			if ("pcs_costdeptcfg".equals(name)) {
				DynamicObjectCollection costCfgTypeEntryDy = costCfgDy.getDynamicObjectCollection("costcfgtypeentryentity");
				// A department configuration that has a fallback row is exempt from the total
				// check. Only one with no fallback row is held to the limit.
				if (costCfgTypeEntryDy.isEmpty() && costCfgTotal > CostCfgConstants.HUNDRED) {
					addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("您输入的成本设置百分比大于100%，请更正后重新保存。",
			                "CostCfgSaveValidator_1", "swc-pcs-opplugin", new Object[0]));
			           continue;
				}
			} else {
				// Every other type is held to the limit whether or not it has a type entry row.
				if (costCfgTotal > CostCfgConstants.HUNDRED) {
					addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("您输入的成本设置百分比大于100%，请更正后重新保存。",
			                "CostCfgSaveValidator_1", "swc-pcs-opplugin", new Object[0]));
			           continue;
				}
			}
        }

        
    }


	/**
	 * 成本设置和优先成本设置详细信息校验
	 * 
	 * @param extendedDataEntity    人力成本维度方案实体
	 * @param costCfgDy             人力成本维度方案DynamicObject实体
	 * @return 校验是否通过
	 */
	private boolean validateCostCfgEntryInfo(ExtendedDataEntity extendedDataEntity, DynamicObject costCfgDy) {
		String name = costCfgDy.getDataEntityType().getName();
		// Only item and department configurations have row checks. Any other type goes straight to
		// the total check.
		if ("pcs_costitemcfg".equals(name)) {
			return validateCostItemCfgEntryInfo(extendedDataEntity, costCfgDy);
		} else if("pcs_costdeptcfg".equals(name)){
			return validateCostDeptCfgEntryInfo(extendedDataEntity, costCfgDy);
		}
		return true;
	}

	/**
	 * 发薪项目设置时，成本设置和优先成本设置详细信息校验
	 * 
	 * @param extendedDataEntity    人力成本维度方案实体
	 * @param costCfgDy             人力成本维度方案DynamicObject实体
	 * @return 校验是否通过
	 */
	private boolean validateCostItemCfgEntryInfo(ExtendedDataEntity extendedDataEntity, DynamicObject costCfgDy) {
		DynamicObjectCollection costCfgEntryDy = costCfgDy.getDynamicObjectCollection("costcfgentryentity");
        DynamicObjectCollection costCfgTypeEntryDy = costCfgDy.getDynamicObjectCollection("costcfgtypeentryentity");
		// At least one of the two entries must have rows, so an item configuration with only a
		// priority row passes this check.
		if (costCfgEntryDy.isEmpty() && costCfgTypeEntryDy.isEmpty()) {
			addErrorMessage(extendedDataEntity, ResManager.loadKDString("请填写“成本设置”或“优先成本设置”。",
	                "CostCfgSaveValidator_3", "swc-pcs-opplugin", new Object[0]));
			return false;
		}
		// More than one priority row is rejected before any row content is checked.
		if (costCfgTypeEntryDy.size() >1) {
			addErrorMessage(extendedDataEntity, ResManager.loadKDString("只允许设置一个优先成本设置。",
	                "CostCfgSaveValidator_10", "swc-pcs-opplugin", new Object[0]));
			return false;
		}
		
		// The cost setting rows are checked first with label type "1". The priority row is checked
		// only if they all pass.
		boolean costCfgFlag = validatorEntryInfo(extendedDataEntity, costCfgEntryDy, "calcostproportion", "coststrucfgvalue", "1");
		if (!costCfgFlag) {
			return false;
		}
		
        return validatorEntryInfo(extendedDataEntity, costCfgTypeEntryDy, "costcfgtypeproportion", "coststrutypecfgvalue", "2");

	}
	
	/**
	 * 行政组织设置时，成本设置和兜底成本设置详细信息校验
	 * 
	 * @param extendedDataEntity    人力成本维度方案实体
	 * @param costCfgDy             人力成本维度方案DynamicObject实体
	 * @return 校验是否通过
	 */
	private boolean validateCostDeptCfgEntryInfo(ExtendedDataEntity extendedDataEntity, DynamicObject costCfgDy) {
		DynamicObjectCollection costCfgEntryDy = costCfgDy.getDynamicObjectCollection("costcfgentryentity");
        DynamicObjectCollection costCfgTypeEntryDy = costCfgDy.getDynamicObjectCollection("costcfgtypeentryentity");
		// The rules match the item configuration, but here the type entry is the fallback setting
		// and is labelled with type "3".
		if (costCfgEntryDy.isEmpty() && costCfgTypeEntryDy.isEmpty()) {
			addErrorMessage(extendedDataEntity, ResManager.loadKDString("请填写“成本设置”或“兜底成本设置”。",
	                "CostCfgSaveValidator_4", "swc-pcs-opplugin", new Object[0]));
			return false;
		}
		if (costCfgTypeEntryDy.size() >1) {
			addErrorMessage(extendedDataEntity, ResManager.loadKDString("只允许设置一个兜底成本设置。",
	                "CostCfgSaveValidator_11", "swc-pcs-opplugin", new Object[0]));
			return false;
		}
				
		boolean costCfgFlag = validatorEntryInfo(extendedDataEntity, costCfgEntryDy, "calcostproportion", "coststrucfgvalue", "1");
		if (!costCfgFlag) {
			return false;
		}

        return validatorEntryInfo(extendedDataEntity, costCfgTypeEntryDy, "costcfgtypeproportion", "coststrutypecfgvalue", "3");

	}


	/**
	 * 成本设置、优先成本设置、兜底成本设置详细信息校验
	 * 
	 * @param extendedDataEntity        人力成本维度方案实体
	 * @param costCfgTypeEntryDy        分录详细信息
	 * @param proportionKey             百分比键
	 * @param valueKey                  成本维度组合值键
	 * @param entryEntityType           实体类型
	 * @return 校验是否通过
	 */
	private boolean validatorEntryInfo(ExtendedDataEntity extendedDataEntity, DynamicObjectCollection costCfgTypeEntryDy,
			String proportionKey, String valueKey, String entryEntityType) {
		
		int costCfgTypeProportion;
		String costStruTypeCfgValue;
		String entryEntityName = "";
		// The label names, in the message, which entry the failing row belongs to. An unknown type
		// leaves it empty.
		switch (entryEntityType) {
			case "1":
				entryEntityName =  ResManager.loadKDString("“成本设置”",
						"CostCfgSaveValidator_5", "swc-pcs-opplugin", new Object[0]);
				break;
			case "2":
				entryEntityName =  ResManager.loadKDString("“优先成本设置”",
						"CostCfgSaveValidator_6", "swc-pcs-opplugin", new Object[0]);
				break;
			case "3":
				entryEntityName =  ResManager.loadKDString("“兜底成本设置”",
						"CostCfgSaveValidator_7", "swc-pcs-opplugin", new Object[0]);
				break;
			default:
				break;
		}
		// An empty collection skips the loop and passes.
		for (int i = 0; i < costCfgTypeEntryDy.size(); i++) {
			DynamicObject costCfgEntryDy = costCfgTypeEntryDy.get(i);
			costCfgTypeProportion = costCfgEntryDy.getInt(proportionKey);
			costStruTypeCfgValue = costCfgEntryDy.getString(valueKey);
			// The combination value is checked before the percentage, so a row missing both
			// reports only the missing value.
			if (costStruTypeCfgValue.isEmpty()) {
				// Row numbers are shown from 1, so the second row (i = 1) is reported as row 2.
				String errorInfo = ResManager.loadKDString("请填写{0}第{1}行:“成本维度组合值”。", "CostCfgSaveValidator_8", "swc-pcs-opplugin", new Object[] { entryEntityName, i + 1 });
				addErrorMessage(extendedDataEntity, errorInfo);
			    return false;
			}
			// A percentage of 0 counts as not filled in.
			if (costCfgTypeProportion == 0) {
				String errorInfo = ResManager.loadKDString("请填写{0}第{1}行:“百分比(%)”。", "CostCfgSaveValidator_9", "swc-pcs-opplugin", new Object[] { entryEntityName, i + 1 });
				addErrorMessage(extendedDataEntity, errorInfo);
				return false;
			}
		}
		
		return true;
	}

}
