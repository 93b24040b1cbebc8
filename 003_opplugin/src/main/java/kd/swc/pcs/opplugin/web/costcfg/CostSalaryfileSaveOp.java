/*
 * Save-operation plug-in that loads source.bsed and registers the configuration, country and bsed
 * validators in that order.
 */
package kd.swc.pcs.opplugin.web.costcfg;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.pcs.opplugin.validator.costcfg.CostCfgCountryValidator;
import kd.swc.pcs.opplugin.validator.costcfg.CostCfgSaveValidator;
import kd.swc.pcs.opplugin.validator.costcfg.CostSalaryfileBsedValidator;

public class CostSalaryfileSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // The nested bsed of the referenced source record is loaded here, unlike the item variant,
        // which loads creatorobj.bsed. This puts it on the entities passed to the validators.
        fieldKeys.add("source.bsed");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CostCfgSaveValidator());
        e.addValidator(new CostCfgCountryValidator());
        e.addValidator(new CostSalaryfileBsedValidator());
    }
}
