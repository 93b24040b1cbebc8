/*
 * Static lookups over the payroll-cost entities. Each method builds QFilters, creates its own
 * SWCDataServiceHelper and runs one or a few queries, so the only shared state is the logger. The
 * cost-setup-result checks all reuse one partition filter. That filter takes the calculation
 * task's payroll date and task id and, when a payroll-group mapping points at a cost adaption,
 * adds that adaption's creating org. Other methods read calculation rules, allocation timestamps,
 * setup rows and permission sets for one task.
 */
package kd.swc.pcs.business.costallot.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.constants.SWCCostConstants;

public class CostAllotHelper {

    /**
     * Written to only by checkGenerateAllotPerm, to record a denied permission check.
     */
    private static final Log LOGGER = LogFactory.getLog(CostAllotHelper.class);

    /**
     * 当前核算任务所属薪酬成本设定结果是否存在
     *
     * @param calTaskId
     * @return true: 存在
     */
    public static boolean isOwnCostSetUp(Long calTaskId) {
        // The partition filter narrows setup results to this task's period, task and mapped org;
        // isExists then reports whether at least one such row is stored.
        QFilter qFilter = getCostSetUpPartitionFilter(calTaskId);
        SWCDataServiceHelper costSetUpHelper = new SWCDataServiceHelper("pcs_costsetuprst");
        return costSetUpHelper.isExists(new QFilter[] {qFilter});
    }

    // 当前计算任务所属薪酬成本设定结果的过滤条件生成
    private static QFilter getCostSetUpPartitionFilter(Long calTaskId) {
        SWCDataServiceHelper calTaskHelper = new SWCDataServiceHelper("hsas_calpayrolltask");
        DynamicObject calTaskDy = calTaskHelper.queryOne(
            "payrollgroup.costadaption.id,payrolldate", new QFilter[] {new QFilter("id", "=", calTaskId)});
        // belongperiod must equal the task's payroll date exactly, and both conditions are ANDed
        // onto the same filter object.
        Date payrollDate = calTaskDy.getDate("payrolldate");
        QFilter qFilter = new QFilter("belongperiod", "=", payrollDate);
        qFilter.and(new QFilter("caltask.id", "=", calTaskId));
        // The org condition is added only when a mapping is found for the task's payroll group
        // version; otherwise the filter keeps just period and task, so results from any hrorg
        // match.
        DynamicObject costAdapterObj = queryCostAdapterIdByCalTaskId(calTaskId);
        if (costAdapterObj != null) {
            long costAdapterId = costAdapterObj.getLong("id");
            SWCDataServiceHelper adaptionHelper = new SWCDataServiceHelper("lcs_costadaption");
            DynamicObject adaptionDy = adaptionHelper.queryOne("createorg.id",
                new QFilter[] {new QFilter("id", "=", costAdapterId)});
            // The adaption's creating org is matched against the setup result's hrorg.
            long createOrgId = adaptionDy.getLong("createorg.id");
            qFilter.and(new QFilter("hrorg.id", "=", createOrgId));
        }
        return qFilter;
    }

    /**
     * 当前核算任务所属薪酬成本设定结果是否存在错误信息
     *
     * @param calTaskId
     * @return true: 存在错误信息
     */
    public static boolean isOwnErrorCostSetUp(Long calTaskId) {
        QFilter qFilter = getCostSetUpPartitionFilter(calTaskId);
        // The shared partition filter gains enable = "0". This method and countOwnErrorCostSetUp
        // build the same filter and differ only in isExists versus count.
        qFilter.and(new QFilter("enable", "=", "0"));
        SWCDataServiceHelper costSetUpHelper = new SWCDataServiceHelper("pcs_costsetuprst");
        return costSetUpHelper.isExists(new QFilter[] {qFilter});
    }

    /**
     * 当前计算任务所属薪酬成本设定结果是否存在错误
     *
     * @param calTaskId 计算任务id
     * @return 存在错误数
     */
    public static int countOwnErrorCostSetUp(Long calTaskId) {
        QFilter qFilter = getCostSetUpPartitionFilter(calTaskId);
        qFilter.and(new QFilter("enable", "=", "0"));
        SWCDataServiceHelper costSetUpHelper = new SWCDataServiceHelper("pcs_costsetuprst");
        // Returns how many rows match rather than a yes/no, so three flagged rows give 3 and none
        // gives 0.
        return costSetUpHelper.count(new QFilter[] {qFilter});
    }

