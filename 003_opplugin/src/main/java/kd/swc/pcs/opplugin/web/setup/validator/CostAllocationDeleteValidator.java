/*
 * Delete validator that checks each record's calculation task through CostAllocationHelper. It
 * adds an error message for every record whose task already has a cost allocation structure.
 */
package kd.swc.pcs.opplugin.web.setup.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;
import kd.swc.pcs.business.costcfg.CostAllocationHelper;

public class CostAllocationDeleteValidator extends SWCDataBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject costAllocation = dataEntity.getDataEntity();
            // caltask.id is available because CostAllocationDeleteOp adds caltask to the loaded
            // fields.
            long calTaskId = costAllocation.getLong("caltask.id");
            // The helper is called once for each record in the batch. Records whose task has no
            // cost setup get no message.
            boolean isExistsCostSetUp = CostAllocationHelper.isExistsCostSetUp(calTaskId);
            if (isExistsCostSetUp) {
                String calTaskName = costAllocation.getString("caltask.name");
                // The localized message puts the task name into the {0} placeholder and says that
                // a cost allocation structure exists, so the record cannot be deleted.
                addMessage(dataEntity, ResManager.loadKDString("核算任务：{0}，已生成成本分摊结构，无法删除。", "CostAllocationDeleteValidator_0", "swc-pcs-opplugin", new Object[]{calTaskName}));
            }
        }
    }
}
