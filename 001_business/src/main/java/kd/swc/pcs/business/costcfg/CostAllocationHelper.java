/*
 * Supports salary cost allocation for a payroll calculation task, from choosing the salary file
 * scope to starting cost generation, and also fills cost-setup entry rows. A form's closed
 * callback is handled by setCostInfoToCache, which stores the file scope and counts in the view's
 * page cache under fixed keys and asks the user to confirm. preGenerateSetUp must run after that
 * on the same page cache. It checks permission, then saves or updates the task's allocation record
 * and saves a new execution record. It seeds progress in the "pcs" app cache, opens a modal
 * progress form and calls the remote generation service. The cost-structure queries build maps
 * keyed "basedata" or "text" plus the dimension id, and the two entry setters use those maps to
 * fill fixed and dynamic columns of a new row.
 */
package kd.swc.pcs.business.costcfg;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.swc.hsbp.business.costallocation.entity.CostAllocationProgressInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

public class CostAllocationHelper {
    /**
     * Maps each fixed entry column to the field read from the matched salary-item row in
     * setEntryFixColumnInfo. The getter returns this same static map, so any change a caller makes
     * is seen by every later caller.
     */
    private static Map<String, String> costSetUpFixPropertiesMap = new HashMap<>();

    static{
        // basedata10001 and basedata10008 are still listed here, but setEntryFixColumnInfo fills
        // them from its own arguments and never reads their mapped value.
        costSetUpFixPropertiesMap.put("basedata10001","salaryitem");
        costSetUpFixPropertiesMap.put("text10002","");
        costSetUpFixPropertiesMap.put("text10003","");
        costSetUpFixPropertiesMap.put("checkbox10006","isrevealdetail");
        costSetUpFixPropertiesMap.put("decimal10007","percentage");
        costSetUpFixPropertiesMap.put("basedata10008","calcurrencyid");
    }

    public static Map<String, String> getCostSetUpFixPropertiesMap() {
        return costSetUpFixPropertiesMap;
    }

    /**
     * 工资归集耗时
     * @param createTime
     * @param finishTime
     * @return
     */
    public static String getUseTime(Date createTime,Date finishTime){
        // The three unit labels come from the resource bundle, so the result text follows the
        // current language.
        String secondDes = ResManager.loadKDString("秒","CostAllocationHelper_0","swc-pcs-business",new Object[0]);
        String minuteDes = ResManager.loadKDString("分钟","CostAllocationHelper_1","swc-pcs-business",new Object[0]);
        String hourDes = ResManager.loadKDString("小时","CostAllocationHelper_2","swc-pcs-business",new Object[0]);
        // char plus String concatenates, giving "1" followed by the seconds label. This default
        // survives only when both dates are present and differ by less than one whole second. Null
        // inputs give an empty string instead.
        String useTime = '1'+secondDes;
        if(null == createTime || null == finishTime){
            useTime = "";
        }else{
            // Integer division drops milliseconds: 3,725,400 ms becomes 3725 s.
            long between = (finishTime.getTime()-createTime.getTime())/1000;
            if(between != 0){
                StringBuilder sb = new StringBuilder();
                // Worked trace for 3725 s: hour 1, minute 125/60 = 2, second 5, giving "1h2m5s" in
                // the loaded labels. Once hours are non-zero, minutes and seconds are printed even
                // when zero. 90 s gives minutes and seconds only, and 45 s gives seconds only.
                long hour = between/3600;
                long minute = between%3600/60;
                long second = between%60;
                if(hour != 0){
                    sb.append(hour).append(hourDes);
                    sb.append(minute).append(minuteDes);
                    sb.append(second).append(secondDes);
                }else if(minute != 0){
                    sb.append(minute).append(minuteDes);
                    sb.append(second).append(secondDes);
                }else{
                    sb.append(second).append(secondDes);
                }
                useTime = sb.toString();
            }
        }
        return useTime;
    }

