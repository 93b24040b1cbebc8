/*
 * Save-operation plug-in for payroll-group cost mappings. It loads five mapping fields and
 * registers CostPayrollGroupMapSaveValidator as its only check.
 */
package kd.swc.pcs.opplugin.web.costmap;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.pcs.opplugin.validator.costmap.CostPayrollGroupMapSaveValidator;

public class CostPayrollGroupMapSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // This loads source and bsed in addition to the costitem, salaryitem and payrollcal fields
        // loaded by the payroll-calculation mapping save.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("costitem");
        fieldKeys.add("salaryitem");
        fieldKeys.add("payrollcal");
        fieldKeys.add("source");
        fieldKeys.add("bsed");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CostPayrollGroupMapSaveValidator());
    }
}
