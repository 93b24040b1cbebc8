/*
 * Refuses to delete allocation tasks whose payroll calculation task appears among the allocation
 * detail rows returned by CostAllotDetailHelper. validate first collects the calc task id of every
 * entity in the batch and runs one query for all of them. It then reduces the returned rows to a
 * set of calc task ids and flags each entity whose id is in that set. Errors are raised per
 * entity, so tasks in the same batch that are not flagged still go through.
 */
package kd.swc.pcs.opplugin.web.costallot.validator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.pcs.business.costallot.CostAllotDetailHelper;

/**
 * 成本分摊任务删除校验：任务下已有分摊明细生成了分配单时不允许删除
 */
public class AllotTaskDeleteValidator extends SWCDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        List<Long> calTaskIdList = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            calTaskIdList.add(dataEntity.getDataEntity().getLong("caltask.id"));
        }
        // An empty batch returns here, so no query is made with an empty id list.
        if (calTaskIdList.isEmpty()) {
            return;
        }
        // 已生成分配单的分摊明细所属核算任务
        DynamicObjectCollection allotDetailColl = CostAllotDetailHelper.queryAllotDetailBillList("caltask.id", calTaskIdList);
        Set<Long> billedCalTaskIdSet = new HashSet<>(allotDetailColl.size());
        for (DynamicObject allotDetail : allotDetailColl) {
            billedCalTaskIdSet.add(allotDetail.getLong("caltask.id"));
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject allotTask = dataEntity.getDataEntity();
            if (billedCalTaskIdSet.contains(allotTask.getLong("caltask.id"))) {
                String calTaskName = allotTask.getString("caltask.name");
                addErrorMessage(dataEntity, ResManager.loadKDString("核算任务：{0}，已生成分配单，无法删除。",
                        "AllotTaskDeleteValidator_0", "swc-pcs-opplugin", new Object[]{calTaskName}));
            }
        }
    }
}
