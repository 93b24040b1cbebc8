/*
 * Builds the downloadable import template for cost-setting bills and checks the entry rows of
 * imported cost settings. On the template path, downLoadTemplate takes the bill form id from the
 * parent list view and builds a main sheet and an entry sheet, each with headers and validation.
 * It then writes the file, stores its URL and progress in the page cache and sends a download
 * action to the client. On the validation path, commonValidate goes through each imported record
 * and splits its entry rows by cost type before checking proportions. Errors go into a shared log
 * cache keyed first by level, where key 1 holds main-row errors and key 2 holds entry-row errors,
 * and then by row index.
 */
package kd.swc.pcs.business.costcfg.service;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.url.SWCURLHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costcfg.CostCfgExportHelper;
import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportEntity;
import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportLogger;
import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportValidatorResult;
import kd.swc.pcs.business.costcfg.dataimport.ImportRowInfo;
import kd.swc.pcs.business.costcfg.dataimport.helper.CostCfgImportHelper;
import kd.swc.pcs.business.costcfg.dataimport.helper.CostCfgImportLoggerHelper;
import kd.swc.pcs.business.costcommon.CostExportCommonHelper;
import kd.swc.pcs.common.constants.CostCfgImportConstants;
import kd.swc.pcs.common.constants.CostExportConstants;

