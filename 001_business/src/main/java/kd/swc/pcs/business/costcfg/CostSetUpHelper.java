/*
 * Static helpers for cost setup results, covering queries, saving, grid building and opening the
 * payroll list. Several methods read cost setup results, setup constants, segment stores, salary
 * files, cost configurations and payroll tasks, mostly through SWCDataServiceHelper.
 * saveCostUpCustomizeInfo takes the rows returned by a customization dialog and passes them to
 * packageResultData. packageResultData reuses or creates setup constants (setUpConstDyInfo),
 * rebuilds the result's entries and builds history records, and all of it is saved in one
 * transaction. The current entries must be copied into history before they are cleared and
 * rebuilt. addNewFixColumn, createEntryFieldByType and createPropByType build matching grid
 * columns and text properties keyed by the same column ids, and getCalTableListForm turns
 * getTaskInfo's map into parameters for opening the payroll calculation list.
 */
package kd.swc.pcs.business.costcfg;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.constants.SWCCostConstants;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costcommon.CostCommonHelper;

public class CostSetUpHelper {

    /**
     * Resource project name passed to every ResManager.loadKDString call below, so the localized
     * column labels and tips are looked up under it.
     */
    private static final String SWC_PCS_BUSINESS = "swc-pcs-business";

    private static final Log logger = LogFactory.getLog(CostSetUpHelper.class);

    /**
     * Splits a stored segment value in getNameVal; the +2 offset there matches this two-character
     * length, so only the text after the first occurrence is kept.
     */
    private static final String SEPARATOR = "||";

    /**
     * 查询给定成本结构下的成本配置常量数据，用于后续向薪酬结果进行设置
     *
     * @param costStruId
     *            成本结构标识
     * @return 返回Map结构，key为成本配置常量MD5值，value为成本配置常量id
     */
    private static Map<String, Long> queryCostSetupConstMap(Long costStruId) {
        // Builds the lookup that packageResultData uses to reuse existing constants of one cost
        // structure instead of creating duplicates; only id, structure and the segment-value MD5
        // are read.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_costsetupconst");

        QFilter costStruFilter = new QFilter("coststru", "=", costStruId);

        DynamicObject[] costSetUpConstArr = serviceHelper.queryOriginalArray("id,coststru,segmentvalmd5",
            new QFilter[] {costStruFilter});
        // Keyed by MD5 of the combined segment value. When several stored constants share an MD5,
        // the first one returned by the query wins and later ids are ignored.
        Map<String, Long> setUpConstInfoMap = new HashMap<>(costSetUpConstArr.length);
        for (DynamicObject setUpConstObj : costSetUpConstArr) {
            String segmentValMd5 = setUpConstObj.getString("segmentvalmd5");
            Long setUpConstObjId = setUpConstInfoMap.get(segmentValMd5);
            // 同一MD5值保留首个出现的常量id
            if (setUpConstObjId == null) {
                setUpConstInfoMap.put(segmentValMd5, setUpConstObj.getLong("id"));
            }
        }

        return setUpConstInfoMap;
    }