    /**
     * 根据计算任务id查询勾选成本分摊的薪资项目列表
     *
     * @param calTaskId
     * @return salaryItemObj
     */
    public static Map<Long, DynamicObject> getSalaryItemIdListByCalTaskId(Long calTaskId) {
        // The task row supplies the calculation rule version id, which is the key of the
        // hsas_calrule record loaded below.
        DynamicObject calTaskObj = queryCalPalRollTaskObj(calTaskId);
        // 计算规则版本ID
        Long calRuleHisId = calTaskObj.getLong("calrulev.id");
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsas_calrule");
        // Loads salaryitem and iscostallot, which are then read from each calruleitementry row.
        DynamicObject calRuleHisObj =
            serviceHelper.queryOne("salaryitem,iscostallot", calRuleHisId);
        // 计算规则明细分录
        DynamicObjectCollection calRuleItemEntryColl =
            calRuleHisObj.getDynamicObjectCollection("calruleitementry");
        Map<Long, DynamicObject> salaryItemIdRefIsCostallotCostMap =
            new HashMap<>(calRuleItemEntryColl.size());
        List<Long> salaryfileItemIdList = new ArrayList<>(calRuleItemEntryColl.size());
        // Only entries with iscostallot ticked contribute ids; for example, 5 entries with 2
        // ticked give a list of 2 ids.
        calRuleItemEntryColl.forEach(calRuleItemEntry -> {
            // 如果勾选了成本分摊
            if (calRuleItemEntry.getBoolean("iscostallot")) {
                // 添加到薪资项目id列表
                salaryfileItemIdList.add(calRuleItemEntry.getLong("salaryitem.id"));
            }
        });
        // When no entry is ticked, an empty map is returned and the salary item entity is never
        // queried.
        if (salaryfileItemIdList.isEmpty()) {
            return salaryItemIdRefIsCostallotCostMap;
        }
        // The same helper is switched to the salary item entity, and one "in" query fetches id and
        // name for every ticked item.
        serviceHelper.setEntityName("hsbs_salaryitem");
        DynamicObject[] queryOriginalArray = serviceHelper.queryOriginalArray("id,name",
            new QFilter[] {new QFilter("id", "in", salaryfileItemIdList)});
        // Keys are salary item ids, so an id ticked twice yields one entry, and ids with no stored
        // item are absent from the map.
        for (DynamicObject salaryfileItem : queryOriginalArray) {
            salaryItemIdRefIsCostallotCostMap.put(salaryfileItem.getLong("id"), salaryfileItem);
        }
        return salaryItemIdRefIsCostallotCostMap;
    }

    /**
     * 根据id获取核算任务对象
     *
     * @param calTaskId
     * @return costAllotCalTaskObj
     */
    public static DynamicObject queryCalPalRollTaskObj(Long calTaskId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsas_calpayrolltask");
        // Only calrulev.id, org.id and payrollgroup.id are selected;
        // getSalaryItemIdListByCalTaskId and checkGenerateAllotPerm read exactly these fields.
        return serviceHelper.queryOne("calrulev.id,org.id,payrollgroup.id", calTaskId);
    }

    /**
     * 薪酬成本分摊上次计算修改日期
     *
     * @param calTaskId 核算任务id
     * @return 上次计算修改日期
     */
    public static Date queryCostAllocationModifyDate(Long calTaskId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_costallocation");
        // Takes the allocation row linked to the task and returns its modifytime as the reference
        // time for costCfgModifyTimeIsLaterThanCostAllocationModifyDate.
        DynamicObject costAllocation = serviceHelper.queryOriginalOne("modifytime",
            new QFilter[] {new QFilter("caltask.id", "=", calTaskId)});
        return costAllocation.getDate("modifytime");
    }

