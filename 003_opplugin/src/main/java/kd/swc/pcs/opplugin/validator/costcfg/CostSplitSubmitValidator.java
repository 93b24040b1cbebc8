/*
 * Rejects submission of cost split rules when the record's cost adapter (costadapter.id) already
 * has a rule in the system, as listed by CostSplitHelper, or appears on an earlier record of the
 * same batch. Each rejected record gets a fatal error.
 */
package kd.swc.pcs.opplugin.validator.costcfg;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.pcs.business.costallot.CostSplitHelper;

/**
 * 薪酬成本-分配单提交校验
 */
public class CostSplitSubmitValidator extends SWCDataBaseValidator {
	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = getDataEntities();
		CostSplitHelper costSplitHelper = new CostSplitHelper();
		List<Long> existCostAdapterList = costSplitHelper.getExistCostAdapterList();
		// Holds the ids accepted so far in this batch. For example, with adapters 5, 5 and none
		// already existing, the first record is accepted and the second gets the error.
		List<Long> costAdapterIdList = new ArrayList<>(10);
		for (ExtendedDataEntity extendedDataEntity : dataEntities) {
			DynamicObject costSplitDy = extendedDataEntity.getDataEntity();

			long costAdapterId = costSplitDy.getLong("costadapter.id");
			// 系统是否存在+当前批量中是否重复
			if (!existCostAdapterList.contains(costAdapterId) && !costAdapterIdList.contains(costAdapterId)) {
				costAdapterIdList.add(costAdapterId);
			} else {
				addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("该人力成本维度方案已存在对应分配单拆单规则，请重新填写。",
						"CostSplitSubmitValidator_1", "swc-pcs-opplugin"));
			}
		}
	}

}