    /**
     * Returns the salary file ids (not numbers) of all setup results under a calculation task;
     * with isDefined only results flagged as user-defined (isdefined = 1) are included.
     */
    public static List<Long> getExistSalaryFileNumber(long calTaskId, boolean isDefined) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_costsetuprst");
        QFilter taskQFilter = new QFilter("caltask.id", "=", calTaskId);
        if (isDefined) {
            taskQFilter.and(new QFilter("isdefined", "=", "1"));
        }
        // One element per result row, so a salary file with several setup results appears several
        // times in the list; no deduplication is done.
        DynamicObject[] queryResult = helper.query("salaryfile.id", new QFilter[] {taskQFilter});
        List<Long> salaryFileList = new ArrayList<>(queryResult.length);
        for (DynamicObject dynamicObject : queryResult) {
            long salaryFileId = dynamicObject.getLong("salaryfile.id");
            salaryFileList.add(salaryFileId);
        }
        return salaryFileList;
    }

    /**
     * 根据成本设置结果分录id查询分录的成本设置常量id
     *
     * @param entryPkId
     *            分录id
     * @param costSetUpId
     *            成本设置结果id
     * @return 成本设置常量id，不存在时返回null
     */
    public static Long getEntryInfoByEntryPkId(Long entryPkId, Long costSetUpId) {

        // 查询成本设置结果分录成本配置常量id
        String sql =
            "SELECT FDEFCOSTSETUPCONSTID CONSTID FROM T_PCS_COSTSETUPRSTENT WHERE FENTRYID=? and FID=?";

        // Plain SQL on the "swc" route; the parameters bind in order, entry id first, then the
        // result header id. Only the first row's CONSTID is read.
        DataSet dataSet = DB.queryDataSet("kd.swc.pcs.business.costcfg.CostSetUpHelper", DBRoute.of("swc"), sql,
            new Object[] {entryPkId, costSetUpId});
        // The finally block closes the DataSet on every path, including the early null return; any
        // failure while reading is rethrown as a KDException with the SQL error code and the
        // original message.
        try {
            Iterator<Row> dataSetIterator = dataSet.iterator();
            // 查询结果为空，不存在该条数据
            if (!dataSetIterator.hasNext()) {
                return null;
            }
            Row row = dataSetIterator.next();
            return row.getLong("CONSTID");
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.sQL,
                new Object[] {String.format("Error:%s", e.getMessage())});
        } finally {
            dataSet.close();
        }
    }

    /**
     * 根据成本设置常量id查询成本设置常量数据
     *
     * @param constId
     *            成本设置常量id
     * @return
     */
    public static DynamicObject querySetUpConstObjById(Long constId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_costsetupconst");
        // Loads by primary key the structure plus all thirty segment fields of one constant, so
        // callers can read any segment without a second query.
        return serviceHelper.queryOne(
            "coststru,segment1,segment2,segment3,segment4,segment5,segment6,segment7,segment8,segment9,segment10,"
                + "segment11,segment12,segment13,segment14,segment15,segment16,segment17,segment18,segment19,"
                + "segment20,segment21,segment22,segment23,segment24,segment25,segment26,segment27,segment28,"
                + "segment29,segment30",
            constId);
    }

    /**
     * 根据成本设置常量idList查询成本设置常量数据
     *
     * @param constIdList
     *            成本设置常量id集合
     * @return
     */
    public static Map<String, DynamicObject> querySetUpConstObjByIdList(List<Long> constIdList) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_costsetupconst");
        // Keyed by the id as a string, so callers holding a Long must look up with
        // String.valueOf(id); ids that match no record simply have no entry.
        DynamicObject[] costConstObjArr = serviceHelper.queryOriginalArray(
            "id,segment1,segment2,segment3,segment4,segment5,segment6,segment7,segment8,segment9,segment10,"
                + "segment11,segment12,segment13,segment14,segment15,segment16,segment17,segment18,segment19,"
                + "segment20,segment21,segment22,segment23,segment24,segment25,segment26,segment27,segment28,"
                + "segment29,segment30",
            new QFilter[] {new QFilter("id", "in", constIdList)});
        Map<String, DynamicObject> constObjMap = new HashMap<>(costConstObjArr.length);
        for (DynamicObject costConstObj : costConstObjArr) {
            constObjMap.put(costConstObj.getString("id"), costConstObj);
        }
        return constObjMap;
    }

    /**
     * 根据成本设置idList查询成本设置段数据
     *
     * @param constIdList
     *            成本段存储id集合
     * @return
     */
    public static Map<String, DynamicObject> querySegmentObjByIdList(List<Long> constIdList) {
        // The ids here are segment-store record ids even though the parameter is named
        // constIdList; the result is again keyed by the id string.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_costsegstore");
        String properties = "coststru,segment1,segment2,segment3,segment4,segment5,segment6,segment7,segment8,segment9,segment10,"
            + "segment11,segment12,segment13,segment14,segment15,segment16,segment17,segment18,segment19,"
            + "segment20,segment21,segment22,segment23,segment24,segment25,segment26,segment27,segment28,"
            + "segment29,segment30";
        DynamicObject[] costSegStoreArr =
            serviceHelper.query(properties, new QFilter[] {new QFilter("id", "in", constIdList)});
        Map<String, DynamicObject> constObjMap = new HashMap<>(costSegStoreArr.length);
        for (DynamicObject costSegStore : costSegStoreArr) {
            constObjMap.put(costSegStore.getString("id"), costSegStore);
        }
        return constObjMap;
    }

    /**
     * 保存成本设置结果
     *
     * @param event
     *            事件
     * @param view
     *            视图
     */
    public static void saveCostUpCustomizeInfo(ClosedCallBackEvent event, IFormView view) {
        // The dialog return data carries three keys: the list of row maps
        // (costsetupcustomizevalue), the result id (costsetupid) and the chosen cost item
        // (costitemid). The result id goes through String.valueOf before Long.parseLong, so it may
        // arrive as a number or as a string.
        @SuppressWarnings("unchecked")
        Map<String, Object> returnDataMap = (Map<String, Object>)event.getReturnData();

        List<Map<String, Object>> resultList =
            (List<Map<String, Object>>)returnDataMap.get("costsetupcustomizevalue");
        Object costSetUpIdObj = returnDataMap.get("costsetupid");
        Object costItemIdObj = returnDataMap.get("costitemid");

        SWCDataServiceHelper setUpRstHelper = new SWCDataServiceHelper("pcs_costsetuprst");
        QFilter filter = new QFilter("id", "=", Long.parseLong(String.valueOf(costSetUpIdObj)));
        // Loads the header together with its entries and every entry field, because the entries
        // are copied to history and then rebuilt from scratch.
        DynamicObject setUpRstQueryResult = setUpRstHelper.queryOne(
            "id,vid,name,number,enable,simplename,description,createtime,caltask,salaryfile,costadapter,country,isdefined,salaryitem,costitem,costadapter,entryentity.seq,entryentity,percentage,aotucostsetupconst,aotucostsetupconstval,defcostsetupconst,defcostsetupconstval,isrevealdetail,maxmount,calcurrency",
            new QFilter[] {filter});

        // 成本设置结果分录
        DynamicObjectCollection setUpRstEntryDys = setUpRstQueryResult.getDynamicObjectCollection("entryentity");

        // 成本设置结果历史
        SWCDataServiceHelper setUpRstHisHelper = new SWCDataServiceHelper("pcs_costsetuprsthis");
        // 首条历史记录
        DynamicObject setUpRstHisDy = setUpRstHisHelper.generateEmptyDynamicObject();
        // 成本结果分录
        DynamicObjectCollection setUpRstHisEntryDys = setUpRstHisDy.getDynamicObjectCollection("entryentity");
        // Collects the history headers to save. On the first save it holds a snapshot of the state
        // before the change plus the header for the new state; on later saves it holds only the
        // new one.
        DynamicObjectCollection setUpRstHisDys = new DynamicObjectCollection();
        // 成本配置常量
        SWCDataServiceHelper setUpConstHelper = new SWCDataServiceHelper("pcs_costsetupconst");

        // 查询成本设置结果历史，不存在时先记录当前结果作为首条历史
        long id = setUpRstQueryResult.getLong("id");
        QFilter vidFilter = new QFilter("costsetuprst", "=", id);
        DynamicObject[] queryResult = setUpRstHisHelper.query(new QFilter[] {vidFilter});

        // No history yet means this is the first customization, so the untouched current entries
        // are recorded first with the result's original createtime; this has to happen before the
        // clear below, which would otherwise leave nothing to copy.
        if (queryResult.length == 0) {
            setUpResultHisMasterInfo(setUpRstQueryResult, setUpRstHisDy, true);
            setUpResultHisEntryInfo(setUpRstEntryDys, setUpRstHisEntryDys);
            setUpRstHisDys.add(setUpRstHisDy);
        }
        // 清空成本设置结果分录，重新插入
        setUpRstEntryDys.clear();

        // Modifies the loaded header (isdefined, costitem, enable), refills the cleared entry
        // collection, appends the new history header to setUpRstHisDys and returns only the
        // constants that still need inserting.
        DynamicObjectCollection saveSetUpConstDys = packageResultData(resultList, setUpRstQueryResult, setUpRstEntryDys,
            setUpRstHisDys, costItemIdObj);

        // 保存成本设置
        TXHandle txHandle = TX.required();
        try {
            setUpRstHelper.saveOne(setUpRstQueryResult);
            setUpRstHisHelper.save(setUpRstHisDys);
            // Constants are saved only when packageResultData created some, that is when at least
            // one row's segment-value MD5 was not already stored.
            if (!saveSetUpConstDys.isEmpty()) {
                setUpConstHelper.save(saveSetUpConstDys);
            }
            view.invokeOperation("refresh");
        } catch (Exception e) {
            txHandle.markRollback();
            logger.error("CostSetUpList pcs_costcustomizescheme closedCallBack saveCostUpCustomizeInfo error!", e);
            throw new KDException(e, BosErrorCode.sQL, new Object[] {String.format("Error:%s", e.getMessage())});
        } finally {
            txHandle.close();
        }
    }

    /**
     * Copies each current entry into a new history entry, renumbering seq from 1 in collection
     * order rather than keeping the original seq; calcurrency is not copied.
     */
    private static void setUpResultHisEntryInfo(DynamicObjectCollection setUpRstEntryDys,
        DynamicObjectCollection setUpRstHisEntryDys) {
        SWCDataServiceHelper setUpRstHisHelper = new SWCDataServiceHelper("pcs_costsetuprsthis");
        int i = 1;
        for (DynamicObject setUpRstEntryDy : setUpRstEntryDys) {
            DynamicObject setUpRstHisEntryDy = setUpRstHisHelper.generateEmptyEntryDynamicObject("entryentity");
            setUpRstHisEntryDy.set("seq", i++);
            setUpRstHisEntryDy.set("isrevealdetail", setUpRstEntryDy.get("isrevealdetail"));
            setUpRstHisEntryDy.set("percentage", setUpRstEntryDy.get("percentage"));
            setUpRstHisEntryDy.set("maxmount", setUpRstEntryDy.get("maxmount"));
            setUpRstHisEntryDy.set("aotucostsetupconst", setUpRstEntryDy.get("aotucostsetupconst"));
            setUpRstHisEntryDy.set("aotucostsetupconstval", setUpRstEntryDy.get("aotucostsetupconstval"));
            setUpRstHisEntryDy.set("defcostsetupconst", setUpRstEntryDy.get("defcostsetupconst"));
            setUpRstHisEntryDy.set("defcostsetupconstval", setUpRstEntryDy.get("defcostsetupconstval"));
            setUpRstHisEntryDys.add(setUpRstHisEntryDy);
        }
    }

    /**
     * Fills a history header from the result: its id, salary item and cost item ids, task, salary
     * file, adapter and country, with the current user as creator and modifier. With isFirstSave
     * both timestamps reuse the result's createtime so the snapshot dates from the original state;
     * otherwise both are the current time.
     */
    private static void setUpResultHisMasterInfo(DynamicObject setUpRstQueryResult, DynamicObject setUpRstHisDy,
        boolean isFirstSave) {
        long id = setUpRstQueryResult.getLong("id");
        long salaryItemId = setUpRstQueryResult.getLong("salaryitem.id");
        long costItemId = setUpRstQueryResult.getLong("costitem.id");
        setUpRstHisDy.set("costsetuprst", id);
        setUpRstHisDy.set("salaryitem", salaryItemId);
        setUpRstHisDy.set("costitem", costItemId);
        setUpRstHisDy.set("caltask", setUpRstQueryResult.get("caltask"));
        setUpRstHisDy.set("salaryfile", setUpRstQueryResult.get("salaryfile"));
        setUpRstHisDy.set("costadapter", setUpRstQueryResult.get("costadapter"));
        setUpRstHisDy.set("country", setUpRstQueryResult.get("country"));

        // 设置创建人创建时间到结果历史记录中
        long userId = RequestContext.get().getCurrUserId();
        setUpRstHisDy.set("creator", userId);
        setUpRstHisDy.set("modifier", userId);
        if (isFirstSave) {
            setUpRstHisDy.set("createtime", setUpRstQueryResult.getDate("createtime"));
            setUpRstHisDy.set("modifytime", setUpRstQueryResult.getDate("createtime"));
        } else {
            setUpRstHisDy.set("createtime", new Date());
            setUpRstHisDy.set("modifytime", new Date());
        }
    }

    private static DynamicObjectCollection packageResultData(List<Map<String, Object>> resultList,
        DynamicObject setUpRstQueryResult, final DynamicObjectCollection setUpRstEntryDys,
        DynamicObjectCollection setUpRstHisDys, Object costItemIdObj) {
        // 成本结构
        long costStruId = setUpRstQueryResult.getLong("costadapter.coststru.id");
        long calCurrencyId = setUpRstQueryResult.getLong("costadapter.currency.id");
        // 获取成本结构下各字段——成本设置常量映射
        Map<String, String> queryCostStruMap = CostCommonHelper.queryCostStruMap(costStruId);
        Map<String, Long> queryCostSetupConstMap = queryCostSetupConstMap(costStruId);

        SWCDataServiceHelper setUpRstHisHelper = new SWCDataServiceHelper("pcs_costsetuprsthis");
        // History header for the new state; one history entry per dialog row is added to it below.
        DynamicObject setUpRstHisDy = setUpRstHisHelper.generateEmptyDynamicObject();

        DynamicObjectCollection setUpRstHisEntryDys = setUpRstHisDy.getDynamicObjectCollection("entryentity");
        // The entry type is taken from the result's own entry collection. It survives the earlier
        // clear, so new entries carry exactly the result entry schema.
        DynamicObjectType dynamicObjectType = setUpRstEntryDys.getDynamicObjectType();
        DynamicObjectCollection saveSetUpConstDys = new DynamicObjectCollection();

        // Both flags are set whether or not any rows came back, so even an empty submission marks
        // the result as user-defined.
        setUpRstQueryResult.set("isdefined", true);
        setUpRstQueryResult.set("costitem", costItemIdObj);
        // With no rows the result keeps an empty entry list and enable becomes "0", and a history
        // header without entries is still recorded.
        if (SWCListUtils.isEmpty(resultList)) {
            setUpResultHisMasterInfo(setUpRstQueryResult, setUpRstHisDy, false);

            setUpRstQueryResult.set("enable", "0");
        } else {
            int i = 1;
            BigDecimal costCfgTotal = BigDecimal.ZERO;
            // Each row adds its percentage to the running total, resolves or creates a constant,
            // and then produces a history entry and a result entry that share the same seq.
            for (Map<String, Object> customizeMap : resultList) {

                // 累计成本比例
                Object calCostProportion = customizeMap.get("decimal10007");
                String calCostProportionStr = String.valueOf(calCostProportion);
                if (SWCStringUtils.isNotEmpty(calCostProportionStr)) {
                    costCfgTotal = costCfgTotal.add(new BigDecimal(calCostProportionStr));
                }

                // 成本配置常量
                String costStruCfgValue = String.valueOf(customizeMap.get("defcostsetupconstvalueresult"));
                // 解析成本配置常量MD5
                final String costStruCfgValueMd5 = SWCStringUtils.getMD5str(costStruCfgValue);
                // 查询常量在数据库当中是否存在常量数据，如果存在则直接向分录填写id
                Long costSetupConstId = queryCostSetupConstMap.get(costStruCfgValueMd5);
                if (costSetupConstId == null) {
                    costSetupConstId = setUpConstDyInfo(costStruId, queryCostStruMap, saveSetUpConstDys, customizeMap,
                        costStruCfgValue, costStruCfgValueMd5);
                    queryCostSetupConstMap.put(costStruCfgValueMd5, costSetupConstId);
                }

                DynamicObject setUpRstHisEntryDy =
                    setUpRstHisHelper.generateEmptyEntryDynamicObject("entryentity");

                // Called for every row, though only the last call's timestamps remain. costitem is
                // then overwritten with the dialog value on top of what the helper copied from the
                // result.
                setUpResultHisMasterInfo(setUpRstQueryResult, setUpRstHisDy, false);
                setUpRstHisDy.set("costitem", costItemIdObj);
                int seq = i++;
                setUpResultEntryCommonInfo(customizeMap, costStruCfgValue, costSetupConstId, setUpRstHisEntryDy, seq);
                setUpRstHisEntryDys.add(setUpRstHisEntryDy);

                // Built with the same seq and values as its history twin, but only the result
                // entry gets the adapter's calculation currency.
                DynamicObject newSetUpRstEntryDy = new DynamicObject(dynamicObjectType);

                setUpResultEntryCommonInfo(customizeMap, costStruCfgValue, costSetupConstId, newSetUpRstEntryDy, seq);
                newSetUpRstEntryDy.set("calcurrency", calCurrencyId);
                setUpRstEntryDys.add(newSetUpRstEntryDy);
            }

            // Sets enable from the summed percentages of all rows.
            setCostSetUpEnable(setUpRstQueryResult, costCfgTotal);
        }

        // Added in both branches, so every save records exactly one history header for the new
        // state.
        setUpRstHisDys.add(setUpRstHisDy);
        return saveSetUpConstDys;
    }

    private static void setCostSetUpEnable(DynamicObject setUpRstQueryResult, BigDecimal costCfgTotal) {
        // compareTo ignores scale, so 100.00 counts as equal. A total of 60 gives "2", 100 or
        // 100.00 gives "1", and 120 gives "0".
        if (costCfgTotal.compareTo(new BigDecimal(100)) < 0) {
            setUpRstQueryResult.set("enable", "2");
        } else if (costCfgTotal.compareTo(new BigDecimal(100)) == 0) {
            setUpRstQueryResult.set("enable", "1");
        } else {
            setUpRstQueryResult.set("enable", "0");
        }
    }

    private static Long setUpConstDyInfo(long costStruId, Map<String, String> queryCostStruMap,
        DynamicObjectCollection saveSetUpConstDys, Map<String, Object> customizeMap, String costStruCfgValue,
        String costStruCfgValueMd5) {

        // 成本设置常量不存在时新建
        Iterator<Map.Entry<String, String>> iterator = queryCostStruMap.entrySet().iterator();

        // Builds an unsaved constant. Its id is generated up front so entries can reference it
        // before the transaction in saveCostUpCustomizeInfo inserts it.
        SWCDataServiceHelper consHelper = new SWCDataServiceHelper("pcs_costsetupconst");
        DynamicObject setUpConstDy = consHelper.generateEmptyDynamicObject();
        // 预生成成本设置常量id
        Long costSetupConstObjId = ORM.create().genLongId(setUpConstDy.getDataEntityType());
        setUpConstDy.set("id", costSetupConstObjId);
        setUpConstDy.set("coststru", costStruId);
        setUpConstDy.set("segmentval", costStruCfgValue);
        setUpConstDy.set("segmentvalmd5", costStruCfgValueMd5);
        setUpConstDy.set("createtime", new Date());
        setUpConstDy.set("modifytime", new Date());

        // 设置创建人、修改人
        long userId = RequestContext.get().getCurrUserId();
        setUpConstDy.set("creator", userId);
        setUpConstDy.set("modifier", userId);

        /*
         * 按成本结构段写入段值
         */
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            // 成本结构段字段key
            String fieldKey = next.getKey();
            // 成本结构段字段number
            String numberValue = next.getValue();

            setUpConstDy.set("segment" + numberValue, customizeMap.get(fieldKey));
        }
        /*
         * 加入待保存的成本设置常量集合
         */
        saveSetUpConstDys.add(setUpConstDy);
        return costSetupConstObjId;
    }

    private static void setUpResultEntryCommonInfo(Map<String, Object> customizemap, String costStruCfgValue,
        Long costSetupConstId, DynamicObject entryDy, int seq) {
        // isrevealdetail is true only when the checkbox value's string form is "true" in any
        // letter case; a missing value becomes "null" and so false.
        entryDy.set("seq", seq);
        entryDy.set("isrevealdetail",
            Boolean.valueOf(String.valueOf(customizemap.get("checkbox10006"))));
        entryDy.set("percentage", new BigDecimal(String.valueOf(customizemap.get("decimal10007"))));

        // Both the automatic and the user-defined constant fields receive the same id and value,
        // so after customization the two never differ.
        entryDy.set("aotucostsetupconst", costSetupConstId);
        entryDy.set("aotucostsetupconstval", costStruCfgValue);
        entryDy.set("defcostsetupconst", costSetupConstId);
        entryDy.set("defcostsetupconstval", costStruCfgValue);
    }

    /**
     * Puts the fixed columns before the dimension columns. For type "0" this is cost object
     * (10001), type (10004) and percentage (10002); with three dimensions that gives six columns,
     * and any other type gives four.
     */
    public static List<DynamicObject> addNewFixColumn(List<DynamicObject> dimensionObjList, String type) {
        DynamicObjectType dynamicObjectType = CostCommonHelper.getDynamicObjectType(dimensionObjList);
        List<DynamicObject> newColumnList = new ArrayList<>();
        if ("0".equals(type)) {
            // 新增一列用来存放成本对象数据
            DynamicObject costObjColumn = new DynamicObject(dynamicObjectType);
            costObjColumn.set("id", "10001");
            costObjColumn.set("name", ResManager.loadKDString("成本对象", "CostSetUpHelper_0", SWC_PCS_BUSINESS, new Object[0]));
            newColumnList.add(costObjColumn);

            // 新增一列用来存放类型数据
            DynamicObject typeColumn = new DynamicObject(dynamicObjectType);
            typeColumn.set("id", "10004");
            typeColumn.set("name", ResManager.loadKDString("类型", "CostSetUpHelper_3", SWC_PCS_BUSINESS, new Object[0]));
            newColumnList.add(typeColumn);
        }
        // 计算成本比例的百分比
        DynamicObject percentColumn = new DynamicObject(dynamicObjectType);
        percentColumn.set("id", "10002");
        percentColumn.set("name",
            ResManager.loadKDString("百分比(%)", "CostSetUpHelper_1", SWC_PCS_BUSINESS, new Object[0]));
        newColumnList.add(percentColumn);

        // With an empty dimension list only the fixed columns are returned.
        if (!dimensionObjList.isEmpty()) {
            newColumnList.addAll(dimensionObjList);
        }
        return newColumnList;
    }

    public static void dynamicCreateEntryApItem(EntryAp dynamicEntryAp, EntityMetadata entityMetadata, Long costStruId,
        String type) {
        // Dimensions come back already sorted, and each column is appended to the entry layout in
        // the order addNewFixColumn returns.
        List<DynamicObject> dimensionObjList = CostCfgHelper.getSortedDimensionList(costStruId, null, "");
        List<DynamicObject> newColumnList = addNewFixColumn(dimensionObjList, type);

        for (DynamicObject dynamicObject : newColumnList) {
            EntryFieldAp groupAp = CostSetUpHelper.createEntryFieldByType(entityMetadata, dynamicObject);
            if (groupAp != null) {
                dynamicEntryAp.getItems().add(groupAp);
            }
        }
    }

    /**
     * 创建动态列表排布
     *
     * @param key
     * @return
     */
    public static EntryAp createDynamicEntryAp(String key) {
        // Builds a bare layout for a dynamic entry grid (half width, fixed size, 40px rows);
        // columns are added separately by dynamicCreateEntryApItem.
        EntryAp entryAp = new EntryAp();
        entryAp.setKey(key);
        entryAp.setOrderAndFilter(1);
        entryAp.setWidth(new LocaleString("50%"));
        entryAp.setGrow(0);
        entryAp.setShrink(0);
        entryAp.setRowHeight("40px");
        return entryAp;
    }

    public static EntryFieldAp createEntryFieldByType(EntityMetadata entityMetadata, DynamicObject dimensionObj) {

        String dimensionName = dimensionObj.getString("name");

        String dimensionId = dimensionObj.getString("id");

        EntryFieldAp entryFieldAp = CostCustomCreateEntryHelper.createEntryFieldAp(dimensionName, dimensionId);
        // 创建分组字段名称
        TextField field = new TextField();
        // Field id and key are the column id, the same name createPropByType registers as the
        // property, which is what binds this column to its data.
        field.setId(dimensionId);
        field.setKey(dimensionId);
        field.setEmptyText(new LocaleString(dimensionName));
        field.setEnableNull(false);
        field.setLockedEmptyTip(new LocaleString(""));
        field.setDefValue("");
        field.setEntityMetadata(entityMetadata);
        entryFieldAp.setField(field);

        // 类型列添加tips
        String name = ResManager.loadKDString("类型", "CostSetUpHelper_3", SWC_PCS_BUSINESS, new Object[0]);
        // The tip is attached by comparing against the localized label "类型", so any dimension
        // whose name equals that label also receives the tip, not just the fixed type column
        // 10004.
        if (name.equals(dimensionName)) {
            Tips tips = new Tips();
            tips.setContent(new LocaleString(ResManager.loadKDString(
                "分为行政组织层级上的兜底成本设置、薪酬项目层级上的优先成本设置及各层级上的成本设置。", "CostSetUpHelper_5", SWC_PCS_BUSINESS, new Object[0])));
            tips.setType("text");
            tips.setTriggerType("hover");
            entryFieldAp.setCtlTips(tips);
        }
        return entryFieldAp;
    }

    public static void createPropByType(MainEntityType newMainType, DynamicObject dimensionObj, String identifying) {

        String dimensionId = dimensionObj.getString("id");
        String dimensionName = dimensionObj.getString("name");

        // 创建动态属性
        TextProp textProp = new TextProp();
        // The property name equals the column id used as the field key, and setDbIgnore(true)
        // keeps it in memory only, never stored.
        textProp.setName(dimensionId);
        textProp.setDisplayName(new LocaleString(dimensionName));
        textProp.setDefaultValue("");
        textProp.setDbIgnore(true);
        textProp.setDefValue("");
        textProp.setAlias(null);

        // The property is registered on the entity whose key is identifying, which must exist
        // among the main type's entities.
        EntityType entityType = newMainType.getAllEntities().get(identifying);
        entityType.registerSimpleProperty(textProp);
    }

    /**
     * 根据薪酬档案id查询薪酬档案数据
     *
     * @param salaryFileId
     *            薪酬档案id
     * @return 薪酬档案数据
     */
    public static DynamicObject querySalaryFile(long salaryFileId) {
        // Reads a salary file by primary key with the display fields the setup pages need: number,
        // name, organization, group, position and employee.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsas_salaryfile");
        String selectProperties = "number,name,adminorg.name,empgroup,empposinfo.adminorg,empposinfo.position,employee";
        return serviceHelper.queryOne(selectProperties, salaryFileId);
    }

    /**
     * 查询成本业务对象的名称
     *
     * @param costBizObjIdList
     *            成本业务对象idList
     * @return
     */
    public static Map<String, String> queryCostBizObjMap(List<Long> costBizObjIdList) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("lcs_costbizobj");
        QFilter idFilter = new QFilter("id", "in", costBizObjIdList);
        // Sorted by the index field; the LinkedHashMap keeps that order, and the keys are the id
        // strings.
        DynamicObject[] costBizObjArr =
            serviceHelper.query("id,name", new QFilter[] {idFilter}, "index");

        final Map<String, String> costBizObjIdRefNameMap = new LinkedHashMap<>(costBizObjArr.length);
        for (DynamicObject costBizObj : costBizObjArr) {
            costBizObjIdRefNameMap.put(costBizObj.getString("id"), costBizObj.getString("name"));
        }
        return costBizObjIdRefNameMap;
    }

    /**
     * 查询符合条件的成本配置审核结果
     *
     * @param costAdapterId
     *            成本适配id
     * @param sourceIds
     *            成本人员来源类型及组织来源类型
     * @param calTaskEndDate
     *            计薪任务截止日期
     * @return
     */
    public static DynamicObject[] queryCostCfgHis(Long costAdapterId, Long[] sourceIds, Date calTaskEndDate) {
        // 成本配置
        SWCDataServiceHelper costCfgHelper = new SWCDataServiceHelper("pcs_costcfg");
        // A configuration matches when it belongs to the adapter, its source is one of sourceIds,
        // it has data status 1, enable 1 and version flag "0", and bsed ≤ calTaskEndDate ≤ bsled.
        // Both ends are inclusive, so a configuration ending on the task end date still matches.
        QFilter costAdapterQFilter = new QFilter("costadapter.id", "=", costAdapterId);
        costAdapterQFilter.and(new QFilter("source", "in", sourceIds));
        costAdapterQFilter.and(new QFilter("datastatus", "=", "1"));
        costAdapterQFilter.and(new QFilter("bsed", "<=", calTaskEndDate));
        costAdapterQFilter.and(new QFilter("bsled", ">=", calTaskEndDate));
        costAdapterQFilter.and(new QFilter("iscurrentversion", "=", "0"));
        costAdapterQFilter.and(new QFilter("enable", "=", "1"));
        String fieldKey =
            "sourcetype,source,creatorobj,calcostproportion,coststrucfgvalue,costsegstore,costcfgtypeproportion,costtypesegstore,coststrutypecfgvalue";
        return costCfgHelper.query(fieldKey, new QFilter[] {costAdapterQFilter});
    }

    /**
     * 查询符合条件的行政组织成本配置审核结果
     *
     * @param costAdapterId
     *            成本适配id
     * @param calTaskEndDate
     *            计薪任务截止日期
     * @return
     */
    public static DynamicObject[] queryAdminOrgCostCfgHis(long costAdapterId, Date calTaskEndDate) {
        // 行政组织成本配置
        SWCDataServiceHelper deptCfgHelper = new SWCDataServiceHelper("pcs_costdeptcfg");
        // Same effective-date, status and enable rules as queryCostCfgHis, but restricted to
        // department-type sources; only the source field is returned.
        QFilter costAdapterQFilter = new QFilter("costadapter.id", "=", costAdapterId);
        costAdapterQFilter.and(new QFilter("datastatus", "=", "1"));
        costAdapterQFilter.and(new QFilter("bsed", "<=", calTaskEndDate));
        costAdapterQFilter.and(new QFilter("bsled", ">=", calTaskEndDate));
        costAdapterQFilter.and(new QFilter("iscurrentversion", "=", "0"));
        costAdapterQFilter.and(new QFilter("enable", "=", "1"));
        costAdapterQFilter.and(new QFilter("sourcetype.id", "=", SWCCostConstants.COST_TYPE_DEPT));
        return deptCfgHelper.query("source", new QFilter[] {costAdapterQFilter});
    }

    /**
     * 根据成本配置设置的id查询配置设计数据
     *
     * @param costSetUpId
     *            成本配置设置的id
     * @return 成本结果数据
     */
    public static DynamicObject queryCostSetUpObjBykId(Long costSetUpId) {
        SWCDataServiceHelper costSetupRstHelper = new SWCDataServiceHelper("pcs_costsetuprst");
        // Loads by primary key only the fields needed to trace a setup back to its item, salary
        // file, adapter, task and automatic constant.
        return costSetupRstHelper.queryOne(
            "id,salaryitem,salaryfile,costadapter,caltask,percentage,aotucostsetupconst", costSetUpId);
    }

    /**
     * 判断该数据是否存在
     *
     * @param costSetUpId
     *            数据id
     * @return 是否存在
     */
    public static boolean isExistSetUp(Long costSetUpId) {
        SWCDataServiceHelper costSetupRstHelper = new SWCDataServiceHelper("pcs_costsetuprst");
        // Existence check by primary key only, without loading any fields.
        return costSetupRstHelper.isExists(costSetUpId);
    }

    /**
     * 根据id查询成本设置
     *
     * @param costSetUpId
     *            成本设置结果id
     * @return
     */
    public static DynamicObject queryCostSetUpByPkId(Long costSetUpId) {
        SWCDataServiceHelper setUpRstHelper = new SWCDataServiceHelper("pcs_costsetuprst");
        QFilter filter = new QFilter("id", "=", costSetUpId);
        // Returns just the id and the adapter's cost structure, which callers need to resolve the
        // segment layout.
        return setUpRstHelper.queryOne("id,costadapter.coststru", new QFilter[] {filter});
    }

    public static String getNameVal(String segmentVal) {
        // Null or empty input gives "", so callers can display the result directly.
        if (SWCStringUtils.isEmpty(segmentVal)) {
            return "";
        }

        if (segmentVal.contains(SEPARATOR)) {
            // Returns the text after the first separator: "12||Sales" gives "Sales", and
            // "12||null" gives "" through the check below. Input with no separator is returned
            // unchanged.
            String segmentValue = segmentVal.substring(segmentVal.indexOf(SEPARATOR) + 2);
            // 名称部分为字符串null时按空处理
            if ("null".equals(segmentValue)) {
                return "";
            }
            return segmentValue;
        }
        return segmentVal;
    }

    public static String getIdVal(String segStoreValue) {
        // Only turns a null or empty value into ""; any other value is returned as is.
        if (SWCStringUtils.isEmpty(segStoreValue)) {
            return "";
        }
        return segStoreValue;
    }

    /**
     * 打开查看计算结果
     *
     * @param parentPageId
     *            父页面id
     * @param calTaskId
     *            计算任务id
     */
    public static ListShowParameter getCalTableListForm(String parentPageId, long calTaskId) {
        // 获取主表数据
        Map<String, String> taskInfo = getTaskInfo(calTaskId);
        // Returns null when the payroll task does not exist, so callers must check before showing
        // the list.
        if (taskInfo == null) {
            return null;
        }

        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("hsas_calpersonlist");
        showParameter.setBillFormId("hsas_calperson");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Most parameters are copied from getTaskInfo under the same key. The exceptions are
        // calPeriodId, which takes calPeriodVId, and calTimes, which takes calCount.
        showParameter.setCustomParam("payrolltaskdatanumber", taskInfo.get("payrolltaskdatanumber"));
        showParameter.setCustomParam("payrolltaskdataid", calTaskId);
        showParameter.setCustomParam("org", taskInfo.get("orgId"));
        showParameter.setCustomParam("name", taskInfo.get("name"));
        showParameter.setCustomParam("startdate", taskInfo.get("startdate"));
        showParameter.setCustomParam("enddate", taskInfo.get("enddate"));
        showParameter.setCustomParam("calListViewVid", taskInfo.get("calListViewVid"));
        showParameter.setCustomParam("payrollgroup", taskInfo.get("payrollgroup"));
        showParameter.setCustomParam("payrollgroupv", taskInfo.get("payrollgroupv"));
        showParameter.setCustomParam("payrolldate", taskInfo.get("payrolldate"));
        showParameter.setCustomParam("calTaskType", taskInfo.get("calTaskType"));
        showParameter.setCustomParam("payRollSceneVId", taskInfo.get("payRollSceneVId"));
        showParameter.setCustomParam("calPeriodId", taskInfo.get("calPeriodVId"));
        showParameter.setCustomParam("calRuleId", taskInfo.get("calRuleId"));
        showParameter.setCustomParam("calRuleVId", taskInfo.get("calRuleVId"));
        showParameter.setCustomParam("calTimes", taskInfo.get("calCount"));
        showParameter.setCustomParam("orgName", taskInfo.get("orgName"));
        showParameter.setCustomParam("taskstatus", taskInfo.get("taskstatus"));
        showParameter.setCustomParam("countryId", taskInfo.get("countryId"));
        // 薪酬计算单不可编辑
        showParameter.setCustomParam("isEdit", Boolean.FALSE);
        showParameter.setCustomParam("isSplitPage", Boolean.TRUE);
        showParameter.setCustomParam("isShowNotCover", Boolean.TRUE);
        // 不隐藏列
        showParameter.setCustomParam("notShowColumns", null);
        // 不设置可编辑列
        showParameter.setCustomParam("editColumns", null);
        showParameter.setCustomParam("isShowSalaryItem", Boolean.FALSE);
        // The page id is built from the parent page id, "bill" and the task id, so it is the same
        // every time for a given parent page and task.
        showParameter.setPageId(parentPageId + "bill" + calTaskId);
        return showParameter;
    }

    private static Map<String, String> getTaskInfo(Long taskId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calpayrolltask");

        // Reads the task once and flattens the fields getCalTableListForm needs into strings; the
        // keys are the names that method reads back.
        Map<String, String> map = new HashMap<>(16);
        DynamicObject dy = helper.queryOne(
            "org.id,number,name,startdate,enddate,calcount,calrule.id,calrulev.id,org.name,taskstatus,country.id,payrollgroup.id,payrolldate,payrollgroupv.id,tasktype,payrollscenev.id,period.id,callistviewv.id",
            taskId);
        if (null == dy) {
            return null;
        }
        String orgStr = dy.getString("org.id");
        String name = dy.getString("name");
        String startDate = dy.getString("startdate");
        String endDate = dy.getString("enddate");
        String calCount = dy.getString("calcount");
        String calRuleId = dy.getString("calrule.id");
        String calRuleVId = dy.getString("calrulev.id");
        String orgName = dy.getString("org.name");
        String taskstatus = dy.getString("taskstatus");
        String calListViewVid = dy.getString("callistviewv.id");
        // The country id is read as a long and stored via String.valueOf, unlike the other ids,
        // which are stored as getString results.
        long countryId = dy.getLong("country.id");
        String calTaskType = dy.getString("tasktype");
        String payRollSceneId = dy.getString("payrollscenev.id");
        String calPeriodId = dy.getString("period.id");
        map.put("payrolltaskdatanumber", dy.getString("number"));
        map.put("orgId", orgStr);
        map.put("name", name);
        map.put("startdate", startDate);
        map.put("enddate", endDate);
        map.put("calCount", calCount);
        map.put("calRuleId", calRuleId);
        map.put("calRuleVId", calRuleVId);
        map.put("orgName", orgName);
        map.put("taskstatus", taskstatus);
        map.put("countryId", String.valueOf(countryId));
        map.put("payrollgroup", dy.getString("payrollgroup.id"));
        map.put("payrollgroupv", dy.getString("payrollgroupv.id"));
        map.put("payrolldate", dy.getString("payrolldate"));
        map.put("calTaskType", calTaskType);
        map.put("payRollSceneVId", payRollSceneId);
        map.put("calPeriodVId", calPeriodId);
        map.put("calListViewVid", calListViewVid);
        return map;
    }

    public static String getUserNameById(String userId) {
        // 根据用户id返回用户名称
        SWCDataServiceHelper helper = new SWCDataServiceHelper("bos_user");
        // Long.valueOf throws NumberFormatException for a null or non-numeric userId; a valid id
        // with no matching user returns null.
        QFilter[] filters = new QFilter[] {new QFilter("id", "=", Long.valueOf(userId))};
        DynamicObject lockUser = helper.queryOne("name", filters);
        if (null != lockUser) {
            return lockUser.getString("name");
        }
        return null;
    }

}
