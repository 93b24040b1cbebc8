/*
 * Builds one page of cost allocation bill export data on a worker thread. call installs the
 * caller's request context, then loads either the selected bills by id or one page of all
 * pcs_allotbill bills, newest first. For the loaded bills it gathers the cost setup constant id of
 * every entry and loads those constants together with the cost structure details for all adapters
 * in adapterAndStruMap. It then turns each bill into a list of row maps through
 * CostAllotBillExportHelper and CostCommonHelper. The result holds one list per bill, in load
 * order.
 */
package kd.swc.pcs.business.costthread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.pcs.business.costallotbill.helper.CostAllotBillExportHelper;
import kd.swc.pcs.business.costcommon.CostCommonHelper;

/**
 * 成本分摊单导出线程类
 *
 */
public class CostAllotBillExportThread implements Callable<List<List<Map<String, Object>>>> {

    /**
     * 导出页面索引
     */
    private int pageIndex;
    /**
     * 保存上下文
     */
    private RequestContext requestContext;
    /**
     * 选中的数据ID
     */
    private List<Long> batchList;
    /**
     * 每页导出条数
     */
    private int pageSize;
    /**
     * 适配器ID-成本方案ID
     */
    private Map<Long, Long> adapterAndStruMap;

    /**
     * 构造函数
     * 
     * @param pageIndex
     * @param requestContext
     * @param batchList
     * @param pageSize
     * @param adapterAndStruMap
     */
    public CostAllotBillExportThread(int pageIndex, RequestContext requestContext, List<Long> batchList, int pageSize,
        Map<Long, Long> adapterAndStruMap) {
        this.pageIndex = pageIndex;
        this.requestContext = requestContext;
        this.batchList = batchList;
        this.pageSize = pageSize;
        this.adapterAndStruMap = adapterAndStruMap;
    }

    @Override
    public List<List<Map<String, Object>>> call() {
        // The request context is copied onto this thread first, because the queries below run
        // outside the thread that created the task.
        RequestContext.copyAndSet(requestContext);
        return getExportData(batchList, pageIndex, pageSize, adapterAndStruMap);
    }

    /**
     * 有选中行时按选中行导出，否则分页导出
     * 
     * @param selectRows
     * @param pageIndex
     * @param pageSize
     * @param adapterAndStruMap
     */
    private List<List<Map<String, Object>>> getExportData(List<Long> selectRows, int pageIndex, int pageSize,
        Map<Long, Long> adapterAndStruMap) {
        // Selected ids take precedence: pageIndex and pageSize are then ignored, and all selected
        // bills are loaded at once.
        if (selectRows.size() > 0) {
            QFilter[] selectIdFilter = new QFilter[] {new QFilter("id", QCP.in, selectRows)};
            return queryExportData(selectIdFilter, adapterAndStruMap);
        } else {
            // With no selection there is no filter, so each task reads its own page of all bills.
            return queryExportData(new QFilter[0], pageIndex, pageSize, adapterAndStruMap);
        }
    }

    /**
     * 根据传入过滤器导出明细台账
     * 
     * @param filters
     * @param adapterAndStruMap
     * @return
     */
    private List<List<Map<String, Object>>> queryExportData(QFilter[] filters, Map<Long, Long> adapterAndStruMap) {
        // Page 0 with Integer.MAX_VALUE rows loads every bill matching the filters in one go, and
        // row numbering starts at 0.
        return queryExportData(filters, 0, Integer.MAX_VALUE, adapterAndStruMap);
    }

    /**
     * 根据传入过滤器分页查询导出明细台账
     * 
     * @param filters
     * @param pageIndex
     * @param pageSize
     * @param adapterAndStruMap
     * @return
     */
    private List<List<Map<String, Object>>> queryExportData(QFilter[] filters, int pageIndex, int pageSize,
        Map<Long, Long> adapterAndStruMap) {
        String selectField = this.getSelectField();
        // Newest bills come first, in the same order for every page.
        DynamicObject[] allotBillArr =
            BusinessDataServiceHelper.load("pcs_allotbill", selectField, filters,
                "createtime desc", pageIndex, pageSize);

        // 核算配置值
        List<Long> costSetUpConstIds = getCostSetUpConstIdList(allotBillArr);
        // 成本方案ID
        List<Long> costAdapterStruIds = new ArrayList<>(adapterAndStruMap.values());
        // 获取成本方案表信息
        Map<Long, Map<String, String>> queryCostStruIdMap =
            CostAllotBillExportHelper.queryCostStruMap(costAdapterStruIds);
        // Constant details are loaded once for the whole page, and the map is shared by every bill
        // handled below.
        Map<Long, DynamicObject> constEntryIdMap =
            CostCommonHelper.getConstEntryIdMap(costSetUpConstIds);
        // 当前行索引
        int rowSeq = pageIndex * pageSize;
        // 所有列的map
        List<List<Map<String, Object>>> dataList = new ArrayList<>(10);
        // The starting row number is pageIndex times pageSize, so numbering continues across
        // pages; for example, page 2 with 500 rows per page starts at 1000.
        this.setColumnValue(dataList, allotBillArr, constEntryIdMap, queryCostStruIdMap, adapterAndStruMap, rowSeq);
        return dataList;
    }

