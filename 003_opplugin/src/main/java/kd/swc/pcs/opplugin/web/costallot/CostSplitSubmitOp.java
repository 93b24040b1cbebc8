/*
 * Registers CostSplitSubmitValidator on the submit operation and loads costadapter for it; nothing
 * is written here, the operation only gains the validation.
 */
package kd.swc.pcs.opplugin.web.costallot;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.pcs.opplugin.validator.costcfg.CostSplitSubmitValidator;

/**
 * @desc 分摊单据提交
 */
public class CostSplitSubmitOp  extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		e.getFieldKeys().add("costadapter");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
    	//验证分摊成本适配中是否存在被禁用的数据
    	e.addValidator(new CostSplitSubmitValidator());
	}
}
