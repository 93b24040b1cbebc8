/*
 * Delete-operation plug-in that loads caltask and adds CostAllocationDeleteValidator to block
 * deleting records whose calculation task already has a cost setup.
 */
package kd.swc.pcs.opplugin.web.setup;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.pcs.opplugin.web.setup.validator.CostAllocationDeleteValidator;

public class CostAllocationDeleteOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Calling super first keeps any validators the base class adds, and the delete check is
        // appended after them.
        super.onAddValidators(e);
        e.addValidator(new CostAllocationDeleteValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // caltask is loaded so the validator can read caltask.id and caltask.name.
        e.getFieldKeys().add("caltask");
    }
}
