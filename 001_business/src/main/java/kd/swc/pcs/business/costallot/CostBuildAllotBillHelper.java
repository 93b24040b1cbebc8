/*
 * Builds the query filters and reads used when assembling cost allocation bills from allocation
 * detail rows of pcs_allotdetail, and looks up the dimension ids of a split bill rule and the
 * storage-set number for each dimension of a cost structure. getQFilter is shared by
 * getCostAllotDetailSize and getCostAllotDetailArr, so a caller can count the matching rows first
 * and then page through exactly that set. The helpers keep no state; each call opens its own
 * service helper and query.
 */
package kd.swc.pcs.business.costallot;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.pcs.common.constants.CostAllotConstants;

public class CostBuildAllotBillHelper {

    /**
     * 根据分摊规则ID获取拆分维度
     */
    public static List<Long> getSplitDimensionIds(Long splitBillRuleId){
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_splitbillrule");
        // 分摊规则
        DynamicObject splitBillRule = serviceHelper.queryOne(splitBillRuleId);
        // Reads the rule's multi-select dimension field and collects each selected item's
        // fbasedataid_id in collection order; a rule with no dimensions selected yields an empty
        // list.
        DynamicObjectCollection mulBaseDataColl = splitBillRule.getDynamicObjectCollection("costdimensionmul");
        List<Long> dimensionIdList = new ArrayList<>(mulBaseDataColl.size());
        for (DynamicObject mulBaseDataDy : mulBaseDataColl) {
            dimensionIdList.add(mulBaseDataDy.getLong("fbasedataid_id"));
        }
        return dimensionIdList;
    }

    /**
     *  根据筛选条件对象获取对应的分摊单分录集合数量
     */
    public static int getCostAllotDetailSize(Map<String,Object> filterMap) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_allotdetail");
        // Uses the same filter as getCostAllotDetailArr, so this count matches the rows that
        // paging will return.
        return serviceHelper.count(getQFilter(filterMap));
    }

    /**
     *  根据筛选条件对象获取对应的分摊单分录集合
     */
    public static DynamicObject[] getCostAllotDetailArr(Map<String,Object> filterMap,int pageIndex) {
        String selectProperties =  "costadapter,startdate,enddate,paydate,allotbillstatus,salaryfile,allotbill,allotbillno,costitem,costsetupconst,costsetupconstval,assuamount,assucurrency,calamount,calcurrency,oriamount,oricurrency";
        // Rows come back 1000 per page, ordered by modifytime; for example, 2500 matching rows take
        // three pages, the last holding 500.
        return BusinessDataServiceHelper.load("pcs_allotdetail", selectProperties,
                getQFilter(filterMap), "modifytime", pageIndex , CostAllotConstants.PAGE_SIZE);
    }

    /**
     *  计算成本结构顺序维度字段对应的核算要素
     */
    public static Map<Long,String> queryDimensionIdRefStoragesetMap(Long coststruId){
        SWCDataServiceHelper costStruHelper = new SWCDataServiceHelper("lcs_coststru");
        QFilter filter = new QFilter("id", QCP.equals, coststruId);
        DynamicObject queryResult = costStruHelper.queryOne("costdimension,storageset",new QFilter[] {filter});
        DynamicObjectCollection dimensionEntrys = queryResult.getDynamicObjectCollection("dimensionentry");
        Map<Long,String> dimensionIdRefStoragesetMap = new HashMap<>(16);
        for(DynamicObject dimensionDy:dimensionEntrys) {
            // The key is the dimension id from each dimension entry and the value is the number of
            // its storage set.
            long costDimensionId = dimensionDy.getLong("costdimension.id");
            String storageSetNumber = dimensionDy.getString("storageset.number");
            // If two entries share a dimension id, the later entry's storage-set number overwrites
            // the earlier one.
            dimensionIdRefStoragesetMap.put(costDimensionId, storageSetNumber);
        }
        return dimensionIdRefStoragesetMap;
    }

    /**
     * 根据筛选条件对象获取对应的qFilter对象
     * @param filterMap 调用query查询的条件
     */
    public static QFilter[] getQFilter(Map<String,Object> filterMap) {
        // A non-null id list overrides every other key in the map, even when the list is empty,
        // and no status filter is added on this path.
        List<Long> allotDetailIdList=(List<Long>) filterMap.get("allotDetailIdList");
        if(allotDetailIdList!=null) {
            QFilter filter = new QFilter("id",QCP.in,allotDetailIdList);
            return new QFilter[] { filter };
        }
        Long costAdaptionId = (Long) filterMap.get("costadaptionid");

        QFilter filter = new QFilter("costadapter", QCP.equals, costAdaptionId);
        String calTaskAccord =(String) filterMap.get("caltaskaccord");
        // Every path below keeps the cost adapter and the status "A" conditions and only adds
        // narrowing conditions.
        filter.and(new QFilter("allotbillstatus", QCP.equals, "A"));
        // 0 : 所有
        if ("0".equals(calTaskAccord)) {
            return new QFilter[] { filter };
        }
        // 3:核算任务id
        List<Long> caltaskIdList = (List<Long> ) filterMap.get("caltaskidlist");
        // Mode "3" with a null or empty task list falls through, and since no later branch matches
        // "3", it ends with only the adapter and status filter.
        if (!CollectionUtils.isEmpty(caltaskIdList) && "3".equals(calTaskAccord)) {
            filter.and(new QFilter("caltask", QCP.in, caltaskIdList));
            return new QFilter[] { filter };
        }
        // 1： 时间范围（核算时间）
        Date startDate = (Date) filterMap.get("startdate");
        Date endDate = (Date) filterMap.get("enddate");
        // Mode "1" needs both dates; if either is null it falls through and returns the base
        // filter with no date range.
        if (startDate != null && endDate != null && "1".equals(calTaskAccord)) {
            // The accounting period must lie wholly inside the range: the row's start date is on
            // or after startdate and its end date is on or before enddate.
            filter.and(new QFilter("startdate", QCP.large_equals, startDate));
            filter.and(new QFilter("enddate", QCP.less_equals,  endDate));
            return new QFilter[] { filter };
        }
        // 2：支付时间
        if ("2".equals(calTaskAccord)) {
            // Both bounds are inclusive on the single paydate field.
            filter.and(new QFilter("paydate", QCP.large_equals, startDate));
            filter.and(new QFilter("paydate", QCP.less_equals, endDate));
            return new QFilter[] { filter };
        }

        // A null or unrecognised mode value returns only the adapter and status filter.
        return new QFilter[] { filter };
    }

}
