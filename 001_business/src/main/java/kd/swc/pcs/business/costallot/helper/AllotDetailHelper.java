/*
 * Checks whether a payroll calculation task is ready for cost allocation detail generation, and
 * then starts that generation. validateCostAllotDeatail runs a fixed chain of checks on one shared
 * CostAllotValidateResult and stops at the first check that sets its flag. validateAdapter stores
 * the cost dimension scheme object in that result, and later checks read it back from there. Once
 * the checks pass, dealCostAllotDeatail finds the calculation persons in scope, saves a progress
 * record and app-cache progress state, opens a modal progress form and calls the remote generation
 * service. Static helpers also check amount widths and list salary files that already have
 * allocation details.
 */
package kd.swc.pcs.business.costallot.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.swc.hsbp.business.costallocation.entity.CostAllocationProgressInfo;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.enums.CalPayrollTaskStateEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costallot.service.PCSAllotExrateService;
import kd.swc.pcs.business.costallot.vo.CostAllotValidateResult;
import kd.swc.pcs.business.costcfg.CostAllocationHelper;
import kd.swc.pcs.common.enums.CostAllotFeedbackEnum;

/**
 * 生成分摊明细 助手
 */
public class AllotDetailHelper {
    
    private static final Log LOGGER = LogFactory.getLog(AllotDetailHelper.class);
    /**
     * Largest number of characters allowed in the plain-string integer part of an amount; see
     * validateAmt for how it is counted.
     */
    private static final int MAX_LEN = 13;
    
    /**
     * 校验多个金额，返回错误描述
     * 
     * @param salaryItem
     * @param amtArr
     * @return
     */
    public static String validateAmtArr(String salaryItem, BigDecimal... amtArr) {
        // An empty string means every amount passed. A non-empty string is the formatted error for
        // the salary item.
        String validateResult = "";
        // With no amounts at all, the loop does not run and the result stays empty, so validation
        // passes.
        for (int i = 0; i < amtArr.length; i++) {
            // 若有一条校验失败，则立即跳出 返回描述
            if (!validateAmt(amtArr[i])) {
                validateResult = String.format(CostAllotFeedbackEnum.AMT_FORMAT_ERROR.getDesc().getDescription(), salaryItem);
                break;
            }
        }
        return validateResult;
    }
    
    /**
     * 金额大小校验
     * 
     * @param amt
     * @return
     */
    private static boolean validateAmt(BigDecimal amt) {
        if (amt == null) {
            LOGGER.error("【金额大小校验】传入的金额为空");
            return false;
        }
        // 取整数部分（截去小数）后校验位数
        BigDecimal integerAmt = amt.setScale(0, BigDecimal.ROUND_DOWN);
        String integerAmtStr = integerAmt.toPlainString();
        // The length is taken from the plain string, so a minus sign counts: -1234567890123 is 14
        // characters and fails, even though its positive value would pass.
        if (integerAmtStr.length() > MAX_LEN) {
            return false;
        }
        return true;
    }
    
