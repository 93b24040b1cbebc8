/*
 * Groups cost allocation detail records into allocation bills and saves both. buildAllotBill
 * counts the matching details and reads the cost adapter's structure and creating org. It then
 * uses one shared bill, or one bill per distinct combination of split-dimension segment values,
 * and passes the details page by page to doBuildAllotBill. Entry amounts are summed under a key of
 * cost item, segment hash and the three dates. doSave turns each merged group into a bill entry,
 * totals the bill's amountsum, sorts entries by cost item, and saves bills and then details in a
 * new transaction. The merged groups carry over between pages; each save rebuilds the bills from them.
 */
package kd.swc.pcs.business.costallot.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.CodeRuleServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCNumberGenerater;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costallot.CostBuildAllotBillHelper;
import kd.swc.pcs.business.costallotbill.helper.CostAllotBillHelper;
import kd.swc.pcs.common.constants.CostAllotConstants;

/**
 *组装分摊单服务类
 *
 */
public class CostBuildAllotBillService {
    private static final Log LOGGER = LogFactory.getLog(CostBuildAllotBillService.class);
    /**
     * Split key from getSplitKey to the bill created for that combination of segment values;
     * filled only when splitting.
     */
    private Map<String, DynamicObject> dimensionsRefAllotBillMap = new HashMap<>(16);
    /**
     * Merge key to the accumulated entry data: allotBillObj, costItemId, costSetupConstId,
     * costSetupConstVal, the summed assuAmount and the three dates.
     */
    private Map<String, Map<String, Object>> mergeAllotDetailDataMap = new HashMap<>(16);
    /**
     * Bill number to the bill object that doSave saves; a bill enters this map the first time a
     * merged group pointing at it is processed.
     */
    private Map<String, DynamicObject> billNoRefCostBillObjMap = new HashMap<>(16);
    /**
     * Single bill used for every detail when no split dimensions are found; it is set only in that
     * case.
     */
    private DynamicObject notSplitCostAllotBillObj;
    /**
     * Creating org of the cost adapter; createCostAllotBillObj reads it, so buildAllotBill assigns
     * it before any bill is created.
     */
    private Long orgId;

    public CostBuildAllotBillService() {
    }

    /**
     *
     * @param filterMap
     * @return key : totalCount 分摊明细数量 key: errorMsg 错误信息（如果有的话）
     */
    public Map<String, Object> buildAllotBill(Map<String, Object> filterMap) {
        Map<String, Object> resultMap = new HashMap<>(16);
        int costAllotDetailSize = CostBuildAllotBillHelper.getCostAllotDetailSize(filterMap);
        LOGGER.info("create allotbill start ,total size:" + costAllotDetailSize);
        long startTime = System.currentTimeMillis();
        resultMap.put("totalCount", costAllotDetailSize);
        // With zero matching details the method returns early with totalCount and errorMsg only,
        // and no adapter lookup or bill creation happens.
        if(costAllotDetailSize < 1){
            String message = ResManager.loadKDString("当前条件下没有可生成分配单的分摊明细，请修改条件后重试。", "CostBuildAllotBillService_0", "swc-pcs-business", new Object[0]);
            resultMap.put("errorMsg", message);
            return resultMap;
        }
        // The casts require filterMap to hold Long values under these keys.
        Long costAdaptionId = (Long) filterMap.get("costadaptionid");
        Long splitBillRuleId = (Long) filterMap.get("splitbillruleid");
        boolean isSplit = true;
        List<Long> splitDimensionIdList = new ArrayList<>(10);
        // Without a positive rule id the list stays empty, so the branch below turns splitting
        // off.
        if ((splitBillRuleId != null) && (splitBillRuleId > 0)) {
            splitDimensionIdList = CostBuildAllotBillHelper.getSplitDimensionIds(splitBillRuleId);
        }
        DynamicObject costAdapterObj = CostAllotBillHelper.queryAdapterObj(costAdaptionId);
        Long costStruId = costAdapterObj.getLong("coststru.id");
        orgId = costAdapterObj.getLong("createorg.id");
        if (splitDimensionIdList.isEmpty()) {
            isSplit = false;
            //如果未指定拆分分配单的维度，那么全部数据生成单个分配单
            notSplitCostAllotBillObj = createCostAllotBillObj(costAdaptionId);
        }

        Map<Long, String> dimensionIdRefStoragesetMap = CostBuildAllotBillHelper.queryDimensionIdRefStoragesetMap(costStruId);
        // The page count is size/1000+1; for example, 2500 details give 3 iterations (i = 0, 1,
        // 2), and 2000 also give 3.
        int pageSize = costAllotDetailSize / CostAllotConstants.PAGE_SIZE + 1;
        for (int i = 0; i < pageSize; i++) {
            // Without an id list the filter keeps status A only, so earlier pages (billed by then) drop out
            // and the next rows are always on the first page.
            DynamicObject[] costAllotDetailArr = CostBuildAllotBillHelper.getCostAllotDetailArr(filterMap,
                filterMap.get("allotDetailIdList") == null ? 0 : i);
            doBuildAllotBill(costAllotDetailArr, dimensionIdRefStoragesetMap, splitDimensionIdList, costAdaptionId, isSplit);
        }
        long endTime = System.currentTimeMillis();
        LOGGER.info("create allotbill end,total time : " + (endTime - startTime) + "ms");
        return resultMap;
    }