    /**
     * 记录成本归集信息
     * @param pageCache
     * @param calTaskId
     * @param costAdapterId
     * @return
     */
    private static long saveCostAllocationInfo(IPageCache pageCache, String calTaskId, String costAdapterId){
        // 核算任务人数
        String calTaskPersonNumber = pageCache.get("caltaskpersonnum");
        // 薪资档案数
        String costFileNumber = pageCache.get("salaryfilenumber");
        // Saves the allocation header for the calculation task. The counts it needs come from the
        // page cache that setCostInfoToCache filled.
        SWCDataServiceHelper costAllocationHelper = new SWCDataServiceHelper("pcs_costallocation");
        // Reuses the task's existing allocation row when there is one, so a task keeps one header
        // across reruns. createtime is only set on a new row, while the modifier and modify time
        // are refreshed each run.
        DynamicObject costAllocationDy = queryCostAllocationByCalTaskId(Long.valueOf(calTaskId));
        if(costAllocationDy==null){
            costAllocationDy = costAllocationHelper.generateEmptyDynamicObject();
            costAllocationDy.set("createtime",new Date());
        }
        costAllocationDy.set("caltask",calTaskId);
        // The same status value is written on the execution record in
        // saveCostAllocationRecordInfo.
        costAllocationDy.set("costtaskstatus","2");
        long userId = RequestContext.get().getCurrUserId();
        costAllocationDy.set("status","A");
        costAllocationDy.set("enable","1");
        costAllocationDy.set("viewdetail","0");
        costAllocationDy.set("creator",userId);
        costAllocationDy.set("modifier",userId);
        costAllocationDy.set("modifytime",new Date());
        // costfilenum is the file count after strategy filtering. caltaskpersonnum is the task's
        // file count before filtering.
        costAllocationDy.set("costfilenum",costFileNumber);
        costAllocationDy.set("caltaskpersonnum",calTaskPersonNumber);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calpayrolltask");
        QFilter qFilter = new QFilter("id","=",Long.valueOf(calTaskId));
        // The period fields read next come from the task's period reference. payrolldatestr is
        // only written when a period date exists, so an existing row keeps its old value
        // otherwise.
        DynamicObject calTaskDy = helper.queryOne("id,period", new QFilter[]{qFilter});
        long periodId = calTaskDy.getLong("period.id");
        Date date = calTaskDy.getDate("period.perioddate");
        if(date!=null){
            // Formats the period date as a four-digit year, a hyphen and a two-digit month.
            String format = SWCDateTimeUtils.format(date, "yyyy-MM");
            costAllocationDy.set("payrolldatestr",format);
        }
        // The HR organisation is derived from the cost adapter, not from the calculation task.
        long adaptionOrgId = CostCfgHelper.getAdaptionOrgId(Long.valueOf(costAdapterId));
        costAllocationDy.set("hrorg",adaptionOrgId);
        costAllocationDy.set("costadapter",costAdapterId);
        costAllocationDy.set("period",periodId);
        costAllocationHelper.saveOne(costAllocationDy);
        // The id is read from the object after saveOne. preGenerateSetUp passes it to the progress
        // form and to the generation service.
        return costAllocationDy.getLong("id");
    }

    /**
     * 记录成本归集执行单据
     * @param costFileNum
     * @param calTaskId
     * @param recordtype
     * @return
     */
    private static DynamicObject saveCostAllocationRecordInfo(int costFileNum,String calTaskId,String recordtype){
        SWCDataServiceHelper costRecordHelper = new SWCDataServiceHelper("pcs_costrecord");
        DynamicObject costAllocationRecordDy = costRecordHelper.generateEmptyDynamicObject();
        SWCDataServiceHelper calTaskHelper = new SWCDataServiceHelper("hsas_calpayrolltask");
        QFilter filter = new QFilter("id","=",Long.parseLong(calTaskId));
        // Loads the task's number and its period and period type numbers to build readable record
        // identifiers.
        DynamicObject calTaskDy = calTaskHelper.queryOne("id,number,period.number,periodtype.number,", new QFilter[]{filter});
        String calTaskNumber = calTaskDy.getString("number");
        String periodNumber = calTaskDy.getString("period.number");
        String periodTypeNumber = calTaskDy.getString("periodtype.number");
        // 核算期间
        if(periodNumber == null){
            costAllocationRecordDy.set("calperiodnumber","");
        }else{
            String calPeriodAndTypeNumber = periodTypeNumber +'-'+ periodNumber;
            costAllocationRecordDy.set("calperiodnumber",calPeriodAndTypeNumber);
        }
        // 核算任务
        costAllocationRecordDy.set("caltask",calTaskId);
        // 自动维护
        String recordNumber = getRecordNumber();
        // The record number joins the task number and a fresh code-rule number, for example
        // "T001-0005". saveCostRecordInfo later reuses it as the file name.
        costAllocationRecordDy.set("recordnumber",calTaskNumber + '-' + recordNumber);
        // 状态
        costAllocationRecordDy.set("costtaskstatus","2");
        // 创建时间
        costAllocationRecordDy.set("createtime",new Date());
        long userId = RequestContext.get().getCurrUserId();
        // 操作人员
        costAllocationRecordDy.set("creator",userId);
        // 修改人
        costAllocationRecordDy.set("modifier",userId);
        // 修改时间
        costAllocationRecordDy.set("modifytime",new Date());
        // 总数
        costAllocationRecordDy.set("totalcount",costFileNum);
        // 失败数
        costAllocationRecordDy.set("failcount",0);
        // The record type comes from the caller; preGenerateSetUp passes "0".
        costAllocationRecordDy.set("recordtype",recordtype);
        costRecordHelper.saveOne(costAllocationRecordDy);
        return costAllocationRecordDy;
    }

