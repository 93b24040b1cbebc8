/*
 * Static helper for cost allocation bills that reads general ledger voucher data with raw SQL on
 * the "fa" route, and reads or writes the financing status of "pcs_allotbill" records.
 * getVoucherIdMap and getVoucherStatus build per-bill lookups from voucher tables. The status
 * codes from getVoucherStatus, including the synthetic "E" for posted vouchers, feed getStatusVal
 * for display labels. getVoucherIdRefAllotIdMap memoizes getVoucherIdMap in the page cache under
 * VOUCHERID_REF_ALLOTID, so clearVoucherIdMap must be called before a different bill selection can
 * be looked up.
 */
package kd.swc.pcs.business.costallotbill.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.fs.util.StringUtils;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;

/**
 * Holds no instance state; every member is static, and the only field is the page-cache key.
 */
public class CostAllotBillHelper {


    /**
     * 页面缓存中凭证ID与分摊单ID映射的键
     */
    private static final String VOUCHERID_REF_ALLOTID = "voucherRefAllotIdRefIdMap";

    /**
     * 获取凭证ID与来源分摊单ID的Map
     *
     * @param allotBillPkIds 分摊单主键ID的列表
     * @return 凭证ID（string）与来源分摊单ID的Map
     */
    public static Map<String, Long> getVoucherIdMap(List<Long> allotBillPkIds) {
        // Empty input returns null rather than an empty map, which also avoids building an IN
        // clause with no values.
        if (CollectionUtils.isEmpty(allotBillPkIds)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT FSOURCEBILLID FSID,FID AS ID FROM T_GL_VOUCHER ");
        sb.append(" WHERE FSOURCEBILLID IN (");
        // IDs are appended as numeric literals, e.g. [101, 102] builds "IN (101,102," before the
        // trailing comma is dropped and the bracket closed.
        for (Long fid : allotBillPkIds) {
            sb.append(fid);
            sb.append(',');
        }
        // 去除末尾的','
        sb.deleteCharAt(sb.length() - 1);
        sb.append(')');
        // The DataSet holds a query resource, so it is closed in the finally block whether
        // iteration succeeds or fails.
        DataSet dataSet = DB.queryDataSet(CostAllotBillHelper.class.getName(), DBRoute.of("fa"), sb.toString(), null);
        Map<String, Long> returnMap = new HashMap<>(16);
        try {
            for (Row row : dataSet) {
                // Keyed by voucher ID as a string with the source bill ID as value, so a bill with
                // several vouchers appears once per voucher.
                returnMap.put(row.getString("id"), row.getLong("FSID"));
            }

        } catch (Exception e) {
            // Any failure while reading rows is rethrown as an SQL-coded KDException that keeps
            // the original cause.
            throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
        } finally {
            dataSet.close();
        }
        return returnMap;
    }

    /**
     * 获取分摊单FID与凭证单据状态的Map
     *
     * @param fidList 分摊单主键ID的列表
     * @return 分摊单FID(string) 与凭证单据状态的Map
     */
    public static Map<String, String> getVoucherStatus(List<Long> fidList) {
        // As in getVoucherIdMap, empty input returns null instead of an empty map.
        if (CollectionUtils.isEmpty(fidList)) {
            return null;
        }

        Map<String, String> returnMap = new HashMap<>(16);
        StringBuilder sb = new StringBuilder();
        // The LEFT JOIN keeps tracker rows with no matching voucher; their status and posted flag
        // come back null.
        sb.append(" SELECT AI.FSOURCEBILLID AS ID,GL.FBILLSTATUS AS VOUNCHERSTATUS,GL.FISPOST ISPOST");
        sb.append(" FROM T_ai_daptracker AI LEFT JOIN T_GL_VOUCHER GL");
        sb.append(" ON AI.FVOUCHERID = GL.FID");
        sb.append(" WHERE AI.FSOURCEBILLID IN (");
        for (Long fid : fidList) {
            sb.append(fid);
            sb.append(',');
        }
        // 去除末尾的','
        sb.deleteCharAt(sb.length() - 1);
        sb.append(')');
        DataSet dataSet = DB.queryDataSet(CostAllotBillHelper.class.getName(), DBRoute.of("fa"), sb.toString(), null);
        try {
            // Keyed by source bill ID, so when a bill has several tracker rows the last row read
            // wins.
            for (Row row : dataSet) {
                String isPost = row.getString("ISPOST");
                // A posted flag of "1" overrides the voucher status with "E", which getStatusVal
                // shows as posted; otherwise the raw status is stored, possibly null, which
                // getStatusVal shows as not generated.
                if ("1".equals(isPost)) {
                    returnMap.put(row.getString("id"), "E");
                } else {
                    returnMap.put(row.getString("id"), row.getString("VOUNCHERSTATUS"));
                }
            }
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
        } finally {
            dataSet.close();
        }
        return returnMap;
    }

    /**
     * 筛选融资状态为A的分摊单主键ID
     *
     * @param selectedPkList 分摊单主键ID的列表
     * @return 融资状态为A的分摊单主键ID列表
     */
    public static List<Long> getUnSubmitFinancePkIds(List<Long> selectedPkList) {

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_allotbill");
        QFilter qFilter = new QFilter("id", QCP.in, selectedPkList);
        // Loads only the financing status field of the bills whose id is in the list.
        DynamicObject[] allotBillObjArr = serviceHelper.query("financingStatus", new QFilter[]{qFilter});

        // Sized to the full result count as an upper bound, since only bills with status "A" are
        // kept.
        List<Long> unSubmitFinancePkIdList = new ArrayList<>(allotBillObjArr.length);

        for (DynamicObject allotBillDy : allotBillObjArr) {
            if ("A".equals(allotBillDy.getString("financingStatus"))) {
                unSubmitFinancePkIdList.add(allotBillDy.getLong("id"));
            }
        }

        return unSubmitFinancePkIdList;
    }


    /**
     * 将融资状态更新为A
     *
     * @param pkIds 主键id
     */
    public static void updateFinancingStatus(List<Long> pkIds) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_allotbill");
        QFilter qFilter = new QFilter("id", QCP.in, pkIds);
        // Sets each matched bill to "A" and writes all of them back in one update call; IDs with
        // no matching bill simply produce no object.
        DynamicObject[] allotBillObjArr = serviceHelper.query("financingStatus", new QFilter[]{qFilter});
        for (DynamicObject obj : allotBillObjArr) {
            obj.set("financingStatus", "A");
        }
        serviceHelper.update(allotBillObjArr);
    }
    /**
     * Single-bill form of the update above, matching by equality and writing back with updateOne.
     */
    public static void updateFinancingStatus(Long pkId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_allotbill");
        QFilter qFilter = new QFilter("id", QCP.equals, pkId);
        DynamicObject  allotBillObj = serviceHelper.queryOne("financingstatus", new QFilter[]{qFilter});
            allotBillObj.set("financingstatus", "A");
        serviceHelper.updateOne(allotBillObj);
    }