    /**
     * For one page, picks the bill for each detail, folds its entries into the merged groups,
     * marks the detail with the bill number, and then saves.
     */
    public void doBuildAllotBill(DynamicObject[] costAllotDetailArr, Map<Long, String> dimensionIdRefStoragesetMap, List<Long> splitDimensionIdList, Long costAdaptionId, boolean isSplit) {
        for (DynamicObject costAllot : costAllotDetailArr) {
            DynamicObject costAllotBillObj;
            if (isSplit) {
                // For example, two split dimensions with segment values A and B give the key
                // "A_B_"; details with the same values share one bill.
                String splitKey = getSplitKey(costAllot, dimensionIdRefStoragesetMap, splitDimensionIdList);
                costAllotBillObj = dimensionsRefAllotBillMap.get(splitKey);
                if (costAllotBillObj == null) {
                    costAllotBillObj = createCostAllotBillObj(costAdaptionId);
                    dimensionsRefAllotBillMap.put(splitKey, costAllotBillObj);
                }
            } else {
                costAllotBillObj = notSplitCostAllotBillObj;
            }
            String billNo = costAllotBillObj.getString("billno");
            String costSetupConstId = costAllot.getString("costsetupconst.id");
            String segmentValMd5 = costAllot.getString("costsetupconst.segmentvalmd5");
            String costSetupConstVal = costAllot.getString("costsetupconstval");
            Date startDate = costAllot.getDate("startdate");
            Date endDate = costAllot.getDate("enddate");
            Date payDate = costAllot.getDate("paydate");
            String startDateStr, endDateStr, payDateStr;
            // If formatting any date fails, all three strings become empty, so the merge key uses
            // blanks for the dates while the raw dates are still stored.
            try {
                startDateStr = SWCDateTimeUtils.format(startDate, "yyyy-MM-dd");
                endDateStr = SWCDateTimeUtils.format(endDate, "yyyy-MM-dd");
                payDateStr = SWCDateTimeUtils.format(payDate, "yyyy-MM-dd");
            } catch (Exception e) {
                LOGGER.info("data convert to String error" + e.getMessage());
                startDateStr = "";
                endDateStr = "";
                payDateStr = "";
            }

            DynamicObjectCollection costAllotDetailEntryColl = costAllot.getDynamicObjectCollection("pcs_allotdetailentry");
            for (DynamicObject costAllotDetailEntry : costAllotDetailEntryColl) {
                String costItemId = costAllotDetailEntry.getString("costitem.id");
                BigDecimal assuAmount = costAllotDetailEntry.getBigDecimal("assuamount");
                // Entries with the same cost item, segment hash and formatted dates merge into one
                // bill entry whatever detail they came from; the bill is not part of the key.
                String mergeKey = String.join("_", costItemId, segmentValMd5, startDateStr, endDateStr, payDateStr);
                Map<String, Object> mergedAllotDetaiInfoMap = mergeAllotDetailDataMap.get(mergeKey);
                if (mergedAllotDetaiInfoMap == null) {
                    mergedAllotDetaiInfoMap = new HashMap<>(16);
                    mergeAllotDetailDataMap.put(mergeKey, mergedAllotDetaiInfoMap);
                    // The total is seeded with zero so that the add below always has a left
                    // operand.
                    mergedAllotDetaiInfoMap.put("assuAmount", BigDecimal.ZERO);
                }
                // These puts run on every merge, so the group keeps the bill, constant id and
                // value, and dates from the last entry folded in.
                mergedAllotDetaiInfoMap.put("allotBillObj", costAllotBillObj);
                mergedAllotDetaiInfoMap.put("costItemId", Long.valueOf(costItemId));
                // A null constant id is stored as 0L.
                mergedAllotDetaiInfoMap.put("costSetupConstId", Long.valueOf((costSetupConstId == null) ? "0" : costSetupConstId));
                mergedAllotDetaiInfoMap.put("costSetupConstVal", costSetupConstVal);
                // Adds this entry's amount to the running total; for example, 100 then 50 gives
                // 150.
                mergedAllotDetaiInfoMap.put("assuAmount", assuAmount.add((BigDecimal) mergedAllotDetaiInfoMap.get("assuAmount")));
                mergedAllotDetaiInfoMap.put("startDate", startDate);
                mergedAllotDetaiInfoMap.put("endDate", endDate);
                mergedAllotDetaiInfoMap.put("payDate", payDate);
            }
            // Marks the detail with status B and the bill number; setAllotBillId later uses this
            // number to look up the saved bill id.
            costAllot.set("allotbillstatus", "B");
            costAllot.set("allotbillno", costAllotBillObj.getString("billno"));
        }
        doSave(costAllotDetailArr);

    }