    /**
     * 薪酬成本项设定规则修改时间>薪酬成本分摊修改时间
     *
     * @param costAdapterId 成本配置映射Id
     * @param costAllocationModifyDate 上次计算修改日期
     * @return true:薪酬成本项设定规则在薪酬成本分摊修改之后 false:薪酬成本项设定规则在薪酬成本分摊修改之前
     */
    public static boolean costCfgModifyTimeIsLaterThanCostAllocationModifyDate(Long costAdapterId,
        Date costAllocationModifyDate) {
        SWCDataServiceHelper costSetupRstHelper = new SWCDataServiceHelper("pcs_costcfg");
        QFilter commonFilter = new QFilter("costadapter.id", "=", costAdapterId);
        // Only configuration rows whose source type is one of these six cost-type constants are
        // considered.
        commonFilter.and(new QFilter("sourcetype.id", "in", new long[] {SWCCostConstants.COST_TYPE_DEPT,
            SWCCostConstants.COST_TYPE_ITEM, SWCCostConstants.COST_TYPE_POST, SWCCostConstants.COST_TYPE_EMP,
            SWCCostConstants.COST_TYPE_SALARYFILE, SWCCostConstants.COST_TYPE_SALARYFILEITEM}));
        // A row counts only with datastatus "1", iscurrentversion "0" and a modifytime strictly
        // after the given date, so an equal timestamp gives false.
        commonFilter.and(new QFilter("datastatus", "=", "1"));
        commonFilter.and(new QFilter("modifytime", ">", costAllocationModifyDate));
        commonFilter.and(new QFilter("iscurrentversion", "=", "0"));
        return costSetupRstHelper.isExists(new QFilter[] {commonFilter});
    }

    /**
     * <p>
     * 打包薪酬成本设定结果信息
     * </p>
     *
     * @param calTaskId 核算任务id
     * @param salaryfileList 核算人员的档案id集合
     * @return {档案ID：{薪资项目ID：薪酬成本设定结果}} 及 {常量规则ID：常量规则值}
     */
    public static Map<String, Object> packegeSetupInfo(Long calTaskId, List<Long> salaryfileList) {
        // Loads the setup rows for the task, limited to the given salary files.
        DynamicObject[] costSetupArr = queryCostSetUpArr(calTaskId, salaryfileList);
        // 返回结果
        Map<String, Object> setupInfoMap = new HashMap<>(2);
        // {成本档案ID：{薪资项目ID：薪酬成本设定打包数据}}
        Map<String, Map<String, DynamicObject>> costSetupMap = new HashMap<>(costSetupArr.length);
        // {常量规则ID：常量规则值}
        Map<Long, String> costSetupConstIdRefCostSetupConstValMap =
            new HashMap<>(costSetupArr.length);
        for (DynamicObject costSetup : costSetupArr) {
            String salaryfileId = costSetup.getString("salaryfile.id");
            String salaryitemId = costSetup.getString("salaryitem.id");
            // {薪资项目ID：薪酬成本设定打包数据}
            Map<String, DynamicObject> salaryItemCostSetupMap = costSetupMap.get(salaryfileId);
            // The first row for a salary file creates its inner map; the put below then runs for
            // every row, so a later row with the same file and item replaces the earlier one.
            if (salaryItemCostSetupMap == null) {
                salaryItemCostSetupMap = new HashMap<>(11);
                salaryItemCostSetupMap.put(salaryitemId, costSetup);
                costSetupMap.put(salaryfileId, salaryItemCostSetupMap);
            }
            salaryItemCostSetupMap.put(salaryitemId, costSetup);
            DynamicObjectCollection entryentity = costSetup.getDynamicObjectCollection("entryentity");
            // Constants from all rows go into one flat map, so a constant id appearing in several
            // rows keeps the value from the last row read.
            for (DynamicObject costSetupEnt : entryentity) {
                long defCostSetupConstId = costSetupEnt.getLong("defcostsetupconst.id");
                String defcostsetupconstval = costSetupEnt.getString("defcostsetupconstval");
                costSetupConstIdRefCostSetupConstValMap.put(defCostSetupConstId, defcostsetupconstval);
            }
        }
        // Callers must read the two maps back using these exact string keys and cast them from
        // Object.
        setupInfoMap.put("salaryfileIdRefsalaryItemMap", costSetupMap);
        setupInfoMap.put("costSetupConstIdRefCostSetupConstValMap", costSetupConstIdRefCostSetupConstValMap);
        return setupInfoMap;
    }

    /**
     * <p>
     * 查询薪酬成本设定结果
     * </p>
     *
     * @param calTaskId 计算任务ID
     * @param salaryfileList 人员档案集合
     * @return costSetupArr
     */
    public static DynamicObject[] queryCostSetUpArr(Long calTaskId, List<Long> salaryfileList) {
        SWCDataServiceHelper costSetupRstHelper = new SWCDataServiceHelper("pcs_costsetuprst");
        // Rows must belong to the task and have a salary file id in the given list.
        QFilter calTaskFilter = new QFilter("caltask.id", "=", calTaskId);
        calTaskFilter.and(new QFilter("salaryfile.id", "in", salaryfileList));
        String properties =
            "caltask,salaryfile,salaryitem,costadapter,percentage,defcostsetupconst,defcostsetupconstval,maxmount,isrevealdetail,costitem";
        return costSetupRstHelper.query(properties, new QFilter[] {calTaskFilter});
    }

