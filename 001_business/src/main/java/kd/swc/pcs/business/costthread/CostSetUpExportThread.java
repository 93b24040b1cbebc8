/*
 * Loads one page of cost set-up result records and turns them into export row maps, as a Callable
 * so several pages can be fetched on separate threads. call installs the submitting request
 * context, then getExportData filters either by an explicit id list or by calculation task plus
 * cached filters. queryExportData loads the records, bulk-loads the referenced constant entries,
 * cost structure dimensions and base data, and setColumnValue builds the rows. Row sequence
 * numbers start at pageIndex * pageSize, so rows from different pages number on from each other.
 */
package kd.swc.pcs.business.costthread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.pcs.business.costcfg.CostSetUpExportHelper;
import kd.swc.pcs.business.costcommon.CostCommonHelper;

/**
 * 多线程导出薪酬通用分摊数据业务类
 */
public class CostSetUpExportThread implements Callable<List<Map<String, Object>>> {

    protected final static Log logger = LogFactory.getLog(CostSetUpExportThread.class);

    private int pageIndex;

    private RequestContext requestContext;

    private List<Long> batchList;

    private Long calTaskId;

    private int pageSize;

    private Long costStruId;

    /**
     * Keys are the dynamic column names written into each row; the whole map is handed to
     * CostCommonHelper when a row has a constant entry.
     */
    private Map<String, String> dynamicColumnMap;

    /**
     * Extra conditions ANDed onto the task filter; may be null and are used only when no ids were
     * selected.
     */
    private List<QFilter> costSetUpFiltersFromCache;

    public CostSetUpExportThread(int pageIndex, RequestContext requestContext,List<Long> batchList,
                                 Long calTaskId, int pageSize, Long costStruId, Map<String, String> dynamicColumnMap, List<QFilter> costSetUpFiltersFromCache){
        this.pageIndex = pageIndex;
        this.requestContext = requestContext;
        this.batchList = batchList;
        this.calTaskId = calTaskId;
        this.pageSize = pageSize;
        this.costStruId = costStruId;
        this.dynamicColumnMap = dynamicColumnMap;
        this.costSetUpFiltersFromCache = costSetUpFiltersFromCache;
    }

    @Override
    public List<Map<String, Object>> call() {
        // Runs on a worker thread, so the caller's context is copied in before any service query
        // is made.
        RequestContext.copyAndSet(requestContext);
        return this.getExportData(batchList, calTaskId, pageIndex, pageSize, costStruId);
    }

    private List<Map<String, Object>> getExportData(List<Long> selectRows, Long calTaskId, int pageIndex, int pageSize, Long costStruId) {

        // With selected ids, paging is ignored: every selected record is loaded in one call and
        // rows are numbered from 0.
        if (selectRows.size() > 0) {
            QFilter[] selectIdFilter = new QFilter[]{new QFilter("id", "in", selectRows)};
            return this.queryExportData(selectIdFilter, costStruId);
        } else {
            logger.info("CostSetUpExportThread getExportData begin, pageIndex : " + pageIndex);
            QFilter calTaskIdFilter = new QFilter("caltask.id", "=", calTaskId);
            if (costSetUpFiltersFromCache != null) {
                for (QFilter filterFromCache : costSetUpFiltersFromCache) {
                    // Each cached filter is ANDed onto the task filter, so only records of this
                    // task that also match every cached condition are exported.
                    calTaskIdFilter.and(filterFromCache);
                }
            }
            return this.queryExportData(new QFilter[]{calTaskIdFilter}, pageIndex, pageSize, costStruId);
        }
    }

    private List<Map<String, Object>> queryExportData(QFilter[] filters, Long costStruId) {
        // Page 0 with size Integer.MAX_VALUE loads everything; rowSeq becomes 0 * MAX_VALUE = 0,
        // so no overflow.
        return this.queryExportData(filters, 0, Integer.MAX_VALUE, costStruId);
    }

