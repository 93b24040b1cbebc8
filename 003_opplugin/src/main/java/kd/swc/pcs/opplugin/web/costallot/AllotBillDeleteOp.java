/*
 * Runs inside the delete transaction of a cost allocation bill and unlinks every pcs_allotdetail
 * row that points at one of the deleted bills. beginOperationTransaction collects the bill ids and
 * passes them to modifyAllotDetailData, which queries the linked detail rows, resets their link
 * fields and writes them back in one update. The detail rows are kept, not deleted.
 */
package kd.swc.pcs.opplugin.web.costallot;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.pcs.business.costallotbill.helper.CostAllotBillHelper;

/**
 * @desc 成本分摊单删除后修改
 */
public class AllotBillDeleteOp  extends AbstractOperationServicePlugIn {
	
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		List<Long> billIdList = CostAllotBillHelper.getPkIdList(e.getDataEntities());
		// An empty id list returns early, so no query runs with an empty in-filter.
		if (!billIdList.isEmpty()) {
			modifyAllotDetailData(billIdList);
		}
	}
	
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		e.getFieldKeys().add("allotbill");
	}
	
	/**
	 * 修改关联分摊明细数据
	 */
	private void modifyAllotDetailData(List<Long> billIdList) {
		SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_allotdetail");
		QFilter qFilter = new QFilter("allotbill", "in", billIdList);
		//查询出分摊明细单数据
		DynamicObject[] allotDetailDyobjs = serviceHelper.query("allotbillno,allotbill,allotbillstatus,allotbillfeedback", new QFilter[] { qFilter });
		//对数据进行重置
		for (DynamicObject allotDetailDyobj : allotDetailDyobjs) {
			// Status goes back to A, and the bill number, bill id (0) and feedback are cleared, so
			// no field on the row still refers to the deleted bill.
			allotDetailDyobj.set("allotbillstatus","A");
			allotDetailDyobj.set("allotbillno", "");
			allotDetailDyobj.set("allotbill", 0);
			allotDetailDyobj.set("allotbillfeedback","");
		}
		serviceHelper.update(allotDetailDyobjs);		
	}

}