    /**
     * 获取编号
     * @return
     */
    private static String getRecordNumber(){
        // A blank pcs_costrecord object is handed to the code rule service, so the number is drawn
        // from the rule configured for that entity.
        SWCDataServiceHelper costRecordHelper = new SWCDataServiceHelper("pcs_costrecord");
        DynamicObject costRecordDy = costRecordHelper.generateEmptyDynamicObject();
        return CodeRuleServiceHelper.getNumber("pcs_costrecord",costRecordDy,null);
    }

    /**
     * 获取必填的列
     * @param costStruId
     * @return
     */
    public static Map<String,String> queryCostStruMustInputField(long costStruId){
        // 查询成本要素对应的成本结构
        SWCDataServiceHelper costStruHelper = new SWCDataServiceHelper("lcs_coststru");
        // Reads the structure's dimension entries, including each dimension's value type, name and
        // required flag.
        QFilter filter = new QFilter("id","=",costStruId);
        DynamicObject queryResult = costStruHelper.queryOne("id,dimensionentry,costdimension,storageset,costdimension.valuetype,costdimension" +
                ".name,isrequired", new QFilter[]{filter});
        DynamicObjectCollection dimensionEntryColl = queryResult.getDynamicObjectCollection("dimensionentry");
        // 成本要素对应的成本结构维度必填列信息
        Map<String,String> mustInputFieldMap = new HashMap<>(16);
        for(DynamicObject dimensionDy: dimensionEntryColl){
            // 成本结构维度结构id
            long costDimensionId = dimensionDy.getLong("costdimension.id");
            // 维度值类型
            String valueType = dimensionDy.getString("costdimension.valuetype");
            String costDimensionName = dimensionDy.getString("costdimension.name");
            String costDimensionIdKey;
            // Builds the column key: value type "1" or "2" gives "basedata"+id, and anything else
            // gives "text"+id. For example, dimension 10004 with type "1" becomes "basedata10004",
            // the same naming as the fixed column keys above.
            if("1".equals(valueType) || "2".equals(valueType)){
                // basedata：基础资料
                costDimensionIdKey = "basedata"+String.valueOf(costDimensionId);

            }else{
                // text：文本
                costDimensionIdKey = "text"+String.valueOf(costDimensionId);
            }
            // 核算成本是否必填
            boolean isRequired = dimensionDy.getBoolean("isrequired");
            if(isRequired){
                // Only required dimensions are kept, keyed as above, with the dimension name as
                // the value. A repeated dimension id overwrites the earlier entry.
                mustInputFieldMap.put(costDimensionIdKey,costDimensionName);
            }
        }
        return mustInputFieldMap;
    }