    private List<Map<String, Object>> queryExportData(QFilter[] filters, int pageIndex, int pageSize, Long costStruId) {
        String selectField = getSelectField();
        List<Map<String, Object>> dataList = new ArrayList<>(10);
        logger.info("CostSetUpExportThread load data begin");
        // A fixed order by salary file then salary item keeps pages disjoint and in the same order
        // when different threads load different page indexes.
        DynamicObject[] coll = BusinessDataServiceHelper.load("pcs_costsetuprst", selectField, filters, "salaryfile.id asc, salaryitem.id asc", pageIndex, pageSize);
        logger.info("CostSetUpExportThread load data end");

        // Constant ids from every entry of the page are gathered first so constants and base data
        // are fetched once per page rather than per row.
        List<Long> defCostSetUpConstIds = new ArrayList<>(10);
        for (DynamicObject dy : coll) {
            DynamicObjectCollection salaryItemEntryDys = dy.getDynamicObjectCollection("entryentity");
            for (DynamicObject salaryItemEntryDy : salaryItemEntryDys) {
                long defCostSetUpConstId = salaryItemEntryDy.getLong("defcostsetupconst.id");
                defCostSetUpConstIds.add(defCostSetUpConstId);
            }
        }
        Map<Long, DynamicObject> constEntryIdMap = CostCommonHelper.getConstEntryIdMap(defCostSetUpConstIds);
        DynamicObjectCollection dimensionEntryColl = CostCommonHelper.getCostStruDimById(costStruId);
        Map<String, DynamicObject> allDimensionMap = CostCommonHelper.getAllDimensionMap(dimensionEntryColl);
        Map<String, List<Long>> constQueryResultMap = CostCommonHelper.getConstNeedQueryDbMap(constEntryIdMap, dimensionEntryColl);
        Map<String, HashMap<String, DynamicObject>> baseDataValueMap = CostCommonHelper.getBaseDataValueMap(constQueryResultMap);
        // Example: pageIndex 2 with pageSize 500 gives a first row number of 1000.
        int rowSeq = pageIndex * pageSize;
        this.setColumnValue(dataList, coll, constEntryIdMap, allDimensionMap, rowSeq, baseDataValueMap);

        logger.info("CostSetUpExportThread getExportData end , pageIndex : " + pageIndex);
        return dataList;
    }

    private String getSelectField() {
        // The entry entity and its constant fields must be selected here, because setColumnValue
        // reads the entries and their defcostsetupconst.id.
        return "caltask,salaryfile,person,costadapter,enable,salaryitem,costitem,entryentity,percentage," +
                "aotucostsetupconst,defcostsetupconst,isrevealdetail,maxmount,aotucostsetupconstval,defcostsetupconstval";
    }


    private void setColumnValue(List<Map<String, Object>> dataList, DynamicObject[] coll, Map<Long, DynamicObject> constEntryIdMap, Map<String, DynamicObject> queryCostStruMap,int rowSeq, Map<String, HashMap<String, DynamicObject>> baseDataValueMap) {
        int size = coll.length;
        for (int i = 0; i < size; i++) {
            DynamicObject costSetUpDy = coll[i];
            DynamicObjectCollection salaryItemEntryDys = costSetUpDy.getDynamicObjectCollection("entryentity");
            // A record with no entries still yields one row with its fixed columns and all dynamic
            // columns set to empty strings.
            if (salaryItemEntryDys.isEmpty()) {
                Map<String, Object> valueMap = CostSetUpExportHelper.setFixColumnValue(rowSeq, null, costSetUpDy);
                setDynamicColumnValue(valueMap);
                rowSeq++;
                dataList.add(valueMap);
            } else {
                // Otherwise each entry becomes its own row, so one record can produce several
                // consecutive row numbers.
                for (DynamicObject salaryItemEntryDy : salaryItemEntryDys) {
                    Map<String, Object> valueMap = CostSetUpExportHelper.setFixColumnValue(rowSeq, salaryItemEntryDy, costSetUpDy);
                    setDynamicColumnValueByEntryInfo(constEntryIdMap, queryCostStruMap, valueMap, salaryItemEntryDy, baseDataValueMap);
                    dataList.add(valueMap);
                    rowSeq++;
                }
            }
        }
    }


    private void setDynamicColumnValueByEntryInfo(Map<Long, DynamicObject> constEntryIdMap, Map<String, DynamicObject> queryCostStruMap, Map<String, Object> valueMap, DynamicObject salaryItemEntryDy, Map<String, HashMap<String, DynamicObject>> baseDataValueMap) {
        long defCostSetUpConstId = salaryItemEntryDy.getLong("defcostsetupconst.id");
        DynamicObject constResult = constEntryIdMap.get(defCostSetUpConstId);
        // When the entry's constant was not found, the row keeps only its fixed columns; its
        // dynamic keys are left absent rather than set to empty.
        if (constResult == null) {
            return;
        }
        // A fresh iterator is needed per row because the helper consumes it.
        Iterator<Map.Entry<String, String>> iterator = dynamicColumnMap.entrySet().iterator();
        CostCommonHelper.setDynamicColumnValue(valueMap, constResult, queryCostStruMap, iterator, baseDataValueMap);
    }


    /**
     * Puts an empty string under every dynamic column key, so a record without entries has the
     * same dynamic keys as other rows.
     */
    private void setDynamicColumnValue(Map<String, Object> valueMap) {
        Iterator<Map.Entry<String, String>> iterator = dynamicColumnMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String key = next.getKey();
            valueMap.put(key, "");
        }
    }


}