    /**
     * 显示分摊单详细列表
     * @param billNoList 分摊编号列表
     * @param view 表单视图
     */
    public static void showAllotDetailList(List<String> billNoList, IFormView view ){
        // An empty list opens nothing; the list itself must be non-null.
        if( ! billNoList.isEmpty() ){
            ListShowParameter showParameter = new ListShowParameter();
            //设置单据标识，与自建普通列表一致
            showParameter.setFormId("bos_list");
            //设置被显示列表，对应设计时的实体
            showParameter.setBillFormId("pcs_allotdetail");
            //设置打开方式
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

            // The custom parameters carry the whole list of bill numbers to the opened
            // "pcs_allotdetail" list.
            showParameter.setCustomParam("allotbillStatus", "allotbill");
            showParameter.setCustomParam("allotBillNo", billNoList);
            view.showForm(showParameter);
        }
    }

    /**
     * 查询此单据生成凭证数量
     *
     * @param fid 分摊单主键ID
     * @return 凭证数量
     */
    public static int queryVoucherCount(Long fid) {
        StringBuilder sb = new StringBuilder();
        // With the LEFT JOIN, the count includes tracker rows for the bill even when no voucher
        // matches.
        sb.append("SELECT COUNT(1) COUNT");
        sb.append(" FROM T_AI_DAPTRACKER AI LEFT JOIN T_GL_VOUCHER GL ");
        sb.append(" ON AI.FVOUCHERID = GL.FID ");
        sb.append(" WHERE AI.FSOURCEBILLID=");
        sb.append(fid);

        DataSet dataSet = DB.queryDataSet(CostAllotBillHelper.class.getName(), DBRoute.of("fa"), sb.toString(), null);
        int count = 0;
        try {
            // COUNT returns a single row, so the loop assigns once; count stays 0 only if no row
            // is read.
            for (Row row : dataSet) {
                count = row.getInteger("count");
            }
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
        } finally {
            dataSet.close();
        }
        return count;
    }