import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class CostCfgImportService {
    protected static final Log logger = LogFactory.getLog(CostCfgImportService.class);
    /**
     * Resource project name passed to every ResManager.loadKDString call so localized messages
     * resolve from the same bundle.
     */
    private static final String SWC_PCS_BUSINESS = "swc-pcs-business";

    /**
     * The view is the import form, and its parent must be a list view that names the bill form.
     * Any exception, including a failed cast in getBillFormId, is caught below, so the user only
     * ever sees a generic failure notification.
     */
    public void downLoadTemplate(IFormView view) {
        logger.info("manageSelected begin");
        //具体业务的下载模板
        try (SXSSFWorkbook wb = new SXSSFWorkbook(CostExportConstants.ROW_ACCESS_WINDOWS_SIZE)) {
            String billFormId = getBillFormId(view.getParentView());
            String billName = view.getParentView().getFormShowParameter().getCaption();
            String exportFileName = String.format(ResManager.loadKDString("%s引入模板",
                    "CostCfgImportService_1",SWC_PCS_BUSINESS), billName);
            //获取字段
            Map<String,String> costCfgHeaders= CostCfgExportHelper.getExportColumnMap(billFormId);
            // Entry-sheet columns are derived from the main-sheet column map, so both sheets stay
            // consistent with the same bill form's fields.
            Map<String,String> costCfgEntryHeaders= CostCfgExportHelper.getEntryExportColumnMap(costCfgHeaders,false,0L);
            //生成表
            String costCfgSheetName = ResManager.loadKDString("成本核算设置","CostCfgImportService_2",SWC_PCS_BUSINESS);
            // The same form-specific remark is written into the header of both sheets.
            String remark = getExportRemark(billFormId);
            SXSSFSheet costCfgSheet = createCostCfgSheet(wb, costCfgHeaders, costCfgSheetName, remark,
                    billFormId);
            String costCfgEntrySheetName = ResManager.loadKDString("成本设置类型","CostCfgImportService_3",SWC_PCS_BUSINESS);
            SXSSFSheet costCfgTypeSheet = createCostCfgSheet(wb, costCfgEntryHeaders, costCfgEntrySheetName, remark,
                    billFormId);
            //分子表单独设置验证
            List<Map<String,String>> headList = CostExportCommonHelper.headMapToListMap(costCfgHeaders);
            // Each sheet gets validation built from its own header list, so the dropdowns line up
            // with that sheet's column order rather than the other sheet's.
            CostExportCommonHelper.createValidation(costCfgSheet, 1, headList);
            List<Map<String,String>> headEntryList = CostExportCommonHelper.headMapToListMap(costCfgEntryHeaders);
            CostExportCommonHelper.createValidation(costCfgTypeSheet, 1, headEntryList);
            //存入缓存并下载
            flushAllAndDownload(wb, exportFileName, view);
        } catch (Exception ex) {
            // Only the message is logged, not the stack trace, and the exception is not rethrown.
            logger.error("CostCfgStartImportPlugin  error : " + ex.getMessage());
            view.showErrorNotification(ResManager.loadKDString("引出失败","CostCfgImportService_4",SWC_PCS_BUSINESS));
        }
    }

    /**
     * Maps each of the six known cost-setting form ids to a localized filling instruction. Any
     * other form id returns an empty string, so its template header gets no remark.
     */
    private String getExportRemark(String billFormId) {
        //按表单取表头填写说明
        String remark = "";
        if("pcs_costitemcfg".equals(billFormId)){
            remark = ResManager.loadKDString("请按照人力成本维度组合中薪酬项目上启用维度的存储设置填写到对应列",
                                             "CostCfgImportService_13",SWC_PCS_BUSINESS);
        }else if ("pcs_costdeptcfg".equals(billFormId)){
            remark = ResManager.loadKDString("请按照人力成本维度组合中组织上启用维度的存储设置填写到对应列",
                                             "CostCfgImportService_14",SWC_PCS_BUSINESS);

        }else if("pcs_costempcfg".equals(billFormId)){
            remark = ResManager.loadKDString("请按照人力成本维度组合中人员上启用维度的存储设置填写到对应列",
                                             "CostCfgImportService_15",SWC_PCS_BUSINESS);

        }else if("pcs_costpostcfg".equals(billFormId)){
            remark = ResManager.loadKDString("请按照人力成本维度组合中岗位上启用维度的存储设置填写到对应列",
                                             "CostCfgImportService_16",SWC_PCS_BUSINESS);
        }else if("pcs_costsalaryfilecfg".equals(billFormId)){

            remark = ResManager.loadKDString("请按照人力成本维度组合中薪资档案上启用维度的存储设置填写到对应列",
                                             "CostCfgImportService_18",SWC_PCS_BUSINESS);
        }else if ("pcs_costsalaryitemcfg".equals(billFormId)){
            remark = ResManager.loadKDString("请按照人力成本维度组合中薪资档案薪酬项目上启用维度的存储设置填写到对应列",
                                             "CostCfgImportService_17",SWC_PCS_BUSINESS);
        }
        return remark;
    }

    /**
     * Writes the workbook and records a safe URL in the page cache. The client download action
     * uses the raw URL and is only added when that URL is non-empty. The cache update runs even
     * when the URL is empty.
     */
    private void flushAllAndDownload(SXSSFWorkbook wb, String fileName, IFormView view) throws IOException {
        logger.info("export data 8-1");
        String url = CostExportCommonHelper.writeFile(wb, fileName);
        String billFormId = getBillFormId(view.getParentView());
        String safeUrl = SWCURLHelper.getSafeUrl("pcs",billFormId,url);
        updateUrl(view, safeUrl);
        logger.info("export data 8-2");
        if(SWCStringUtils.isNotEmpty(url)) {
            // 在视图上增加下载操作
            IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", url);
        }
    }

    /**
     * 刷新进度保存附件等公共操作
     */
    public void flushAll(SXSSFWorkbook wb, String fileName, IFormView view) throws IOException {
        // Same steps as flushAllAndDownload except that no download action is sent to the client.
        // The URL and progress only reach the page cache.
        logger.info("export data 8-1");
        String url = CostExportCommonHelper.writeFile(wb,fileName);
        String billFormId = getBillFormId(view.getParentView());
        String safeUrl = SWCURLHelper.getSafeUrl("pcs",billFormId,url);
        updateUrl(view, safeUrl);
        logger.info("export data 8-2");
    }
    private void  updateUrl(IFormView view,String url){
        // All three cache keys are written together: the URL, progress set to the hundred
        // constant, and an issuccess flag of "false". saveChanges is needed to persist them;
        // without it the puts are not saved.
        SWCPageCache pageCache = new SWCPageCache(view);
        // 输出路径
        pageCache.put("url", url);
        // 输出进度
        pageCache.put("progress", CostCfgImportConstants.DOUBLE_HUNDRED);
        // 前端刷新状态（载入前状态、正在执行状态，是否成功状态）
        pageCache.put("issuccess", "false");
        pageCache.saveChanges();

    }

    /**
     * 取表单
     *
     * @param view view
     * @return 表单标识
     */
    private String getBillFormId(IFormView view) {
        // Throws ClassCastException if the given view is not a ListView. Callers pass the parent
        // of the import form.
        ListView listView = (ListView) view;
        return listView.getBillFormId();
    }

    private SXSSFSheet createCostCfgSheet(SXSSFWorkbook wb, Map<String, String> costCfgHeaders, String sheetName,
                                               String remark, String billFormId) {
        SXSSFSheet sheet = wb.createSheet(sheetName);
        // -1 removes the row-flush limit for this sheet, keeping every row in memory and
        // reachable, regardless of the window size given to the workbook.
        sheet.setRandomAccessWindowSize(-1);
        CostExportCommonHelper.write2ExportMustInputHead(sheet, costCfgHeaders, remark, billFormId);
        return sheet;
    }

    /**
     * Entry rows are only validated for records whose main row has no level-1 error yet. If the
     * cache has no level-1 map at all, every record is validated. The cache map is changed in
     * place and set back on the result at the end.
     */
    public void commonValidate(CostCfgImportValidatorResult result,boolean isAllowSplit) {
        //校验主信息无错的数据的成本设置分录
        logger.info("CostCfgImportService commonValidate begin 1");
        List<Map.Entry<String, CostCfgImportEntity>> allCostCfgImportData = result.getAllCostCfgImportData();
        Map<Integer, Map<Integer, CostCfgImportLogger>> logCache = result.getLogCache();
        Map<Integer,CostCfgImportLogger> errorIndexMainMap = logCache.get(1);
        for (int i = 0;i<allCostCfgImportData.size();i++) {
            Map.Entry<String,CostCfgImportEntity> entry = allCostCfgImportData.get(i);
            CostCfgImportEntity costCfgImportEntity = entry.getValue();
            ImportRowInfo costCfgMainInfo = costCfgImportEntity.getCostCfgMainInfo();
            int rowIndex = costCfgMainInfo.getRowIndex();
            // Row index comes from the main row, so one main-row error skips all entry checks for
            // that record.
            if(errorIndexMainMap==null||!errorIndexMainMap.containsKey(rowIndex)){   //主信息有错时先不校验明细信息
                validateCostCfgEntryInfo(costCfgImportEntity,isAllowSplit, logCache);
            }
        }
        logger.info("CostCfgImportService commonValidate begin 2");
        result.setLogCache(logCache);
    }

    /**
     * Splits entry rows by comparing costType with the localized "成本设置" label, so the match
     * depends on the text in the current language. Example: types [成本设置, 成本设置, other] give two
     * cost rows and one type row.
     */
    public void validateCostCfgEntryInfo(CostCfgImportEntity costCfgImportEntity,boolean isAllowSplit,
                                         Map<Integer, Map<Integer, CostCfgImportLogger>> logCache){
        logger.info("CostCfgImportService validateCostCfgEntryInfo begin 1");
        List<ImportRowInfo> costCfgEntryInfoList = costCfgImportEntity.getCostCfgEntryInfo();
        List<ImportRowInfo> costCfgEntryList = new ArrayList<>(10);
        List<ImportRowInfo> costCfgTypeEntryList = new ArrayList<>(10);
        String entryEntityName = ResManager.loadKDString("成本设置","CostCfgImportService_5",SWC_PCS_BUSINESS);
        for (ImportRowInfo costCfgEntryInfo : costCfgEntryInfoList) {
            String costType = costCfgEntryInfo.getData().getString("costType");
            if (entryEntityName.equals(costType)){
                costCfgEntryList.add(costCfgEntryInfo);
            }else{
                costCfgTypeEntryList.add(costCfgEntryInfo);
            }
        }
        ImportRowInfo costCfgMainInfo = costCfgImportEntity.getCostCfgMainInfo();
        // If only non-cost rows exist, the main row gets a level-1 error. The type rows are still
        // flagged further down.
        if( costCfgEntryList.isEmpty()&&costCfgTypeEntryList.size()>0){
            String error = ResManager.loadKDString("当前成本设置类型不支持优先或兜底成本设置;",
                                                   "CostCfgImportService_10",SWC_PCS_BUSINESS);
            CostCfgImportLoggerHelper.putRowError(1,error,costCfgMainInfo,logCache);
        }
        JSONObject mainData = costCfgMainInfo.getData();
        String costCfgType = mainData.getString("costCfgType");
        // When splitting is not allowed, a single row at exactly 100 is required. Otherwise only
        // the sum is capped.
        if(!isAllowSplit){ //是否允许成本分拆
           checkIsNotAllowSplitProportion(logCache,costCfgEntryList,costCfgType);
        }else{
            validateEntryProportionInfo(costCfgEntryList, logCache);
        }
        // Any non-cost entry row is always an error here. Every such row gets the same level-2
        // message.
        if (!costCfgTypeEntryList.isEmpty()) {
            String error = String.format(ResManager.loadKDString("当前成本设置类型不支持优先或兜底成本设置;","CostCfgImportService_7",SWC_PCS_BUSINESS));
            CostCfgImportLoggerHelper.putRowsError(2,error,costCfgTypeEntryList,logCache);
        }
    }

    /**
     * Each rejected case flags all cost rows with a message naming costCfgType. An empty list
     * produces no error.
     */
    public void checkIsNotAllowSplitProportion(Map<Integer, Map<Integer, CostCfgImportLogger>> logCache, List<ImportRowInfo> costCfgEntryList, String costCfgType) {
        logger.info("CostCfgImportService checkIsNotAllowSplitProportion begin 1");
        // Two or more cost rows are rejected outright, whatever their percentages.
        if (costCfgEntryList.size()>1){
            String error = String.format(ResManager.loadKDString("%s不支持成本分拆,成本设置百分比必须设置为100;",
                                                                 "CostCfgImportService_9",SWC_PCS_BUSINESS), costCfgType);
            CostCfgImportLoggerHelper.putRowsError(2,error,costCfgEntryList,logCache);
        }else if (!costCfgEntryList.isEmpty()){
            logger.info("CostCfgImportService checkIsNotAllowSplitProportion begin 1");
            ImportRowInfo importRowInfo = costCfgEntryList.get(0);
            JSONObject data = importRowInfo.getData();
            BigDecimal proportion = data.getBigDecimal("proportion");
            logger.info("CostCfgImportService checkIsNotAllowSplitProportion proportion :" + proportion);
            // compareTo ignores scale, so 100.00 passes like 100. A null proportion is not
            // flagged.
            if (proportion != null&&CostCfgImportConstants.BIG_DECIMAL_HUNDRED.compareTo(proportion)!=0){
                String error = String.format(ResManager.loadKDString("%s不支持成本分拆,成本设置百分比必须设置为100;",
                                                                     "CostCfgImportService_9",SWC_PCS_BUSINESS), costCfgType);
                CostCfgImportLoggerHelper.putRowsError(2,error,costCfgEntryList,logCache);
            }
            logger.info("CostCfgImportService checkIsNotAllowSplitProportion begin 2");
        }
    }

    /**
     * Sums each row's proportion as parsed to int by CostCfgImportHelper.parseProportion. Only a
     * total above 100 fails, and then every cost row is flagged. Example: 60+50=110 is rejected;
     * 60+30=90 is accepted.
     */
    public void validateEntryProportionInfo(List<ImportRowInfo> costCfgEntryList,Map<Integer, Map<Integer, CostCfgImportLogger>> logCache){
        logger.info("CostCfgImportService validateEntryProportionInfo begin 1");
        int costCfgTotal = 0;
        for (ImportRowInfo importRowInfo : costCfgEntryList) {
            int calCostProportion = CostCfgImportHelper.parseProportion(importRowInfo);
            costCfgTotal+=calCostProportion;
        }
        if (CostCfgImportConstants.INT_HUNDRED<costCfgTotal){
            String error = ResManager.loadKDString("成本设置百分比之和超过100;",
                                                   "CostCfgImportService_8",SWC_PCS_BUSINESS);
            CostCfgImportLoggerHelper.putRowsError(2,error,costCfgEntryList,logCache);
        }
    }

    /**
     * The list must be non-empty because get(0) is read. Only the first row's costAdapter name and
     * segment values are checked. Any error is still written to every row in the list.
     */
    public void validateMustInput(Map<Integer, Map<Integer, CostCfgImportLogger>> logCache, List<ImportRowInfo> costCfgTypeEntryList, String type) {
        //校验是否有必填
        ImportRowInfo importRowInfoType = costCfgTypeEntryList.get(0);
        JSONObject data = importRowInfoType.getData();
        String costAdapterName = data.getString("costAdapter");
        // The adaption is found by its name, then its cost structure id is used to load the
        // structure's dimension entries.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("lcs_costadaption");
        QFilter filter = new QFilter("name","=",costAdapterName);
        DynamicObject costAdaption = helper.queryOne("coststru",
                                                     new QFilter[]{filter});
        long coststruId = costAdaption.getLong("coststru.id");
        SWCDataServiceHelper struHelper = new SWCDataServiceHelper("lcs_coststru");
        QFilter idFilter = new QFilter("id","=",coststruId);
        DynamicObject costStruQueryDbResult = struHelper.queryOne("dimensionentry,costdimension,storageset,isrequired",
                                                                  new QFilter[]{idFilter});
        DynamicObjectCollection dimensionEntry = costStruQueryDbResult.getDynamicObjectCollection("dimensionentry");
        List<Integer> requiredList = new ArrayList<>(dimensionEntry.size());
        // Collects the storage-set numbers of the required dimensions. Each number selects a
        // segment column named "segment" plus that number.
        for (DynamicObject dimension : dimensionEntry) {
            boolean isRequired = dimension.getBoolean("isrequired");
            int storageSetNumber = dimension.getInt("storageset.number");
            if (isRequired){
                requiredList.add(storageSetNumber);
            }
        }
        if(!requiredList.isEmpty()) {
            //校验是否为空
            boolean flag = false;
            String num = "";
            // Stops at the first empty required segment, and num keeps that segment's number.
            // Example: required [1,3], segment1 "A" and segment3 empty sets flag and num "3".
            for (Integer required : requiredList) {
                String value = importRowInfoType.getData().getString("segment" + required);
                num = String.valueOf(required);
                if (SWCStringUtils.isEmpty(value)) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                // Type "0" reports a priority-setting error and "1" reports a fallback-setting
                // error. Any other type produces no error even when a segment is empty.
                if ("0".equals(type)) {
                    // num is passed as the {0} argument, so the message names the empty segment.
                    String error = ResManager.loadKDString("优先成本设置[第{0}段]不能为空;", "CostCfgImportService_12",
                                                           SWC_PCS_BUSINESS, num);
                    CostCfgImportLoggerHelper.putRowsError(2, error, costCfgTypeEntryList, logCache);
                } else if ("1".equals(type)) {
                    String error = ResManager.loadKDString("兜底成本设置[第{0}段]不能为空;", "CostCfgImportService_11",
                                                           SWC_PCS_BUSINESS, num);
                    CostCfgImportLoggerHelper.putRowsError(2, error, costCfgTypeEntryList, logCache);
                }
            }
        }
    }
}