    /**
     * Builds one entry per merged group and attaches it to that group's bill. The first group seen
     * for a bill number sets amountsum, and later groups for the same number add to it.
     */
    private void doSave(DynamicObject[] costAllotDetailArr) {
        // The groups hold every page so far: the bills are rebuilt from them, not added to.
        billNoRefCostBillObjMap.values().forEach(bill -> bill.getDynamicObjectCollection("entryentity").clear());
        billNoRefCostBillObjMap.clear();
        for (Map.Entry<String, Map<String, Object>> mergeAllotDetailDataEntry : mergeAllotDetailDataMap.entrySet()) {
            Map<String, Object> mergedAllotDetaiInfoMap = mergeAllotDetailDataEntry.getValue();
            DynamicObject allotBillObj = (DynamicObject) mergedAllotDetaiInfoMap.get("allotBillObj");
            String billNo = allotBillObj.getString("billno");
            DynamicObject costAllotBillEntryObj = generateCostAllotBillEntryObj(mergedAllotDetaiInfoMap);
            DynamicObject repeatAllotBillObj = billNoRefCostBillObjMap.get(billNo);
            if (repeatAllotBillObj == null) {
                billNoRefCostBillObjMap.put(billNo, allotBillObj);
                // For example, groups of 150 and 30 on the same bill: the first sets 150 and the
                // second adds to give 180.
                allotBillObj.set("amountsum", mergedAllotDetaiInfoMap.get("assuAmount"));
                allotBillObj.getDynamicObjectCollection("entryentity").add(costAllotBillEntryObj);
            } else {
                BigDecimal amountSum = repeatAllotBillObj.getBigDecimal("amountsum");
                repeatAllotBillObj.set("amountsum", amountSum.add((BigDecimal) mergedAllotDetaiInfoMap.get("assuAmount")));
                repeatAllotBillObj.getDynamicObjectCollection("entryentity").add(costAllotBillEntryObj);
            }
        }
        Collection<DynamicObject> costAllotBillColl = billNoRefCostBillObjMap.values();
        // Entries are sorted in place before saving, so they are stored in ascending cost item id
        // order.
        sortAllotBillColl(costAllotBillColl);
        SWCDataServiceHelper allotBillService = new SWCDataServiceHelper("pcs_allotbill");
        // requiresNew makes bills and details commit or roll back together, apart from any
        // transaction of the caller.
        TXHandle txHandle = TX.requiresNew();
        try {
            Object[] allotbillObjArr = allotBillService.save(costAllotBillColl.toArray(new DynamicObject[0]));
            // The same helper is reused for details after switching the entity name; bills must be
            // saved first because details take the ids from the returned bills.
            allotBillService.setEntityName("pcs_allotdetail");
            setAllotBillId(costAllotDetailArr, allotbillObjArr);
            allotBillService.save(costAllotDetailArr);
        } catch (Exception e) {
            LOGGER.error("create allotbill error:" + e.getMessage());
            txHandle.markRollback();
            throw e;
        } finally {
            txHandle.close();
        }
    }

    private void sortAllotBillColl(Collection<DynamicObject> costAllotBillColl) {
        for (DynamicObject costAllotBill : costAllotBillColl) {
            DynamicObjectCollection allotBillEntry = costAllotBill.getDynamicObjectCollection("entryentity");
            sortItemName(allotBillEntry);
        }
    }