    /**
     * 生成成本分摊明细前置校验
     * 
     * @param calTaskId
     * @param costAllotValidateResult
     * @return
     */
    public CostAllotValidateResult validateCostAllotDeatail(Long calTaskId, CostAllotValidateResult costAllotValidateResult) {
        // 一：转分摊明细前置校验
        // 1.1证书校验
        costAllotValidateResult = validateCert(costAllotValidateResult);
        if (costAllotValidateResult.isFlag()) {
            return costAllotValidateResult;
        }
        // 1.2核算任务状态校验
        costAllotValidateResult = validateCalTaskStatus(calTaskId, costAllotValidateResult);
        if (costAllotValidateResult.isFlag()) {
            return costAllotValidateResult;
        }
        LOGGER.info("validateCostAllotDeatail validateCalTaskStatus end 1-2");
        
        // 1.3人力成本维度方案校验
        costAllotValidateResult = validateAdapter(calTaskId, costAllotValidateResult);
        if (costAllotValidateResult.isFlag()) {
            return costAllotValidateResult;
        }
        
        // 1.4是否存在参与成本分摊的薪酬项目
        costAllotValidateResult = validateSalaryItemIsAllot(calTaskId, costAllotValidateResult);
        if (costAllotValidateResult.isFlag()) {
            return costAllotValidateResult;
        }
        LOGGER.info("validateCostAllotDeatail validateSalaryItemIsAllot end 1-4");
        
        // 1.5汇率校验
        costAllotValidateResult = validateExistRate(calTaskId, costAllotValidateResult);
        if (costAllotValidateResult.isFlag()) {
            return costAllotValidateResult;
        }
        
        // 1.6当前核算任务下是否有对应的核算人员校验
        costAllotValidateResult = validateCalPersonStatus(calTaskId, costAllotValidateResult);
        if (costAllotValidateResult.isFlag()) {
            if (costAllotValidateResult.isFlag()) {
                return costAllotValidateResult;
            }
            LOGGER.info("validateCostAllotDeatail validateCalTaskStatus end 1-6");
        }
        
        // 1.7 判断是否存在已生成分配单的成本分摊信息
        validateAllotBillStatus(calTaskId, costAllotValidateResult);
        if (costAllotValidateResult.isFlag()) {
            return costAllotValidateResult;
        }
        LOGGER.info("validateCostAllotDeatail validateAllotBillStatus end 1-7");
        
        // 1.8是否生成成本分摊结构
        costAllotValidateResult = validateCalTaskCostSetup(calTaskId, costAllotValidateResult);
        if (costAllotValidateResult.isFlag()) {
            return costAllotValidateResult;
        }
        LOGGER.info("validateCostAllotDeatail validateCalTaskCostSetup end 1-8");
        
        // 1.9是否最新成本设置
        costAllotValidateResult = validateIsLatest(calTaskId, costAllotValidateResult);
        if (costAllotValidateResult.isFlag()) {
            return costAllotValidateResult;
        }
        LOGGER.info("validateCostAllotDeatail validateIsLatest end 1-9");
        
        // On success, an empty allot map is attached to the result. Failed paths return before
        // this point and never set the map.
        Map<String, Object> createResultMap = new HashMap<>(1);
        costAllotValidateResult.setAllotMap(createResultMap);
        
        return costAllotValidateResult;
    }
    
    private CostAllotValidateResult validateCalPersonStatus(Long calTaskId, CostAllotValidateResult costAllotValidateResult) {
        // 1.6当前核算任务下是否有对应的核算人员校验,先判断是否有权限，再判断是否存在分摊状态不为已生成的核算记录
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calperson");
        // Both counts below start from this task filter, so the permission rule applies to each of
        // them.
        QFilter calPersonFilter = new QFilter("caltask", "=", calTaskId);
        // 权限校验
        long currUserId = RequestContext.get().getCurrUserId();
        // A null rule means there is no data restriction for this user, and the count then covers
        // every calculation person in the task.
        QFilter salaryFileFilter = SWCPermissionServiceHelper.getDataRuleForBdProp(currUserId, "1ANC8T4UC434", "pcs_allotdetail",
            "salaryfile", "47150e89000000ac");
        if (salaryFileFilter != null) {
            calPersonFilter.and(salaryFileFilter);
        }
        // The first count uses permission scoping only. Zero means the user cannot see any salary
        // file in the task, and that gets its own message.
        int permCount = helper.count(new QFilter[] {calPersonFilter});
        if (permCount == 0) {
            costAllotValidateResult.setFlag(true);
            costAllotValidateResult.setMessage(ResManager.loadKDString("当前核算任务下没有符合生成分摊明细的薪资档案。", "CostAllotGenerateSchemePlugin_2",
                "swc-pcs-business", new Object[0]));
            return costAllotValidateResult;
            
        }
        // The second count also excludes records whose allocation status is "B". If all visible
        // records have that status, the task fails with the audit and status message.
        calPersonFilter.and(new QFilter("allotstatus", "!=", "B"));
        int count = helper.count(new QFilter[] {calPersonFilter});
        if (count == 0) {
            costAllotValidateResult.setFlag(true);
            costAllotValidateResult.setMessage(
                ResManager.loadKDString("只有已审核且分摊状态不为已生成的核算记录，才能生成分摊明细。", "AllotDetailHelper_9", "swc-pcs-business", new Object[0]));
        }
        return costAllotValidateResult;
    }
    
    private CostAllotValidateResult validateCalTaskStatus(Long calTaskId, CostAllotValidateResult costAllotValidateResult) {
        DynamicObject calTaskInfo = getCalTaskInfo(calTaskId, "number,taskstatus");
        // The number field is read only to fill the {0} placeholder of the failure message.
        if (!checkCalTaskStatus(calTaskInfo.getString("taskstatus"))) {
            costAllotValidateResult.setFlag(true);
            costAllotValidateResult
                .setMessage(ResManager.loadKDString("{0}：核算任务未审核，无法生成分摊明细。", "AllotDetailHelper_8", "swc-pcs-business", new Object[] {calTaskInfo.getString("number")}));
        }
        return costAllotValidateResult;
    }
    
