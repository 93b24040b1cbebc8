/*
 * Attaches CostCfgSaveValidator to the cost employee configuration save; no data is changed here.
 */
package kd.swc.pcs.opplugin.web.costcfg;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.swc.pcs.opplugin.validator.costcfg.CostCfgSaveValidator;

/**
 * @Description 成本人员配置保存校验
 */
public class CostEmpSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CostCfgSaveValidator());
    }

}
