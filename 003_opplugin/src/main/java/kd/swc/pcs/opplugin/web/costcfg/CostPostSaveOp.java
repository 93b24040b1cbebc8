/*
 * Save-operation plug-in that registers CostCfgSaveValidator and then CostCfgCountryValidator. It
 * loads no extra fields and changes no data, so these two checks are its whole effect on a save.
 */
package kd.swc.pcs.opplugin.web.costcfg;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.swc.pcs.opplugin.validator.costcfg.CostCfgCountryValidator;
import kd.swc.pcs.opplugin.validator.costcfg.CostCfgSaveValidator;

public class CostPostSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CostCfgSaveValidator());
        e.addValidator(new CostCfgCountryValidator());
    }
}