    /**
     * 只有已审核、审批中、审批通过、审批未通过的记录才能生成分摊明细
     * 
     * @param payRollTaskStatus
     * @return true-是，false-否
     */
    private boolean checkCalTaskStatus(String payRollTaskStatus) {
        // The task status passes only if it matches one of four codes: audit, approving, approved,
        // or approval not passed. Any other status, including draft-like states, fails.
        return SWCStringUtils.equals(CalPayrollTaskStateEnum.AUDIT.getCode(), payRollTaskStatus)
            || SWCStringUtils.equals(CalPayrollTaskStateEnum.APPROVALEDING.getCode(), payRollTaskStatus)
            || SWCStringUtils.equals(CalPayrollTaskStateEnum.APPROVALED.getCode(), payRollTaskStatus)
            || SWCStringUtils.equals(CalPayrollTaskStateEnum.APPROVALED_NOT_PASS.getCode(), payRollTaskStatus);
    }
    
    public void dealCostAllotDeatail(IFormView view, String className, String strategy, String salaryFile) {
        LOGGER.info("costallotconfirmCallBack begin 2-1");
        IPageCache pageCache = view.getPageCache();
        // The task id comes from the page cache, not from a parameter, so the page must have
        // stored "caltaskid" before this callback runs.
        String calTaskId = pageCache.get("caltaskid");
        
        List<Long> salaryFileList = new ArrayList<>(10);
        if (SWCStringUtils.isNotEmpty(salaryFile)) {
            // 去掉首尾的括号后按", "拆分
            String[] salaryFileListArr = salaryFile.substring(1, salaryFile.length() - 1).split(", ");
            salaryFileList = Arrays.stream(salaryFileListArr).map(Long::valueOf).collect(Collectors.toList());
        }
        // An empty salary file list puts no limit on salary files here, so every permitted
        // calculation person of the task is selected.
        DynamicObject[] calPersonArr = queryCalPersonIdsByCalTaskId(Long.valueOf(calTaskId), salaryFileList, strategy);
        List<Long> calPersonIdList = Arrays.stream(calPersonArr)
            .map(calPerson -> calPerson.getLong("id"))
            .collect(Collectors.toList());
        
        // step2 创建明细进度记录，然后调用生成分摊明细服务
        int costFileNumber = calPersonIdList.size();
        LOGGER.info("costallotconfirmCallBack begin 2-2 size{}", costFileNumber);

        // The number of selected persons becomes the total on the saved progress record. Its id
        // then goes to both the progress form and the remote service, which ties them to the same
        // run.
        long costAllotDetailRecordId = CostAllocationHelper.saveCostRecordInfo(costFileNumber,
            calTaskId, "1");
        // 设置进度条信息
        setCostAllotDetailProgressInfo(calTaskId, costFileNumber);
        String isNeedOpenProgress = (String) view.getFormShowParameter().getCustomParam("isneedopenprogress");
        LOGGER.info("costallotconfirmCallBack begin isNeedOpenProgress{} 2-3", isNeedOpenProgress);
        // 打开进度条界面
        openCostAllotDetailProgress(view, calTaskId, className, costAllotDetailRecordId);
        // The last argument is an empty string. The remote call gets the same person ids, strategy
        // and salary file list that were used for the query above.
        SWCMServiceUtils.invokeSWCService("hscs", "IHSCSCostAllotDetailService", "generateAllotDetail", new Object[] {
            Long.valueOf(calTaskId), costAllotDetailRecordId, calPersonIdList, strategy, salaryFileList, ""});
        try {
            // After a one-second pause, the calling view is refreshed. If the thread is
            // interrupted, the refresh is skipped.
            Thread.sleep(1000);
            view.invokeOperation("refresh");
        } catch (InterruptedException e) {
        
        }
    }
    