    /**
     * 获取维度列对应的显示属性
     * @param costStruId
     * @return
     */
    public static Map<String,String> queryCostStruShowDisPropMap(long costStruId){
        // 查询成本要素对应的成本结构
        SWCDataServiceHelper costStruHelper = new SWCDataServiceHelper("lcs_coststru");
        QFilter filter = new QFilter("id","=",costStruId);
        // Same query and key scheme as queryCostStruMustInputField, but it reads the display
        // property instead of the required flag.
        DynamicObject queryResult = costStruHelper.queryOne("id,dimensionentry,costdimension,storageset,costdimension.valuetype,costdimension.displayproperty", new QFilter[]{filter});
        DynamicObjectCollection dimensionEntryColl = queryResult.getDynamicObjectCollection("dimensionentry");
        Map<String ,String> baseDataPropMap = new HashMap<>(16);
        for(DynamicObject dimensionDy: dimensionEntryColl){
            long costDimensionId = dimensionDy.getLong("costdimension.id");
            String valueType = dimensionDy.getString("costdimension.valuetype");
            String costDimensionIdKey;
            if("1".equals(valueType) || "2".equals(valueType)){
                costDimensionIdKey = "basedata"+String.valueOf(costDimensionId);
            }else{
                costDimensionIdKey = "text"+String.valueOf(costDimensionId);
            }
            String displayProperty = dimensionDy.getString("costdimension.displayproperty");
            // Every dimension is added here, not just the required ones.
            baseDataPropMap.put(costDimensionIdKey,displayProperty);
        }
        return baseDataPropMap;
    }

    /**
     * 获取成本结构和存储方案
     * @param costStruId
     * @return
     */
    public static DynamicObject queryCostStruObjById(Long costStruId){
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("lcs_coststru");
        // Returns only the structure's id, dimension and storage set fields.
        return serviceHelper.queryOne("id,costdimension,storageset",new QFilter[]{new QFilter("id","=",costStruId)});
    }

    /**
     * 根据核算任务查询成本归集记录
     * @param calTaskId
     */
    public static DynamicObject queryCostAllocationByCalTaskId(Long calTaskId){
        SWCDataServiceHelper costAllocationHelper = new SWCDataServiceHelper("pcs_costallocation");
        // Looks up the header by the task's id. saveCostAllocationInfo uses the result to decide
        // between updating and creating.
        return costAllocationHelper.queryOne("costtaskstatus,id,costfilenum,caltaskpersonnum,caltask,status,enable,viewdetail,creator," +
                "modifier,createtime,modifytime,costfilenum,caltaskpersonnum,payrolldatestr,hrorg,costadapter,period", new QFilter[]{new QFilter("caltask.id","=",calTaskId)});
    }

    /**
     * 归集成本前，缓存归集的薪资档案范围并弹出确认
     * @param e
     */
    public static void setCostInfoToCache(ClosedCallBackEvent e,IFormView view){
        // The return data must hold an Integer under "salaryFileCount", a Long under "calTaskId",
        // a List of Long under "salaryFileIdList" and a String under "generatesStrategy". Any
        // other runtime type fails with a ClassCastException on the casts below.
        Map<String,Object> returnDataMap = (Map<String, Object>) e.getReturnData();
        // 当前核算任务下薪资档案数量
        int salaryFileCount = (int) returnDataMap.get("salaryFileCount");
        Long calTaskId = (Long) returnDataMap.get("calTaskId");
        List<Long> salaryFileIdList = (List<Long>) returnDataMap.get("salaryFileIdList");
        String generateStrategy = (String) returnDataMap.get("generatesStrategy");
        if("3".equals(generateStrategy)){
            // 该策略下只处理尚未生成成本数据的薪资档案
            List<Long> existedSalaryFileIdList = CostSetUpHelper.getExistSalaryFileNumber(calTaskId, false);
            // 移除已存在成本数据的薪资档案
            salaryFileIdList.removeAll(existedSalaryFileIdList);
        }
        // 将归集的成本的档案范围放到缓存中
        String salaryFileIdListJson = JSON.toJSONString(salaryFileIdList);
        // After filtering, the size is what the confirmation shows and what becomes
        // "salaryfilenumber". "caltaskpersonnum" keeps the unfiltered count, 100 in the example.
        int salaryFileSize = salaryFileIdList.size();
        IPageCache pageCache = view.getPageCache();
        // These five page-cache keys are the contract read later by preGenerateSetUp and
        // saveCostAllocationInfo.
        pageCache.put("caltaskid", String.valueOf(calTaskId));
        pageCache.put("salaryfileidlist", salaryFileIdListJson);
        pageCache.put("salaryfilenumber", String.valueOf(salaryFileSize));
        pageCache.put("caltaskpersonnum", String.valueOf(salaryFileCount));
        pageCache.put("generatestrategy", generateStrategy);
        String format = ResManager.loadKDString("当前操作将处理%d条薪资档案，是否确认？","CostAllocationHelper_3","swc-pcs-business",new Object[0]);
        // Nothing is generated here. The answer comes back through the listener with callback id
        // pcs_generateschemeconfirm.
        view.showConfirm(String.format(format,salaryFileSize), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("pcs_generateschemeconfirm"));
    }