    /**
     * Sorts ascending by costitem id; Long.compare avoids the overflow that subtracting ids could
     * cause.
     */
    private void sortItemName(DynamicObjectCollection allotBillEntry) {
        Collections.sort(allotBillEntry, new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                return Long.compare(o1.getLong("costitem"), o2.getLong("costitem"));
            }
        });
    }

    /**
     * Maps each saved bill's number to its id and writes the id into each detail's allotbill
     * field. Results that are not DynamicObject are skipped, and a detail whose number is not
     * found gets null.
     */
    private void setAllotBillId(DynamicObject[] costAllotDetailArr, Object[] allotbillObjArr) {
        Map<String, Long> billNoRefbillIdMap = new HashMap<>(allotbillObjArr.length);
        for (Object obj : allotbillObjArr) {
            if (obj instanceof DynamicObject) {
                DynamicObject allotbillObj = (DynamicObject) obj;
                String billNo = allotbillObj.getString("billno");
                Long billId = allotbillObj.getLong("id");
                billNoRefbillIdMap.put(billNo, billId);
            }
        }
        for (DynamicObject costAllotDetail : costAllotDetailArr) {
            String allotbillNo = costAllotDetail.getString("allotbillno");
            Long allotBillId = billNoRefbillIdMap.get(allotbillNo);
            costAllotDetail.set("allotbill", allotBillId);
        }
    }

    /**
     * Copies the merged values into a new, empty entryentity row of the bill.
     */
    private DynamicObject generateCostAllotBillEntryObj(Map<String, Object> mergedAllotDetaiInfoMap) {
        SWCDataServiceHelper allotBillService = new SWCDataServiceHelper("pcs_allotbill");
        DynamicObject costAllotBillEntryObj = allotBillService.generateEmptyEntryDynamicObject("entryentity");
        costAllotBillEntryObj.set("costitem", mergedAllotDetaiInfoMap.get("costItemId"));
        costAllotBillEntryObj.set("costsetupconst", mergedAllotDetaiInfoMap.get("costSetupConstId"));
        costAllotBillEntryObj.set("costSetupConstVal", mergedAllotDetaiInfoMap.get("costSetupConstVal"));
        costAllotBillEntryObj.set("assuamount", mergedAllotDetaiInfoMap.get("assuAmount"));
        costAllotBillEntryObj.set("startdate", mergedAllotDetaiInfoMap.get("startDate"));
        costAllotBillEntryObj.set("enddate", mergedAllotDetaiInfoMap.get("endDate"));
        costAllotBillEntryObj.set("paydate", mergedAllotDetaiInfoMap.get("payDate"));
        return costAllotBillEntryObj;
    }

    /**
     * Creates a new bill with status A, finance statuses F and A, the current user as creator and
     * org from orgId. The barcode comes from the number generator with prefix FTFP. The bill
     * number is taken from the pcs_allotbill code rule after the fields are set, since the rule
     * receives the object.
     */
    public DynamicObject createCostAllotBillObj(Long costAdaptionId) {
        SWCDataServiceHelper allotBillService = new SWCDataServiceHelper("pcs_allotbill");
        DynamicObject allotBillDyobj = allotBillService.generateEmptyDynamicObject();
        allotBillDyobj.set("createtime", new Date());
        allotBillDyobj.set("creator", RequestContext.get().getCurrUserId());
        allotBillDyobj.set("billstatus", "A");
        allotBillDyobj.set("finaccountstatus", "F");
        allotBillDyobj.set("financingstatus", "A");
        allotBillDyobj.set("costadapter", costAdaptionId);
        allotBillDyobj.set("org", orgId);
        allotBillDyobj.set("barcode", SWCNumberGenerater.getInstance().generaterNextNumber(new Date(), "FTFP"));
        String billNo = CodeRuleServiceHelper.getNumber("pcs_allotbill", allotBillDyobj, null);
        allotBillDyobj.set("billno", billNo);
        return allotBillDyobj;
    }

    /**
     * Concatenates the segment values of the split dimensions in list order, each followed by '_'.
     * Dimensions without a storage set number are skipped, so if none resolve, the key is empty
     * and all details share one bill.
     */
    public String getSplitKey(DynamicObject costAllot, Map<Long, String> dimensionIdRefStoragesetMap, List<Long> splitDimensionIdList) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Long splitDimensionId : splitDimensionIdList) {
            String storagesetNumber = dimensionIdRefStoragesetMap.get(splitDimensionId);
            if (SWCStringUtils.isNotEmpty(storagesetNumber)) {
                // The storage set number selects the segment field; for example, number 3 reads
                // costsetupconst.segment3.
                String dimensionVal = costAllot.getString("costsetupconst.segment" + storagesetNumber);
                stringBuilder.append(dimensionVal).append('_');
            }
        }
        return stringBuilder.toString();
    }

}
