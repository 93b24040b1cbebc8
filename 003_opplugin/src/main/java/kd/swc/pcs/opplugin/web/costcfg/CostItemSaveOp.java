/*
 * Save-operation plug-in for cost item configuration records. It loads the iscostcfgtype field,
 * registers three validators, and sets iscostcfgtype before the transaction based on whether the
 * type entry has rows. After the transaction it points the parentid of matching current
 * configuration rows at the saved record. The flag is set inside the transaction, so it is stored
 * with the record. The parentid update is a separate query and save through SWCDataServiceHelper,
 * run once per qualifying saved record.
 */
package kd.swc.pcs.opplugin.web.costcfg;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.constants.SWCCostConstants;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.opplugin.validator.costcfg.CostCfgCountryValidator;
import kd.swc.pcs.opplugin.validator.costcfg.CostCfgSaveValidator;
import kd.swc.pcs.opplugin.validator.costcfg.CostItemCfgQualitySaveValidator;

public class CostItemSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adding iscostcfgtype to the loaded keys makes it present on the data entities that
        // beforeExecuteOperationTransaction writes to.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("iscostcfgtype");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CostCfgSaveValidator());
        e.addValidator(new CostItemCfgQualitySaveValidator());
        e.addValidator(new CostCfgCountryValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // iscostcfgtype becomes 1 when costcfgtypeentryentity has at least one row and 0 when it
        // is empty, so the flag always follows the entry on each save.
        for (DynamicObject costCfgDy : dataEntities) {
            DynamicObjectCollection costCfgTypeEntry = costCfgDy.getDynamicObjectCollection("costcfgtypeentryentity");
            if (CollectionUtils.isEmpty(costCfgTypeEntry)) {
                costCfgDy.set("iscostcfgtype", 0);
            } else {
                costCfgDy.set("iscostcfgtype", 1);
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        DynamicObject[] dys = args.getDataEntities();
        // An empty batch returns at once and issues no queries.
        if (dys.length == 0) {
            return;
        }
        for (DynamicObject dynamicObject : dys) {
            String qualityName = dynamicObject.getString("qualityname");
            long id = dynamicObject.getLong("id");
            boolean isCurrentVersion = dynamicObject.getBoolean("iscurrentversion");
            // Only records that are the current version and have an empty qualityname relink other
            // rows. All other saved records pass through unchanged.
            if (isCurrentVersion && SWCStringUtils.isEmpty(qualityName)) {
                long salaryItemId = dynamicObject.getLong("source.id");
                long costAdapterId = dynamicObject.getLong("costadapter.id");
                SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_costitemcfg");
                // The filter selects pcs_costitemcfg rows with the same salary item (source) and
                // the same costadapter whose sourcetype is the item cost type. addHisCurrFilter
                // then narrows the filter further.
                QFilter qFilter = new QFilter("source", "=", salaryItemId);
                qFilter.and(new QFilter("costadapter", "=", costAdapterId));
                qFilter.and(new QFilter("sourcetype", "=", SWCCostConstants.COST_TYPE_ITEM));
                BaseDataHisHelper.addHisCurrFilter(qFilter);
                DynamicObject[] queryResults = helper.query("parentid", new QFilter[]{qFilter});
                for (DynamicObject queryResult : queryResults) {
                    long queryId = queryResult.getLong("id");
                    // The saved record's own row is skipped, so it never becomes its own parent.
                    // For example, if saved id is 100 and the query returns ids 100, 101 and 102,
                    // rows 101 and 102 get parentid 100 and row 100 keeps its value.
                    if (id != queryId) {
                        queryResult.set("parentid", id);
                    }
                }
                // Every queried row is saved back, including the saved record's own row, which was
                // not modified.
                helper.save(queryResults);
            }
        }
    }
}
