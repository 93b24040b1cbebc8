/*
 * During deletion of pcs_costitemcfg records, it finds the other item configurations whose
 * parentid points at a deleted record. It sets their parentid to 0 and saves them in the same
 * transaction, so they remain without a parent instead of referring to a removed one.
 */
package kd.swc.pcs.opplugin.web.costcfg;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @Description 品质删除时, 对应的品质子集对应的数据父id赋空
 */
public class CostItemQualityDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("qualityname");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> idList = new ArrayList<>(dataEntities.length);
        for (DynamicObject dynamicObject : dataEntities) {
            String qualityName = dynamicObject.getString("qualityname");
            // Only deleted records with an empty qualityname are treated as parents; records that
            // carry a quality name are not looked up.
            if (SWCStringUtils.isEmpty(qualityName)) {
                long id = dynamicObject.getLong("id");
                idList.add(id);
            }
        }

        // If no such parent was deleted, no query or save is run.
        if (idList.isEmpty()) {
            return;
        }

        SWCDataServiceHelper costCfgHelper = new SWCDataServiceHelper("pcs_costitemcfg");
        QFilter qFilter = new QFilter("parentid", "in", idList);
        // The parentid filter is passed through BaseDataHisHelper.addHisCurrFilter before the
        // query.
        BaseDataHisHelper.addHisCurrFilter(qFilter);
        DynamicObject[] queryResult = costCfgHelper.query("id,parentid", new QFilter[]{qFilter});
        for (DynamicObject dynamicObject : queryResult) {
            // Children are kept and unlinked with 0, not deleted.
            dynamicObject.set("parentid", 0L);
        }
        costCfgHelper.save(queryResult);
    }
}