    /**
     * Reads the task's payroll group version and finds mapping rows that have a payroll-group map
     * object, that version as source and status "C". Ordering by modifytime descending makes the
     * most recently modified mapping the one returned. It returns null when no mapping exists, and
     * otherwise the mapping's cost adaption object.
     */
    public static DynamicObject queryCostAdapterIdByCalTaskId(Long calTaskId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsas_calpayrolltask");
        DynamicObject calTaskObj = serviceHelper.queryOne("payrollgroupv", calTaskId);
        Long payrollGroupVid = calTaskObj.getLong("payrollgroupv.id");
        serviceHelper.setEntityName("pcs_costadaptionmap");
        DynamicObject dynamicObject =
            serviceHelper.queryOne("costadaption", new QFilter[] {
                new QFilter("mapobj", "=", SWCCostConstants.MAPOBJ_PAYROLLGROUP),
                new QFilter("source", "=", payrollGroupVid), new QFilter("status", "=", "C")},
                    "modifytime desc");
        return dynamicObject == null ? null : dynamicObject.getDynamicObject("costadaption");
    }

    /**
     * Returns allotment detail rows for the task with whatever fields the caller names; the filter
     * compares caltask directly with the id.
     */
    public static DynamicObject[] queryCostAllotByCalTask(String selectProperties, Long calTaskId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_allotdetail");
        return helper.query(selectProperties,
            new QFilter[] {new QFilter("caltask", "=", calTaskId)});
    }

    /**
     * True when at least one calculation person of the task has allotstatus "B".
     */
    public static boolean existCreatedAllotDetailByTaskId(Long calTaskId) {
        QFilter calPersonFilter = new QFilter("caltask", "in", calTaskId);
        calPersonFilter.and(new QFilter("allotstatus", "=", "B"));
        SWCDataServiceHelper calPersonHelper = new SWCDataServiceHelper("hsas_calperson");
        return calPersonHelper.isExists(new QFilter[] {calPersonFilter});
    }

    /**
     * Reads the allot task with the given id and returns its id and caltask fields.
     */
    public static DynamicObject getCostAllotCalTaskId(Long costAllocationId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_allottask");
        QFilter filter = new QFilter("id", "=", costAllocationId);
        return helper.queryOne("id,caltask", new QFilter[] {filter});
    }

    /**
     * Checks the task's org and payroll group against the permitted sets for the allot detail
     * entity under fixed app and permission-item ids.
     */
    public static boolean checkGenerateAllotPerm(long calTaskId) {
        // 校验核算组织及算薪组权限
        DynamicObject calTaskDy = queryCalPalRollTaskObj(calTaskId);
        long orgId = calTaskDy.getLong("org.id");
        long payrollGroupId = calTaskDy.getLong("payrollgroup.id");
        Set<Long> payRollCalSet = SWCPermissionServiceHelper.getPayrollCalSetByPermItem("1ANC8T4UC434",
            "pcs_allotdetail", "47150e89000000ac");
        Set<Long> payrollGroupIdSet = SWCPermissionServiceHelper.getPayrollGrpSetByPermItem("1ANC8T4UC434",
            "pcs_allotdetail", "47150e89000000ac");
        // A null set places no limit on that dimension, while a non-null set must contain the id.
        // For example, an org set {10, 20} with task org 30 logs and returns false.
        if ((payRollCalSet != null && !payRollCalSet.contains(orgId))
                || (payrollGroupIdSet != null && !payrollGroupIdSet.contains(payrollGroupId))) {
            LOGGER.info("dimvalueresult no perm");
            return false;
        }
        return true;
    }

    /**
     * Finds the allot task linked to the calculation task and returns its id, caltask and
     * costtaskstatus.
     */
    public static DynamicObject queryCostAllotByCalTaskId(Long calTaskId) {
        SWCDataServiceHelper costAllocationHelper = new SWCDataServiceHelper("pcs_allottask");
        return costAllocationHelper.queryOne("id,caltask,costtaskstatus",
            new QFilter[] {new QFilter("caltask.id", "=", calTaskId)});
    }

}