    public static DynamicObject[] queryCalPersonIdsByCalTaskId(Long calTaskId, List<Long> salaryFileList, String strategy) {
        // Filters are combined: task id, then the optional salary file ids, then the status
        // exclusion for strategy "3", and finally the user's data permission rule.
        QFilter calPersonFilter = new QFilter("caltask", "=", calTaskId);
        if (!CollectionUtils.isEmpty(salaryFileList)) {
            calPersonFilter.and(new QFilter("salaryfile.id", "in", salaryFileList));
        }
        // Only strategy "3" skips records whose allocation status is "B". Other strategy values
        // keep them, so they can be generated again.
        if (SWCStringUtils.equals("3", strategy)) {
            calPersonFilter.and(new QFilter("allotstatus", "!=", "B"));
        }
        long currUserId = RequestContext.get().getCurrUserId();
        QFilter salaryFileFilter = SWCPermissionServiceHelper.getDataRuleForBdProp(currUserId, "1ANC8T4UC434", "pcs_allotdetail",
            "salaryfile", "47150e89000000ac");
        if (salaryFileFilter != null) {
            calPersonFilter.and(salaryFileFilter);
        }
        SWCDataServiceHelper calPersonHelper = new SWCDataServiceHelper("hsas_calperson");
        // Only the id field is selected; callers map the rows to calculation person ids.
        return calPersonHelper.query("id", new QFilter[] {calPersonFilter});
    }
    
    private void openCostAllotDetailProgress(IFormView view, String calTaskId, String className, long costAllotDetailRecordId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("pcs_costallotdetailprog");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("caltaskid", calTaskId);
        // The parent page id and record id are passed as strings so that the progress form can
        // find its caller and the matching progress record. Closing the form triggers the callback
        // on className under the action id "pcs_costallotdetailprog".
        showParameter.setCustomParam("parentPageId", view.getPageId());
        showParameter.setCustomParam("costAllotDetailRecordId", String.valueOf(costAllotDetailRecordId));
        CloseCallBack closeCallBack = new CloseCallBack(className, "pcs_costallotdetailprog");
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }
    
    private void setCostAllotDetailProgressInfo(String calTaskId, int costFileNumber) {
        CostAllocationProgressInfo progress = new CostAllocationProgressInfo();
        progress.setTotal(costFileNumber);
        progress.setStartDate(new Date());
        progress.setStatus(0);
        // The key is scoped to one task, e.g. task 100 gives "cache_costallotdetail_key_100".
        // Status 0 and the current date mark a new run.
        String key = String.format("cache_costallotdetail_key_%s", calTaskId);
        SWCAppCache.get("pcs").put(key, progress);
        // Clears any termination marker left in the app cache for this task, so a marker from an
        // earlier run is gone before the new run starts.
        AppCache.get("pcs").remove(String.format("isdetailtermination_%s", calTaskId));
    }
    
    /**
     * 证书校验
     *
     * @param costAllotValidateResult
     * @return
     */
    private CostAllotValidateResult validateCert(CostAllotValidateResult costAllotValidateResult) {
        // 证书校验 根据业务对象id查询证书组id
        String groupIdByBizObjID = HRCertCommonHelper.getGroupIdByBizObjID("1ANC8T4UC434", "pcs_allotdetail");
        // An empty group id fails the chain, but no message is set here, so callers see a true
        // flag with whatever message the result already held.
        if (SWCStringUtils.isEmpty(groupIdByBizObjID)) {
            costAllotValidateResult.setFlag(true);
        }
        return costAllotValidateResult;
    }
    
    /**
     * 人力成本维度方案校验
     * 
     * @param calTaskId
     * @param costAllotValidateResult
     * @return
     */
    private CostAllotValidateResult validateAdapter(Long calTaskId, CostAllotValidateResult costAllotValidateResult) {
        DynamicObject costAdapterObj = CostAllotHelper.queryCostAdapterIdByCalTaskId(calTaskId);
        if (costAdapterObj == null) {
            costAllotValidateResult.setFlag(true);
            costAllotValidateResult.setMessage(ResManager.loadKDString("任务所属薪资核算组没有对应的人力成本维度方案。", "AllotDetailHelper_1",
                "swc-pcs-business", new Object[0]));
        }
        // The scheme object is stored even when it is null; in that case the flag is already true,
        // so the chain stops before any reader uses it.
        costAllotValidateResult.setDynamicObject(costAdapterObj);
        return costAllotValidateResult;
    }
    