    /**
     * 保存归集成本记录
     * @param costFileNumber
     * @param calTaskId
     * @return
     */
    public static long saveCostRecordInfo(int costFileNumber,String calTaskId,String recordtype){
        // The record is saved once to get its id, then saved again below with the file name set to
        // its record number.
        DynamicObject costAllocationRecordDy = saveCostAllocationRecordInfo(costFileNumber, calTaskId,recordtype);
        long costAllocationRecordId = costAllocationRecordDy.getLong("id");
        String fileName = costAllocationRecordDy.getString("recordnumber");
        // 按归集成本记录id缓存文件名
        String fileNameKey = String.format("cache_costallocationrecord_id_key_%s",costAllocationRecordId);
        IAppCache appCache = AppCache.get("pcs");
        appCache.put(fileNameKey,fileName);
        // 记录归集成本文件名，使用记录单号作为文件名
        SWCDataServiceHelper costRecordHelper = new SWCDataServiceHelper("pcs_costrecord");
        costAllocationRecordDy.set("filename",fileName);
        costRecordHelper.saveOne(costAllocationRecordDy);
        return costAllocationRecordDy.getLong("id");
    }

    /**
     * 打开归集成本进度条界面
     * @param view 当前的页面视图
     * @param calTaskId 薪资核算任务id
     * @param className 关闭callBack的类实现
     * @param costAllocationDyId 成本归集记录id
     * @param costAllocationRecordDyId 成本归集执行单据id
     */
    private static void openCostAllocationProgress(IFormView view, String calTaskId, String className, long costAllocationDyId, long costAllocationRecordDyId) {
        // Opens the progress form as a modal. It passes the task id, the parent page id and both
        // saved record ids as string custom parameters.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("pcs_costallocationprog");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("caltaskid", calTaskId);
        showParameter.setCustomParam("parentPageId", view.getPageId());
        showParameter.setCustomParam("costallocationid",String.valueOf(costAllocationDyId));
        showParameter.setCustomParam("costallocationrecordid",String.valueOf(costAllocationRecordDyId));
        // Closing the progress form calls back into the caller's className under action id
        // pcs_costallocationprog.
        CloseCallBack closeCallBack = new CloseCallBack(className, "pcs_costallocationprog");
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }

