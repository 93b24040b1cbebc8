/*
 * Attaches the shared save validator and the country validator to the cost group configuration
 * save; no data is changed here.
 */
package kd.swc.pcs.opplugin.web.costcfg;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.swc.pcs.opplugin.validator.costcfg.CostCfgCountryValidator;
import kd.swc.pcs.opplugin.validator.costcfg.CostCfgSaveValidator;

/**
 * @Description 成本分组配置保存校验
 */
public class CostGroupSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CostCfgSaveValidator());
        e.addValidator(new CostCfgCountryValidator());
    }
}