    /**
     * Collects each entity's "id" in array order.
     */
    public static List<Long> getPkIdList(DynamicObject[] dataEntities){
        List<Long> pkIds = new ArrayList<>(dataEntities.length);
        int entitiesLength = dataEntities.length;
        for( int i=0; i< entitiesLength; i++){
            DynamicObject dataEntity = dataEntities[i];
            pkIds.add(dataEntity.getLong("id"));
        }

        return pkIds;
    }

    /**
     * Returns only details whose bill status is "B", loading just the bill and person-organization
     * fields.
     */
    public static DynamicObject[] getCostAllotBillByAllotDetaiIdList(List<Long> allotDetailIdList){
        // 查询分摊单状态为B的分摊明细的分摊单和人员组织
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_allotdetail");
        QFilter qFilter = new QFilter("id", QCP.in, allotDetailIdList);
        QFilter billStatusQFilter = new QFilter("allotbillstatus", QCP.equals, "B");
        return serviceHelper.query("allotbill,personorg",new QFilter[]{qFilter,billStatusQFilter});
    }

    /**
     * Loads one cost adaption record by primary key with only its cost structure and creating
     * organization IDs.
     */
    public static DynamicObject queryAdapterObj(Long costAdapterId){
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("lcs_costadaption");
        return serviceHelper.queryOriginalOne("coststru.id,createorg.id",costAdapterId);
    }

    /**
     * 从页面缓存中清除凭证ID与分摊单ID的映射
     * 
     * @param view 表单视图
     */
    public static void clearVoucherIdMap(IFormView view) {
        SWCPageCache pageCache = new SWCPageCache(view);
        // Removing the key forces the next getVoucherIdRefAllotIdMap call to query the database
        // again.
        pageCache.remove(VOUCHERID_REF_ALLOTID);
    }
    
    /**
     * 获取凭证ID与分摊单ID的映射，优先从页面缓存读取
     * 
     * @param entryPkList 分摊单主键ID的列表
     * @param view 表单视图
     * @return 凭证ID（string）与分摊单ID的Map
     */
    public static Map<String, Long> getVoucherIdRefAllotIdMap(List<Long> entryPkList, IFormView view) {

        SWCPageCache pageCache = new SWCPageCache(view);

        // A cached map is returned whatever entryPkList holds, so a new selection sees the earlier
        // map until clearVoucherIdMap runs.
        Map<String, Long> voucherIdRefAllotIdMap = pageCache.get(VOUCHERID_REF_ALLOTID, Map.class);

        if (voucherIdRefAllotIdMap == null){
            voucherIdRefAllotIdMap = CostAllotBillHelper.getVoucherIdMap(entryPkList);
            pageCache.put(VOUCHERID_REF_ALLOTID, voucherIdRefAllotIdMap);

        }

        return voucherIdRefAllotIdMap ;

    }

    /**
     * 返回状态值描述
     *
     * @param status 单据状态
     * @return 状态值描述
     */
    public static String getStatusVal(String status) {
        // Null or empty input becomes "" because switching on a null String throws
        // NullPointerException; "" then falls to the default label.
        if (StringUtils.isEmpty(status)) {
            status = "";
        }
        String statusVal = "";
        // Codes A to E map to saved, submitted, audited, discarded and posted; any other code is
        // labeled not generated.
        switch (status) {
            case "A":
                statusVal = ResManager.loadKDString("暂存", "CostAllotBillHelper_0", "swc-pcs-business", new Object[0]);
                break;
            case "B":
                statusVal = ResManager.loadKDString("已提交", "CostAllotBillHelper_1", "swc-pcs-business", new Object[0]);
                break;
            case "C":
                statusVal = ResManager.loadKDString("已审核", "CostAllotBillHelper_2", "swc-pcs-business", new Object[0]);
                break;
            case "D":
                statusVal = ResManager.loadKDString("已废弃", "CostAllotBillHelper_3", "swc-pcs-business", new Object[0]);
                break;
            case "E":
                statusVal = ResManager.loadKDString("已过账", "CostAllotBillHelper_4", "swc-pcs-business", new Object[0]);
                break;
            default:
                statusVal = ResManager.loadKDString("未生成", "CostAllotBillHelper_5", "swc-pcs-business", new Object[0]);
                break;
        }
        return statusVal;
    }
}
