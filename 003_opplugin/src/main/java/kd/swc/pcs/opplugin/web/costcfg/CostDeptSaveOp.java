/*
 * Save plugin for cost department configuration. It adds the shared save and country validators.
 * Before the transaction it sets iscostcfgtype on each bill from whether its type entry has rows,
 * so the flag always reflects the entries being saved.
 */
package kd.swc.pcs.opplugin.web.costcfg;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.pcs.opplugin.validator.costcfg.CostCfgCountryValidator;
import kd.swc.pcs.opplugin.validator.costcfg.CostCfgSaveValidator;

/**
 * @Description 成本部门配置保存插件
 */
public class CostDeptSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // iscostcfgtype must be loaded because it is written in beforeExecuteOperationTransaction.
        fieldKeys.add("iscostcfgtype");
    }

    /**
     * 添加保存校验器
     *
     * @param e
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CostCfgSaveValidator());
        e.addValidator(new CostCfgCountryValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {

        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject costCfgDy : dataEntities) {
            DynamicObjectCollection costCfgTypeEntry = costCfgDy.getDynamicObjectCollection("costcfgtypeentryentity");
            // A null or empty costcfgtypeentryentity sets the flag to 0; one or more rows set it
            // to 1.
            if (CollectionUtils.isEmpty(costCfgTypeEntry)) {
                //不存在数据, 将对应的标识设置为false
                costCfgDy.set("iscostcfgtype", 0);
            } else {
                //存在数据值, 将对应的标识设置为true
                costCfgDy.set("iscostcfgtype", 1);
            }
        }
    }
}