    /**
     * 显示归集成本的进度条
     * @param view
     * @param className
     */
    public static void preGenerateSetUp(IFormView view, String className,String costAdapterId){
        long userId = RequestContext.get().getCurrUserId();
        // With no permission, it shows an error and returns before any cache is read or any record
        // is saved.
        boolean hasPerm = SWCPermissionServiceHelper.hasPerm(userId, "1ANC8T4UC434", "pcs_costallocation", "1NG6ISYFC0SM");
        if(!hasPerm){
            view.showErrorNotification(ResManager.loadKDString("没有操作权限!","CostAllocationHelper_5","swc-pcs-business",new Object[0]));
            return;
        }
        IPageCache pageCache = view.getPageCache();
        // 档案数量,在前面已根据薪资档案数量进行的相关提示
        String costFileNumberStr = pageCache.get("salaryfilenumber");
        // Integer.parseInt throws if "salaryfilenumber" is missing. setCostInfoToCache must
        // therefore have run on this view's page cache first.
        int costFileNumber = Integer.parseInt(costFileNumberStr);
        // 核算任务id
        String calTaskId = pageCache.get("caltaskid");
        // 薪资档案id列表
        String salaryFileIdListStr = pageCache.get("salaryfileidlist");
        // The file id list is parsed back from the JSON written by setCostInfoToCache.
        List<Long> salaryFileIdList = JSON.parseArray(salaryFileIdListStr, Long.class);
        // 保存归集成本信息
        long costAllocationDyId = saveCostAllocationInfo(pageCache,calTaskId,costAdapterId);
        // 保存归集成本记录
        long costAllocationRecordDyId = saveCostRecordInfo(costFileNumber,calTaskId,"0");
        //保存成本归集进度信息
        setCostAllocationProgressInfo(calTaskId,salaryFileIdList);
        String isNeedOpenProgress = (String) view.getFormShowParameter().getCustomParam("isneedopenprogress");
        // 打开进度条
        openCostAllocationProgress(view, calTaskId, className,costAllocationDyId,costAllocationRecordDyId);
        // 调用生成薪资成本数据
        String generateStrategy = pageCache.get("generatestrategy");
        // Progress is seeded and the form opened before the service call, so the form finds the
        // cache entry. The service receives both record ids, the adapter and task ids, the file id
        // list and the cached strategy.
        SWCMServiceUtils.invokeSWCService("hscs", "IHSCSCostService", "generateCostSetUp",new Object[]{costAllocationDyId,costAllocationRecordDyId,Long.valueOf(costAdapterId),Long.valueOf(calTaskId),salaryFileIdList,generateStrategy});
        // 等待后刷新页面
        try {
            // Waits one second on the calling thread, then refreshes the view. If interrupted, the
            // refresh is skipped and the exception is dropped.
            Thread.sleep(1000);
            view.invokeOperation("refresh");
        } catch (InterruptedException exception) {
            //不用处理
        }
    }

    /**
     * 进度条初始化
     * @param calTaskId
     * @param salaryFileIdList
     */
    private static void setCostAllocationProgressInfo(String calTaskId,List<Long> salaryFileIdList){
        // Progress starts with total set to the number of files to process, the current start time
        // and status 0.
        CostAllocationProgressInfo progress = new CostAllocationProgressInfo();
        progress.setTotal(salaryFileIdList.size());
        progress.setStartDate(new Date());
        progress.setStatus(0);
        // For task 42 the progress key is "cache_costallocation_key_42".
        String key = String.format("cache_costallocation_key_%s",calTaskId);
        SWCAppCache.get("pcs").put(key, progress);
        // Clears any "istermination_<taskId>" entry left in the app cache for this task before the
        // new run starts.
        AppCache.get("pcs").remove(String.format("istermination_%s",calTaskId));
    }

    /**
     * 打开成本生成方案
     * @param view
     * @param className
     */
    public static void openCostGenerateScheme(IFormView view, String className){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Forwards the current view's "calTaskId" custom parameter to the scheme form.
        showParameter.setCustomParam("calTaskId",view.getFormShowParameter().getCustomParam("calTaskId"));
        showParameter.setFormId("pcs_costgeneratescheme");
        // The close callback goes to className under action id pcs_costgeneratescheme.
        CloseCallBack closeCallBack = new CloseCallBack(className, "pcs_costgeneratescheme");
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }

    public static DynamicObject getCalTaskId(Long costAllocationId){
        // Despite its name, it returns the allocation row with its id, caltask and hrorg, not just
        // an id.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_costallocation");
        QFilter filter = new QFilter("id","=",costAllocationId);
        return helper.queryOne("id,caltask,hrorg",new QFilter[]{filter});
    }

    /**
     * 判断薪资是否已归集
     * @param calTaskId
     * @return isExists
     */
    public static boolean isExistsCostSetUp(Long calTaskId){
        // True when any pcs_costsetuprst row references the task.
        QFilter qFilter = new QFilter("caltask.id", "=", calTaskId);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_costsetuprst");
        return serviceHelper.isExists(new QFilter[]{qFilter});
    }