    /**
     * Collects the cost setup constant id of every entry of every bill, keeping duplicates, so the
     * constants can be loaded in one batch.
     */
    private List<Long> getCostSetUpConstIdList(DynamicObject[] allotBillArr) {
        List<Long> costSetUpConstIds = new ArrayList<>(10);
        for (DynamicObject allotBillDy : allotBillArr) {
            DynamicObjectCollection allotBillEntryDys = allotBillDy.getDynamicObjectCollection("entryentity");
            // 核算记录分录
            for (DynamicObject allotBillEntryDy : allotBillEntryDys) {
                long defCostSetUpConstId = allotBillEntryDy.getLong("costsetupconst.id");
                costSetUpConstIds.add(defCostSetUpConstId);
            }
        }
        return costSetUpConstIds;
    }

    /**
     * 核算记录查询字段
     */
    private String getSelectField() {
        // These fields must cover what the export helpers read, such as costadapter for the
        // currency precision and cost structure, and the entry fields costsetupconst and
        // costsetupconstval.
        return "billno,costadapter,calcurrency,personcount,creator,createtime,org,description,amountsum,costitem,costsetupconstval,costsetupconst,assuamount,calamount,oricurrency,startdate,enddate,paydate";
    }

    /**
     * 设置导出结果
     * 
     * @param dataList
     * @param allotBillArr
     * @param constEntryIdMap
     * @param queryCostStruIdMap
     * @param adapterAndStruMap
     * @param rowSeq
     */
    private void setColumnValue(List<List<Map<String, Object>>> dataList, DynamicObject[] allotBillArr,
        Map<Long, DynamicObject> constEntryIdMap, Map<Long, Map<String, String>> queryCostStruIdMap,
        Map<Long, Long> adapterAndStruMap, int rowSeq) {
        // 每条核算记录值
        int size = allotBillArr.length;
        for (int i = 0; i < size; i++) {
            DynamicObject costAllotBillDy = allotBillArr[i];
            // 金额精度
            int assuCurPrecision = costAllotBillDy.getInt("costadapter.currency.amtprecision");
            // Amounts are formatted with the precision of the adapter's currency, read through
            // costadapter.currency.amtprecision.
            List<Map<String, Object>> allotBillInfoList =
                CostAllotBillExportHelper.setAllotBillInfo(costAllotBillDy, assuCurPrecision);
            // 查询成本方案表Id获取配置值结果
            Map<String, String> queryCostStruMap =
                getCostStruResultMap(queryCostStruIdMap, adapterAndStruMap, costAllotBillDy);
            // 获取所有核算配置维度信息
            Long costStruId = costAllotBillDy.getLong("costadapter.coststru.id");
            // Dimension definitions are read per bill from the cost structure of that bill's own
            // adapter, then split into a lookup of all dimensions and the constant values whose
            // base data must be loaded from the database.
            DynamicObjectCollection dimensionEntryColl =
                CostCommonHelper.getCostStruDimById(costStruId);
            Map<String, DynamicObject> allDimensionMap =
                CostCommonHelper.getAllDimensionMap(dimensionEntryColl);
            Map<String, List<Long>> constQueryResultMap =
                CostCommonHelper.getConstNeedQueryDbMap(constEntryIdMap, dimensionEntryColl);
            Map<String, HashMap<String, DynamicObject>> baseDataValueMap =
                CostCommonHelper.getBaseDataValueMap(constQueryResultMap);
            // The entry details are written into allotBillInfoList alongside the header info set
            // above, with rowSeq used for row numbering.
            CostAllotBillExportHelper.setAllotBillEntryInfo(constEntryIdMap, allDimensionMap, rowSeq, costAllotBillDy,
                allotBillInfoList, baseDataValueMap, queryCostStruMap);
            // Each bill adds one list of row maps, so dataList has one entry per loaded bill.
            dataList.add(allotBillInfoList);
        }
    }

    /**
     * 查询成本方案表Id获取配置值结果
     * 
     * @param queryCostStruMap
     * @param adapterAndStruMap
     * @param costAllotBillDy
     * @return
     */
    private Map<String, String> getCostStruResultMap(Map<Long, Map<String, String>> queryCostStruMap,
        Map<Long, Long> adapterAndStruMap, DynamicObject costAllotBillDy) {
        // Maps the bill's adapter to its cost structure and returns that structure's configured
        // values; an adapter not in adapterAndStruMap has no structure id to look up.
        long costAdapterId = costAllotBillDy.getLong("costadapter.id");
        Long costStruId = adapterAndStruMap.get(costAdapterId);
        return queryCostStruMap.get(costStruId);
    }

}
