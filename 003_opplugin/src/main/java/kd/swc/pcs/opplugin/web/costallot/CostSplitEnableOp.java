/*
 * Registers CostSplitSubmitValidator on the enable operation of a split bill and loads costadapter
 * for it, the same checks the submit plugin applies.
 */
package kd.swc.pcs.opplugin.web.costallot;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.pcs.opplugin.validator.costcfg.CostSplitSubmitValidator;

/**
 * @desc 分摊单据启用
 */
public class CostSplitEnableOp
		extends AbstractOperationServicePlugIn {
	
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