    /**
     * 汇率校验
     * 
     * @param calTaskId
     * @param costAllotValidateResult
     * @return
     */
    private CostAllotValidateResult validateExistRate(Long calTaskId, CostAllotValidateResult costAllotValidateResult) {
        // Relies on validateAdapter having stored a non-null scheme object earlier in the chain.
        DynamicObject dynamicObject = costAllotValidateResult.getDynamicObject();
        // 兑换币别：人力成本维度方案中的币别
        String currencyId = dynamicObject.getString("currency.id");
        String currencyName = dynamicObject.getString("currency.name");
        // 核算币别： 薪资核算组的币别
        DynamicObject calTaskInfo = getCalTaskInfo(calTaskId, "payrollgroupv,exratedate");
        long exrateTableId = calTaskInfo.getLong("payrollgroupv.exratetable.id");
        String exrateTableName = calTaskInfo.getString("payrollgroupv.exratetable.name");
        
        long calCurrencyId = calTaskInfo.getLong("payrollgroupv.currency.id");
        String calCurrencyName = calTaskInfo.getString("payrollgroupv.currency.name");
        // 汇率日期
        Date exrateDate = calTaskInfo.getDate("exratedate");
        String exrateDateStr = SWCDateTimeUtils.format(exrateDate, "yyyy-MM-dd");
        PCSAllotExrateService allotExrateService = new PCSAllotExrateService();
        // Rates are looked up in both directions, from the calculation currency to the scheme
        // currency and back, on the task's exchange rate date and table. Each missing direction
        // fails the check on its own.
        ExchangeRateInfo calCurrency2CostCurrencyRate =
            allotExrateService.getExrate(calCurrencyId, Long.valueOf(currencyId), exrateDate, exrateTableId);
        if (calCurrency2CostCurrencyRate == null) {
            String message = ResManager.loadKDString("在“{0}”汇率表中，未找到日期为{1}“{2}”兑“{3}”的汇率。", "AllotDetailHelper_3",
                "swc-pcs-business", new Object[] {exrateTableName, exrateDateStr, calCurrencyName, currencyName});
            costAllotValidateResult.setFlag(true);
            costAllotValidateResult.setMessage(message);
        }
        
        ExchangeRateInfo costCurrency2CalCurrencyRate =
            allotExrateService.getExrate(Long.valueOf(currencyId), calCurrencyId, exrateDate, exrateTableId);
        // If both directions are missing, this second message replaces the first, so only the
        // reverse pair is reported.
        if (costCurrency2CalCurrencyRate == null) {
            String message = ResManager.loadKDString("在“{0}”汇率表中，未找到日期为{1}“{2}”兑“{3}”的汇率。", "AllotDetailHelper_3",
                "swc-pcs-business", new Object[] {exrateTableName, exrateDateStr, currencyName, calCurrencyName});
            costAllotValidateResult.setFlag(true);
            costAllotValidateResult.setMessage(message);
        }
        return costAllotValidateResult;
    }
    
    /**
     * 是否生成成本分摊结构
     * 
     * @param calTaskId
     * @param costAllotValidateResult
     * @return
     */
    private CostAllotValidateResult validateCalTaskCostSetup(Long calTaskId, CostAllotValidateResult costAllotValidateResult) {
        // The checks run in order: a structure must exist, then none may be invalid. Each failure
        // returns at once with its own message.
        boolean isOwnCostSetUp = CostAllotHelper.isOwnCostSetUp(calTaskId);
        LOGGER.info("validateCostAllotDeatail isOwnCostSetUp end");
        if (!isOwnCostSetUp) {
            costAllotValidateResult.setFlag(true);
            costAllotValidateResult.setMessage(ResManager.loadKDString("当前核算任务无对应的成本分摊结构，请生成成本分摊结构后重试。",
                "AllotDetailHelper_7", "swc-pcs-business", new Object[0]));
            return costAllotValidateResult;
        }
        
        boolean flag = CostAllotHelper.isOwnErrorCostSetUp(calTaskId);
        LOGGER.info("validateCostAllotDeatail isOwnErrorCostSetUp end");
        if (flag) {
            costAllotValidateResult.setFlag(true);
            costAllotValidateResult.setMessage(ResManager.loadKDString("当前核算任务对应的成本分摊结构任务存在无效成本分摊结构，请修改后重试。",
                "AllotDetailHelper_4", "swc-pcs-business", new Object[0]));
            return costAllotValidateResult;
        }
        
        // The count is logged as a step, but its return value is not used, and it never changes
        // the result.
        CostAllotHelper.countOwnErrorCostSetUp(calTaskId);
        LOGGER.info("validateCostAllotDeatail countOwnErrorCostSetUp end");
        return costAllotValidateResult;
    }
    