    /**
     * 获取需要处理的字段
     * @param properties
     */
    public static void getCreateFields(DataEntityPropertyCollection properties, List<String> myselfCreateFields, Map<String,BasedataProp> baseDataMap){
        for(IDataEntityProperty property:properties){
            String propertieName = property.getName();
            // Skips id, seq and any name ending in "_id".
            if("id".equals(propertieName)
                    || "seq".equals(propertieName)
                    ||  propertieName.endsWith("_id")
                    ){
                continue;
            }else if(propertieName.contains("basedata")){
                // Any name containing "basedata" must be a BasedataProp, or the cast throws. Such
                // properties are also recorded in baseDataMap and still added to the field list
                // below.
                BasedataProp basedataProp = (BasedataProp) property;
                baseDataMap.put(propertieName,basedataProp);
            }
            myselfCreateFields.add(propertieName);
        }
    }

    /**
     * 设置公共分录列值
     * @param salaryItemEntryIdMap
     * @param costSetUpFixPropertiesMap
     * @param salaryItemDy
     * @param setUpSalaryItemDy
     * @param newRow
     * @param field
     */
    public static void setEntryFixColumnInfo(Map<Long, DynamicObject> salaryItemEntryIdMap,
                                              Map<String, String> costSetUpFixPropertiesMap,
                                              DynamicObject salaryItemDy,
                                              DynamicObject setUpSalaryItemDy,
                                              DynamicObject newRow,
                                              String field,
                                             DynamicObject bdCurrencyDy){
        // 薪资项目-成本设置要素对应的薪资项目的id
        Long defCostSetupConstId = setUpSalaryItemDy.getLong("id");
        // The salary-item row is looked up by the id of setUpSalaryItemDy. If there is no match,
        // the column is set to null and the method returns, even for the salary item and currency
        // columns.
        DynamicObject costSetUpSalaryItemDy = salaryItemEntryIdMap.get(defCostSetupConstId);
        if(costSetUpSalaryItemDy==null){
            newRow.set(field, null);
            return;
        }
        // 公用字段；
        String resultField = costSetUpFixPropertiesMap.get(field);
        // The salary item and currency columns take the objects passed in rather than a mapped
        // field.
        if("basedata10001".equals(field)){
            // 薪资项目
            newRow.set(field, salaryItemDy);
            return;
        } else if("basedata10008".equals(field)){
            // 成本核算币别
            newRow.set(field,bdCurrencyDy);
            return;
        }
        // Other fixed columns copy the mapped field from the matched row, for example
        // "decimal10007" copies its "percentage".
        newRow.set(field, costSetUpSalaryItemDy.get(resultField));
    }

    /**
     * 设置分录动态列值
     * @param constEntryIdMap
     * @param queryCostStruMap
     * @param baseDataMap
     * @param setUpSalaryItemDy
     * @param newRow
     * @param field
     */
    public static void setEntryDynamicColumnInfo(Map<Long, DynamicObject> constEntryIdMap,
                                                  Map<String, String> queryCostStruMap,
                                                   Map<String, BasedataProp> baseDataMap,
                                                   DynamicObject setUpSalaryItemDy,
                                                   DynamicObject newRow,
                                                   String field){
        // 成本结构维度字段在快码表中的key
        String segmentNumber = queryCostStruMap.get(field);
        // 成本核算要素id
        Long defCostSetUpConstId = setUpSalaryItemDy.getLong("defcostsetupconst.id");
        // 个人核算要素对应快码值
        DynamicObject constDy = constEntryIdMap.get(defCostSetUpConstId);
        // If the element id has no entry in constEntryIdMap, the column is set to null.
        if(constDy==null){
            newRow.set(field, null);
            return;
        }
        // For basedata columns, the value in "segment"+number is an id string: segment number "3"
        // reads "segment3".
        if(field.contains("basedata")){
            // 成本结构列为基础数据时快码内存放的id字符串
            String baseDataStr = constDy.getString("segment"+segmentNumber);
            // An empty id string returns without setting the column, so the row keeps whatever
            // value it already had.
            if(baseDataStr.isEmpty()){
                return;
            }
            // 按基础资料实体加载对应数据
            BasedataProp basedataProp = baseDataMap.get(field);
            String baseEntityId = basedataProp.getBaseEntityId();
            // Needs the column registered in baseDataMap by getCreateFields. The base entity id
            // from that property decides which entity is loaded from cache.
            newRow.set(field, BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(baseDataStr), baseEntityId));
        }else{
            // Text columns copy the segment value as is.
            newRow.set(field, constDy.get("segment"+segmentNumber));
        }
    }
}
