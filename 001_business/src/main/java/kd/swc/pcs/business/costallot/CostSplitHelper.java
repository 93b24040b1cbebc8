/*
 * Reads split bill rules (pcs_splitbillrule) and cost structures (lcs_coststru) to find which cost
 * adapters have a rule, the rule for a given adapter, and the dimension ids of a structure. The
 * two rule queries use different status filters: the adapter list accepts status "C" or "B", while
 * the lookup by adapter accepts only "C". So an adapter listed because of a "B" rule may have no
 * rule found by getSplitBillRuleByAdaptionId.
 */
package kd.swc.pcs.business.costallot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class CostSplitHelper {

    /**
     * 获取已启用且状态为已提交或已审核的分摊规则对应的成本适配器
     */
    public List<Long> getExistCostAdapterList() {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_splitbillrule");
        QFilter statusSubmitFilter = new QFilter("status", QCP.in,
                Arrays.asList(new String[] { "C", "B" }));
        statusSubmitFilter.and(new QFilter("enable", QCP.equals, "1"));
        DynamicObject[] splitBillRuleDy = serviceHelper.query("id,costadapter",new QFilter[] { statusSubmitFilter });
        // 与成本分摊策略相关的成本适配器
        List<Long> costAdapterIdList = new ArrayList<>(splitBillRuleDy.length);
        for (int i = 0; i < splitBillRuleDy.length; i++) {
            // Duplicates are kept, so several matching rules on one adapter add its id several
            // times.
            Long id =  splitBillRuleDy[i].getLong("costadapter.id");
            costAdapterIdList.add(id);
        }
        return costAdapterIdList;
    }

    /**
     * 根据成本适配器获取对应的成本分摊规则
     */
    public static DynamicObject getSplitBillRuleByAdaptionId(long costAdaptionId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_splitbillrule");
        QFilter filter = new QFilter("costadapter.id", QCP.equals,costAdaptionId);
        filter.and(new QFilter("status", QCP.equals,"C"));
        filter.and(new QFilter("enable", QCP.equals,"1"));
        // Only the id is selected, so callers needing other rule fields must load the rule again.
        return helper.queryOne("id",new QFilter[]{filter});
    }

    /**
     * 根据成本结构中的成本维度,获取所有的成本维度基础资料
     */
    public List<Long> getCostDimensionByCostStruId(long costStruId) {
        SWCDataServiceHelper costStruHelper = new SWCDataServiceHelper("lcs_coststru");
        QFilter filter = new QFilter("id", QCP.equals, costStruId);
         DynamicObject queryResult =  costStruHelper.queryOne("id,dimensionentry,costdimension",new QFilter[]{filter});
        DynamicObjectCollection dimensionEntryColl = queryResult.getDynamicObjectCollection("dimensionentry");
        List<Long> dimensionList = new ArrayList<>(10);
        // Ids follow the order of the dimension entries and are not de-duplicated; a structure
        // with no entries returns an empty list.
        for (DynamicObject dimensionDy : dimensionEntryColl) {
            long costDimensionId = dimensionDy.getLong("costdimension.id");
            dimensionList.add(costDimensionId);
        }
        return dimensionList;
    }

}