    /**
     * 校验系统中是否存在参与成本分摊的薪酬项目
     * 
     * @param calTaskId
     * @param costAllotValidateResult
     * @return
     */
    private CostAllotValidateResult validateSalaryItemIsAllot(Long calTaskId, CostAllotValidateResult costAllotValidateResult) {
        Map<Long, DynamicObject> salaryItemIdListByCalTaskId = CostAllotHelper.getSalaryItemIdListByCalTaskId(calTaskId);
        boolean isEmpty = salaryItemIdListByCalTaskId.isEmpty();
        if (isEmpty) {
            costAllotValidateResult.setFlag(true);
            costAllotValidateResult.setMessage(ResManager.loadKDString("计算规则中无参与成本分摊的薪酬项目，无法生成分摊明细。", "AllotDetailHelper_5",
                "swc-pcs-business", new Object[0]));
        }
        return costAllotValidateResult;
    }
    
    /**
     * 是否最新设置规则
     * 
     * @param calTaskId
     * @param costAllotValidateResult
     * @return
     */
    private CostAllotValidateResult validateIsLatest(Long calTaskId, CostAllotValidateResult costAllotValidateResult) {
        // 成本分摊结构的最后更新时间
        Date costAllocationModifyDate = CostAllotHelper.queryCostAllocationModifyDate(calTaskId);
        Long costAdapterId = costAllotValidateResult.getDynamicObject().getLong("id");
        // 成本维度方案最后更新时间是否大于成本分摊结构生成的时间
        boolean isLaterThanCostAllocationModifyDate =
            CostAllotHelper.costCfgModifyTimeIsLaterThanCostAllocationModifyDate(costAdapterId, costAllocationModifyDate);
        // The modified-date check blocks only when no allocation detail exists yet for the task.
        // Once details exist, a newer cost configuration does not fail this check.
        boolean flag = CostAllotHelper.existCreatedAllotDetailByTaskId(calTaskId);
        if (!flag && isLaterThanCostAllocationModifyDate) {
            costAllotValidateResult.setFlag(true);
            costAllotValidateResult.setMessage(ResManager.loadKDString("成本设置有变，请重新生成成本分摊结构。", "AllotDetailHelper_6",
                "swc-pcs-business", new Object[0]));
            // Code "1" is set only on this failure path, which lets callers tell it apart from the
            // other failures that carry only a message.
            costAllotValidateResult.setCode("1");
        }
        return costAllotValidateResult;
    }
    
    /**
     * 判断是否存在已生成分配单的成本分摊信息,成本分摊的核算任务下的分摊状态值为已生成
     * 
     * @param costAllotValidateResult
     * @return
     */
    private CostAllotValidateResult validateAllotBillStatus(Long calTaskId, CostAllotValidateResult costAllotValidateResult) {
        DynamicObject[] dynamicObjects = CostAllotHelper.queryCostAllotByCalTask("allotbillstatus", calTaskId);
        // A null or empty query result passes. The check fails only if at least one row has
        // allotbillstatus "B", however many other rows there are.
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            Set<String> allotBillStatusSet =
                Arrays.stream(dynamicObjects).map(allotObj -> allotObj.getString("allotbillstatus")).collect(Collectors.toSet());
            if (allotBillStatusSet.contains("B")) {
                costAllotValidateResult.setFlag(true);
                costAllotValidateResult.setMessage(ResManager.loadKDString("已生成分配单的分摊明细，不能重复生成。", "AllotDetailHelper_2",
                    "swc-pcs-business", new Object[0]));
            }
        }
        return costAllotValidateResult;
    }
    
    /**
     * 查询核算任务信息
     * 
     * @param taskId
     * @param selectProperties
     * @return
     */
    protected DynamicObject getCalTaskInfo(long taskId, String selectProperties) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calpayrolltask");
        // Looks up the task by primary key and loads only the listed properties; callers read only
        // those fields from the returned object.
        return helper.queryOne(selectProperties, taskId);
    }
    
    /**
     * 根据核算任务id获取已经创建分摊详情的薪资档案id集合
     * 
     * @param calTaskId
     * @return
     */
    public static List<Long> getExistSalaryFileNumber(long calTaskId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_allotdetail");
        QFilter taskQFilter = new QFilter("caltask.id", "=", calTaskId);
        DynamicObject[] queryResult = helper.query("salaryfile.id", new QFilter[] {taskQFilter});
        // The list gets one entry per allocation detail row, so a salary file with several detail
        // rows appears more than once.
        List<Long> salaryFileList = new ArrayList<>(queryResult.length);
        for (DynamicObject dynamicObject : queryResult) {
            long salaryFileId = dynamicObject.getLong("salaryfile.id");
            salaryFileList.add(salaryFileId);
        }
        return salaryFileList;
    }
    
}
