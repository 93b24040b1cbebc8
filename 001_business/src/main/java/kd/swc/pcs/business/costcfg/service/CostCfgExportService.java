/*
 * Exports cost-configuration records of the current list page to an Excel workbook, either every
 * record matching the page's filters or only the selected rows. A UI action enters through
 * doExportByType, opens a modal progress form, then submits one FutureTask per page of records to
 * QUERY_COST_CFG_POOL. A single background job waits for those tasks in page order and builds two
 * sheets: one row per record, and one row per entry line with the record's columns repeated.
 * Progress and the final download URL travel to the progress form through this page's cache under
 * the keys "progress" and "url". The costAdapterId field is shared state: checkIsSelectAdapter
 * sets it from the filter panel, and sheet building reads it later.
 */
package kd.swc.pcs.business.costcfg.service;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.url.SWCURLHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costcfg.CostCfgExportHelper;
import kd.swc.pcs.business.costcommon.CostCommonHelper;
import kd.swc.pcs.business.costcommon.CostExportCommonHelper;
import kd.swc.pcs.business.costthread.CostCfgExportThread;
import kd.swc.pcs.common.constants.CostExportConstants;

import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class CostCfgExportService {

    protected static final Log logger = LogFactory.getLog(CostCfgExportService.class);
    public static final String SWC_PCS_BUSINESS = "swc-pcs-business";
    /**
     * 人力成本适配方案id
     */
    private Long costAdapterId;

    /**
     * 成本设置成本设置类型成本项目模板导出
     */
    public void doExportByType(IFormView view, String type) {
        // Dispatches on the action key; any other key does nothing. Export-all skips the adapter
        // check and always writes raw segment values, with no dimension names.
        if ("donothing_export_all".equals(type)) {
            doExportAll(view, true, false);
        } else if ("donothing_export_list".equals(type)) {
            //列表引出，显示维度名称
            doExport(view, true);
        } else if ("donothing_export_import".equals(type)) {
            //引入模板引出
            doExport(view, false);
        }
    }

    /**
     * Both filter panels are checked before branching, and both calls run even when detail names
     * are off, because each call may set costAdapterId. The scheme panel is read second, so its
     * adapter id wins when both panels name one.
     */
    private void doExport(IFormView view, boolean isShowDetailName) {
        FilterContainer filterContainer = view.getControl("filtercontainerap");
        boolean customFlag = checkIsSelectAdapter(filterContainer, "customfilter");
        boolean schemeFlag = checkIsSelectAdapter(filterContainer, "schemefilter");
        if (isShowDetailName) {
            // Dimension names depend on one adapter's cost structure, so a list export needs an
            // adapter chosen in either panel and an id that resolved to a non-zero value.
            if ((!customFlag && !schemeFlag)
                    || costAdapterId == null
                    || costAdapterId == 0) {
                view.showTipNotification(ResManager.loadKDString(
                        "请先选择过滤条件中的人力成本维度方案再按引出模板引出。",
                        "CostCfgExportService_2", SWC_PCS_BUSINESS, new Object[0]));
                return;
            }

        }
        IListView listView = (IListView) view;
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();


        // With no rows selected the whole filtered list is exported, keeping this call's
        // detail-name choice. With a selection, only the chosen ids are exported.
        if (selectedRows.isEmpty()) {
            doExportAll(view, false, isShowDetailName);
        } else {
            List<Long> selectIdList = new ArrayList<>(10);
            // Duplicate primary keys are dropped and first-seen order is kept. A row clicked twice
            // therefore appears once, and the page slices built later follow selection order.
            for (ListSelectedRow row : selectedRows) {
                Long primaryKeyValue = (Long) row.getPrimaryKeyValue();
                if (!selectIdList.contains(primaryKeyValue)) {
                    selectIdList.add(primaryKeyValue);
                }
            }
            doExportSelected(selectIdList, view, isShowDetailName);

        }

    }

    /**
     * Combines the fixed source-type, current-version and data-rule filters with whatever filter
     * the list control currently applies. The same list is used for both the total count and the
     * page queries, so the progress total matches the rows fetched.
     */
    private List<QFilter> getAllFilterList(IFormView view, String billFormId) {

        List<QFilter> allFilter = new ArrayList<>(10);
        List<QFilter> otherQFilters = addOtherFilter(billFormId);
        if (CollectionUtils.isNotEmpty(otherQFilters)) {
            allFilter.addAll(otherQFilters);
        }
        IListView listView = (IListView) view;
        BillList billList = listView.getControl("billlistap");
        List<QFilter> filters = billList.generalFilterParameter().getQFilters();
        if (CollectionUtils.isNotEmpty(filters)) {
            allFilter.addAll(filters);
        }
        return allFilter;
    }

    private List<QFilter> addOtherFilter(String billFormId) {
        List<QFilter> filterList = new ArrayList<>(10);
        //根据billFormId获取costCfgTypeid
        Long sourceTypeId = CostCommonHelper.getCostCfgTypeIdByFormId(billFormId);
        // Limits results to records whose source type matches the cost configuration type mapped
        // from this form id.
        QFilter sourceTypeQFilter = new QFilter("sourcetype.id", "=", sourceTypeId);
        filterList.add(sourceTypeQFilter);
        // Only the current version of each record is exported; older versions are excluded.
        QFilter isCurrentVersionQFilter = new QFilter("iscurrentversion", "=", "1");
        filterList.add(isCurrentVersionQFilter);
        List<QFilter> authorizedDataRuleQFilter =
                SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter("1ANC8T4UC434", billFormId,
                        "47150e89000000ac");
        // A null result from the data-rule lookup adds no restriction.
        if (authorizedDataRuleQFilter != null) {
            filterList.addAll(authorizedDataRuleQFilter);
        }

        return filterList;
    }

    /**
     * 引出-已选择单据行
     */
    private void doExportSelected(List<Long> selectIdList, IFormView view, boolean isShowDetailName) {
        logger.info("CostCfgExportService doExportSelected 6-1");
        // The selected id count is the progress total, although the organisation filter below may
        // return fewer records than that.
        openExportProgressBar(selectIdList.size(), view);
        String billFormId = getBillFormId(view);
        List<QFilter> filters = new ArrayList<>();
        HasPermOrgResult hasPermOrgResult = SWCPermissionServiceHelper.getPermOrgs("1ANC8T4UC434", billFormId);
        // Without permission on all organisations, the query is limited to records whose createorg
        // is one the user may access. With full permission the filter list stays empty.
        if (!hasPermOrgResult.hasAllOrgPerm()) {
            List<Long> hasPermOrgList = hasPermOrgResult.getHasPermOrgs();
            filters.add(new QFilter("createorg", "in", hasPermOrgList));
            logger.info("CostCfgExportService doExportSelected hasPermOrgList: " + hasPermOrgList);
        }

        List<FutureTask<List<DynamicObject>>> taskList =
                getSelectExportDataFutureTask(selectIdList, billFormId, filters);

        executeExportData(view, taskList, selectIdList.size(), isShowDetailName);

    }

    /**
     * 引出-全部
     */
    private void doExportAll(IFormView view, boolean isExportAll, boolean isShowDetailName) {
        logger.info("CostCfgExportService doExportAll 6-1");
        // Unlike the selected path, this path counts rows first so it can report an empty export
        // before any progress form is opened.
        String billFormId = getBillFormId(view);
        //获取页面的costTypeId
        Long sourceTypeId = CostCommonHelper.getCostCfgTypeIdByFormId(billFormId);
        //获取页面数据总量
        List<QFilter> allFilterList = getAllFilterList(view, billFormId);
        int totalSize = CostCfgExportHelper.getExportTotalSize(billFormId, sourceTypeId, allFilterList);
        // A zero count shows a notice and returns before any progress form or task is created.
        if (totalSize == 0) {
            view.showTipNotification(ResManager.loadKDString("暂无引出数据。",
                    "CostAllotBillExportService_12", SWC_PCS_BUSINESS, new Object[0]));
            return;
        }
        openExportProgressBar(totalSize, view);
        List<FutureTask<List<DynamicObject>>> taskList =
                getAllExportDataFutureTask(totalSize, billFormId, allFilterList);

        executeExportData(view, taskList, totalSize, isShowDetailName);
    }

    private String getBillFormId(IFormView view) {
        ListView listView = (ListView) view;
        return listView.getBillFormId();
    }

    /**
     * The cache is reset before the form opens, so the form never reads a progress value left over
     * from an earlier export.
     */
    private void openExportProgressBar(int totalSize, IFormView view) {
        // 初始化进度条
        updateProgress(totalSize, view);
        // 打开进度条
        FormShowParameter para = new FormShowParameter();
        para.setFormId("pcs_costcommonprogress");
        // 设置弹出方式
        para.getOpenStyle().setShowType(ShowType.Modal);

        IListView listView = (IListView) view;
        String costCfgName = listView.getFormShowParameter().getCaption();
        // The title embeds the list caption through the {0} placeholder of the localized text.
        para.setCustomParam("title", ResManager.loadKDString("{0}引出进度", "CostCfgExportService_1",
                SWC_PCS_BUSINESS, new Object[] {costCfgName}));
        String pageId = view.getPageId();
        // 传递页面id
        para.setCustomParam("pageId", pageId);
        // 显示打开表单
        view.showForm(para);
    }

    private void updateProgress(int totalSize, IFormView view) {
        SWCPageCache pageCache = new SWCPageCache(view);
        // 总计数为0，默认进度条返回100
        if (totalSize <= 0) {
            pageCache.put("progress", CostExportConstants.DOUBLE_HUNDRED);
        } else {
            pageCache.put("progress", CostExportConstants.DOUBLE_ZERO);
        }
        pageCache.saveChanges();
    }

    /**
     * Writes the workbook through the export helper and turns the returned path into a URL through
     * SWCURLHelper for the "pcs" app and this form id. It stores that URL and progress 100
     * together, so 100 appears only once a download link exists.
     */
    private void flushAll(SXSSFWorkbook wb, String fileName, IFormView view) throws IOException {
        logger.info("export data 8-1");
        // 写入文件
        String url = CostExportCommonHelper.writeFile(wb, fileName);
        String billFormId = getBillFormId(view);
        String safeUrl = SWCURLHelper.getSafeUrl("pcs", billFormId, url);
        // 返回下载URL给前端页面
        SWCPageCache pageCache = new SWCPageCache(view);
        pageCache.put("url", safeUrl);
        pageCache.put("progress", CostExportConstants.DOUBLE_HUNDRED);
        pageCache.saveChanges();
        logger.info("export data 8-2");
    }

    /**
     * 多线程执行
     */
    private void executeExportData(IFormView view,
                                   List<FutureTask<List<DynamicObject>>> taskList, int totalSize, boolean isShowDetailName) {
        logger.info("CostCfgExportService executeExportData begin 6-3");

        // The work runs once on a named pool after this method has already returned to the UI. The
        // view is therefore used from that background thread to update cache values and show
        // notifications.
        ThreadPools.executeOnce("EXPORT_COST_CFG_EXCEL_POOL_ASYNC",
                () -> {
                    List<DynamicObject> allData = new ArrayList<>(10);
                    // Tasks are awaited in submission order, so rows stay in page order even
                    // though the page queries run concurrently.
                    for (FutureTask<List<DynamicObject>> task : taskList) {
                        try {
                            List<DynamicObject> resultList = task.get();
                            allData.addAll(resultList);
                        } catch (InterruptedException | ExecutionException e) {
                            logger.error("doExportSelected Exception", e);
                            // Restores the interrupt flag that get() cleared, so the pool thread
                            // still sees the interruption.
                            if (e instanceof InterruptedException) {
                                Thread.currentThread().interrupt();
                            }
                            // 有一页未读到时不生成文件
                            view.showErrorNotification(ResManager.loadKDString("引出失败",
                                    "CostCfgExportService_17", SWC_PCS_BUSINESS, new Object[]{}));
                            // Returning here abandons the whole export: pages already read are
                            // discarded and no workbook is written.
                            return;
                        }
                        // Called after each finished page. Example: with 5 pages of equal size,
                        // progress moves through 20, 40, 60 and 80, then flushAll writes 100.
                        updateExportProgress(view, totalSize, allData);
                    }
                    manageSelected(view, allData, isShowDetailName);
                });
    }

    /**
     * 已选单据行 或 引出全部
     */
    private void manageSelected(IFormView view, List<DynamicObject> allData, boolean isShowDetailName) {
        logger.info("CostCfgExportService manageSelected begin 6-4");

        // try-with-resources closes the streaming workbook after the file has been written, or
        // when building fails.
        try (SXSSFWorkbook wb = new SXSSFWorkbook(CostExportConstants.ROW_ACCESS_WINDOWS_SIZE)) {

            // 构造工作表数据
            createSheetAndWriteData(view, allData, wb, isShowDetailName);

            // The list caption becomes the file name passed to the writer.
            String exportFileName = view.getFormShowParameter().getCaption();
            logger.info("CostCfgExportService manageSelected 6-6");

            // 返回下载URL给前端页面
            flushAll(wb, exportFileName, view);
            logger.info("CostCfgExportService manageSelected 6-7");

        } catch (Exception e) {
            logger.error("CostCfgExportService.manageSelected error : " + e.getMessage());
            view.showErrorNotification(ResManager.loadKDString("引出失败",
                    "CostCfgExportService_17", SWC_PCS_BUSINESS, new Object[]{}));
        }
    }

    private void createSheetAndWriteData(IFormView view, List<DynamicObject> allData, SXSSFWorkbook wb, boolean isShowDetailName) {
        // 构造固定列名
        String billFormId = getBillFormId(view);
        // Entry headers are derived from the main headers plus the detail-name flag and adapter
        // id, so both sheets share the record columns.
        Map<String, String> costCfgHeaders = CostCfgExportHelper.getExportColumnMap(billFormId);
        Map<String, String> costCfgEntryHeaders = CostCfgExportHelper.getEntryExportColumnMap(costCfgHeaders, isShowDetailName, costAdapterId);
        // 成本设置 创建Sheet并写入headers
        String costCfgSheetName = ResManager.loadKDString("成本设置", "CostCfgExportService_15",
                SWC_PCS_BUSINESS, new Object[] {});
        SXSSFSheet costCfgSheet =
                createCostCfgSheet(wb, costCfgHeaders, costCfgSheetName, billFormId);
        // 成本设置类型 创建Sheet并写入headers
        String costCfgEntrySheetName = ResManager.loadKDString("成本设置类型", "CostCfgExportService_16",
                SWC_PCS_BUSINESS, new Object[] {});
        SXSSFSheet costCfgEntrySheet =
                createCostCfgSheet(wb, costCfgEntryHeaders, costCfgEntrySheetName, billFormId);

        logger.info("CostCfgExportService manageSelected 6-5");

        // Segment ids come from both entry kinds of every record and may repeat. They are resolved
        // in one batch lookup instead of one query per entry line.
        List<Long> costSegmentIds = new ArrayList<>(10);
        for (DynamicObject costCfgDy : allData) {
            //成本设置--分录单据体
            this.getSegmentIdFromCostCfg(costSegmentIds, costCfgDy);
            //成本设置类型--分录单据体
            this.getSegmentIdFromCostCfgType(costSegmentIds, costCfgDy);
        }

        Map<Long, DynamicObject> costSegmentIdMap =
                CostCfgExportHelper.getCostSegmentMap(costSegmentIds);

        List<Map<String, Object>> costCfgList = new ArrayList<>(10);
        List<Map<String, Object>> costCfgEntryList = new ArrayList<>(10);
        logger.info("CostCfgExportService manageSelected 6-6");

        //本次查询到的数据转化为excel里的行数据
        this.convertColumnValue(costCfgList, costCfgEntryList, allData, costSegmentIdMap, costAdapterId, isShowDetailName);

        //成本设置
        CostExportCommonHelper.write2ExportContent(costCfgSheet, 1, costCfgList, costCfgHeaders);
        //成本设置类型
        CostExportCommonHelper.write2ExportContent(costCfgEntrySheet, 1, costCfgEntryList,
                costCfgEntryHeaders);
    }

    /**
     * 成本设置-分录单据体
     */
    private void getSegmentIdFromCostCfg(List<Long> costSegmentIds, DynamicObject costCfgDy) {
        // Every cost configuration record is read as having the costcfgentryentity collection
        // keyed by costsegstore.id.
        this.getSegmentIdListByType(costSegmentIds, costCfgDy, "costcfgentryentity",
                "costsegstore.id");
    }

    /**
     * 成本设置类型-分录单据体
     */
    private void getSegmentIdFromCostCfgType(List<Long> costSegmentIds, DynamicObject costCfgDy) {
        String billName = costCfgDy.getDataEntityType().getName();
        // 成本设置类型没有分录
        if ("pcs_costempcfg".equals(billName) || "pcs_costsalaryfilecfg".equals(billName) || "pcs_costsalaryitemcfg".equals(billName)
                || "pcs_costpostcfg".equals(billName)) {
            return;
        }
        this.getSegmentIdListByType(costSegmentIds, costCfgDy, "costcfgtypeentryentity",
                "costtypesegstore.id");
    }

    private void getSegmentIdListByType(List<Long> costSegmentIds, DynamicObject costCfgDy,
                                        String entityKey, String idKey) {
        DynamicObjectCollection entryEntityDys = costCfgDy.getDynamicObjectCollection(entityKey);
        for (DynamicObject entryEntityDy : entryEntityDys) {
            // getLong turns each entry's reference id into a primitive long, which is then boxed
            // into the list.
            long segStoreId = entryEntityDy.getLong(idKey);
            costSegmentIds.add(segStoreId);

        }
    }

    /**
     * 获取引出文件名
     */
    private String getExportFileName(DynamicObject dy) {
        // Despite the method name, returns the record entity's display name in the current locale,
        // which is used as the cost setting type column value.
        LocaleString displayName = dy.getDataEntityType().getDisplayName();
        return displayName.getLocaleValue();
    }

    /**
     * 创建Sheet
     *
     * @param wb        本次引出的工作簿
     * @param sheetName 本次sheet名称，取值 成本设置/成本设置类型
     */
    private SXSSFSheet createCostCfgSheet(SXSSFWorkbook wb, Map<String, String> costCfgHeaders,
                                          String sheetName, String billName) {
        // 创建Sheet
        SXSSFSheet sheet = wb.createSheet(sheetName);
        // In SXSSF a window size of -1 means no rows are flushed to disk, so every row of this
        // sheet stays in memory until the file is written.
        sheet.setRandomAccessWindowSize(-1);
        // 设置标题
        CostExportCommonHelper.write2ExportHead(sheet, costCfgHeaders, billName);
        return sheet;
    }

    private void convertColumnValue(List<Map<String, Object>> costCfgList,
                                    List<Map<String, Object>> costCfgEntryList, List<DynamicObject> allData,
                                    Map<Long, DynamicObject> costSegmentIdMap, Long costAdapterId, boolean isShowDetailName) {
        logger.info("convertColumnValue begin");
        // When detail names are off, this map stays empty and packageDataByType writes segment1 to
        // segment30 instead.
        Map<String, String> segmentAndDimNameMap = new HashMap<>(16);
        //显示维度名称需要查询 segmentid segment1等
        if (isShowDetailName) {
            // Resolves the adapter's cost structure once per export, then the segment index to
            // dimension name map whose keys choose which segments are written.
            Long costStruId = CostCfgExportHelper.queryCostStruByAdapter(costAdapterId);
             segmentAndDimNameMap = CostCommonHelper.queryCostStruSegmentAndDimNameMap(costStruId);
        }
        for (int i = 0; i < allData.size(); i++) {
            DynamicObject costCfgDy = allData.get(i);
            String billName = costCfgDy.getDataEntityType().getName();
            logger.info("convertColumnValue costCfgDyType ：" + billName);
            // 转换固定列的值
            Map<String, Object> valueMap = this.packageFixColumnValue(costCfgDy, costCfgList);
            // 处理成本设置的分录数据
            this.packageCostCfgEntryValue(costCfgEntryList, costSegmentIdMap, valueMap, costCfgDy, segmentAndDimNameMap, isShowDetailName);
            // 处理成本设置类型的分录数据
            this.packageCostCfgTypeEntryValue(costCfgEntryList, costSegmentIdMap, valueMap, costCfgDy, segmentAndDimNameMap, isShowDetailName);
        }
        logger.info("convertColumnValue end");
    }

    /**
     * 处理成本设置的分录数据
     */
    private void packageCostCfgEntryValue(List<Map<String, Object>> costCfgEntryList,
                                          Map<Long, DynamicObject> costSegmentIdMap, Map<String, Object> valueMap,
                                          DynamicObject costCfgDy, Map<String, String> segmentAndDimNameMap, boolean isShowDetailName) {
        this.packageDataByType(costCfgEntryList, costSegmentIdMap, valueMap, costCfgDy,
                segmentAndDimNameMap, isShowDetailName,"costCfg");
    }

    /**
     * 处理成本设置类型的分录数据
     */
    private void packageCostCfgTypeEntryValue(List<Map<String, Object>> costCfgEntryList,
                                              Map<Long, DynamicObject> costSegmentIdMap, Map<String, Object> valueMap,
                                              DynamicObject costCfgDy, Map<String, String> segmentAndDimNameMap, boolean isShowDetailName) {
        // Form types with no type-entry collection return early, before packageDataByType reads
        // any entries.
        String billName = costCfgDy.getDataEntityType().getName();
        // 成本设置类型没有分录
        if ("pcs_costempcfg".equals(billName) || "pcs_costsalaryfilecfg".equals(billName) || "pcs_costsalaryitemcfg".equals(billName)
                || "pcs_costpostcfg".equals(billName)) {
            return;
        }
        this.packageDataByType(costCfgEntryList, costSegmentIdMap, valueMap, costCfgDy, segmentAndDimNameMap, isShowDetailName,
                "costCfgType");

    }

    private void packageDataByType(List<Map<String, Object>> costCfgEntryList,
                                   Map<Long, DynamicObject> costSegmentIdMap, Map<String, Object> valueMap,
                                   DynamicObject costCfgDy, Map<String, String> segmentAndDimNameMap, boolean isShowDetailName, String entryType) {

        // The entryType flag selects the collection, segment-store id key and proportion field for
        // one of the two entry kinds.
        boolean isCostCfg = "costCfg".equals(entryType);
        String entityKey = isCostCfg ? "costcfgentryentity" : "costcfgtypeentryentity";
        String costSegStoreIdKey = isCostCfg ? "costsegstore.id" : "costtypesegstore.id";
        String proportionKey = isCostCfg ? "calcostproportion" : "costcfgtypeproportion";
        String costTypeName = "";
        String billName = costCfgDy.getDataEntityType().getName();
        if (isCostCfg) {
            costTypeName = ResManager.loadKDString("成本设置", "CostCfgExportService_18",
                    SWC_PCS_BUSINESS, new Object[] {});
        } else {
            // Type entries are labelled by form: item configs as priority settings, department and
            // group configs as fallback settings. Other forms keep an empty label.
            if ("pcs_costitemcfg".equals(billName)) {
                costTypeName = ResManager.loadKDString("优先成本设置", "CostCfgExportService_19",
                        SWC_PCS_BUSINESS, new Object[] {});
            } else if ("pcs_costdeptcfg".equals(billName) || "pcs_costgroupcfg".equals(billName)) {
                costTypeName =
                        ResManager.loadKDString("兜底成本设置", "CostCfgExportService_20", SWC_PCS_BUSINESS,
                                new Object[] {});
            }
        }
        DynamicObjectCollection entryEntityDys = costCfgDy.getDynamicObjectCollection(entityKey);
        for (DynamicObject dynamicObject : entryEntityDys) {
            Map<String, Object> newEntryValueMap = new LinkedHashMap<>(16);
            // Each entry row starts as a copy of the record's fixed columns. LinkedHashMap keeps
            // those columns first, in insertion order.
            newEntryValueMap.putAll(valueMap);
            long costSegmentId = dynamicObject.getLong(costSegStoreIdKey);
            DynamicObject costSegmentDy = costSegmentIdMap.get(costSegmentId);
            // rowSeq is overwritten with a 1-based position in the entry sheet. Example: if the
            // list already holds 7 rows, this entry gets 8.
            newEntryValueMap.put("rowSeq", costCfgEntryList.size() + 1);
            // 成本类型
            newEntryValueMap.put("costType", costTypeName);

            // 成本比例处理，部门兜底成本设置固定为100
            int proportion;
            // A department config's type entries always export proportion 100. Every other case
            // reads the stored integer proportion.
            if (isCostCfg || !"pcs_costdeptcfg".equals(billName)) {
                proportion = dynamicObject.getInt(proportionKey);
            } else {
                proportion = 100;
            }
            String exportProportion = String.valueOf(proportion);
            newEntryValueMap.put("proportion",
                    exportProportion.isEmpty() ? "" : exportProportion);

            // 核算要素id维度处理
            if (null != costSegmentDy) {
                if (isShowDetailName) {
                    for (Map.Entry<String, String> segmentAndDimName : segmentAndDimNameMap.entrySet()) {
                        // The map key is the segment index. Example: key "3" writes the value
                        // stored under segment3.
                        String index = segmentAndDimName.getKey();
                        setEntryValue(newEntryValueMap, costSegmentDy, "segment" + index);
                    }
                } else {
                    for (int index = 1; index <= 30; index++) {
                        setEntryValue(newEntryValueMap, costSegmentDy, "segment" + index);
                    }
                }

            }
            costCfgEntryList.add(newEntryValueMap);
        }
    }

    private void setEntryValue(Map<String, Object> newEntryValueMap, DynamicObject costSegmentDy, String segmentKey) {

        String segmentResult = costSegmentDy.getString(segmentKey);
        // For a value holding "||", only the text after the first "||" is kept. Example:
        // "A01||Beijing" becomes "Beijing". Values without it, including null, are stored
        // unchanged.
        if (segmentResult != null && segmentResult.contains("||")) {
            int length = segmentResult.length();
            String dataVal = segmentResult.substring(segmentResult.indexOf("||") + 2, length);
            newEntryValueMap.put(segmentKey, dataVal);
        } else {
            newEntryValueMap.put(segmentKey, segmentResult);
        }
    }

    private Map<String, Object> packageFixColumnValue(DynamicObject costCfgDy,
                                                      List<Map<String, Object>> costCfgList) {
        Map<String, Object> valueMap = new LinkedHashMap<>(16);
        // rowSeq is taken before the add, so numbering is 1-based. The first record gets 1.
        valueMap.put("rowSeq", costCfgList.size() + 1);
        String costTypeName = this.getExportFileName(costCfgDy);
        valueMap.put("costCfgType", costTypeName);
        valueMap.put("costAdapter", costCfgDy.getString("costadapter.name"));
        valueMap.put("bsed", costCfgDy.getDate("bsed"));
        valueMap.put("costCfgObjNumber", costCfgDy.getString("number"));
        valueMap.put("org", costCfgDy.getString("createorg.name"));
        String billFormId = costCfgDy.getDataEntityType().getName();
        this.setCostCfgName(valueMap, billFormId, costCfgDy);
        costCfgList.add(valueMap);
        return valueMap;
    }

    /**
     * Puts the record's name into the column for its form type. Item, salary-file and salary-item
     * configs also adjust the number, item or type columns, and unknown form types add nothing.
     */
    private void setCostCfgName(Map<String, Object> valueMap, String billFormId, DynamicObject costCfgDy) {
        String name = costCfgDy.getString("name");
        switch (billFormId) {
            case "pcs_costdeptcfg":
                valueMap.put("deptName", name);
                break;
            case "pcs_costgroupcfg":
                valueMap.put("groupName", name);
                break;
            case "pcs_costjobcfg":
                valueMap.put("jobName", name);
                break;
            case "pcs_costitemcfg":
                String qualityName = costCfgDy.getString("qualityname");
                // An empty quality name means a plain item config, so the record's own name and
                // number are kept. Otherwise the source item's name and number replace them, and
                // the type column is relabelled as a qualification setting.
                if (SWCStringUtils.isEmpty(qualityName)){
                    String salaryItemName = costCfgDy.getString("name");
                    valueMap.put("itemName", salaryItemName);
                    valueMap.put("costCfgObjNumber", costCfgDy.getString("number"));
                    valueMap.put("qualityName", qualityName);
                } else {
                    String salaryItemName = costCfgDy.getString("source.name");
                    valueMap.put("itemName", salaryItemName);
                    valueMap.put("costCfgObjNumber", costCfgDy.getString("source.number"));
                    valueMap.put("qualityName", costCfgDy.getString("qualityname"));
                    valueMap.put("costCfgType", ResManager.loadKDString("薪酬项目成本资格成本设置",
                            "CostCfgExportService_23", SWC_PCS_BUSINESS,
                            new Object[] {}));
                }
                break;
            case "pcs_costempcfg":
                valueMap.put("empName", name);
                break;
            case "pcs_costpostcfg":
                valueMap.put("postName", name);
                break;
            case "pcs_costsalaryfilecfg":
                DynamicObject creatorObjDy = costCfgDy.getDynamicObject("creatorObj");
                // Only records without a creatorObj take their person name and number from the
                // source reference. Otherwise no name columns are written for this form.
                if (creatorObjDy == null) {
                    String personName = costCfgDy.getString("source.person.name");
                    valueMap.put("empName", personName);
                    valueMap.put("costCfgObjNumber", costCfgDy.getString("source.number"));
                }
                break;
            case "pcs_costsalaryitemcfg":
                Long costCfgDyId = costCfgDy.getLong("id");
                // Issues one extra query per record to load its source reference, so exports of
                // this form run one query per row.
                SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_costsalaryitemcfg");
                QFilter idFilter = new QFilter("id", "=", costCfgDyId);
                DynamicObject queryResult = helper.queryOne("source", new QFilter[] {idFilter});
                String creatorObjNumber = costCfgDy.getString("creatorobj.number");
                String personName = costCfgDy.getString("creatorobj.person.name");
                valueMap.put("creatorObj", creatorObjNumber);
                valueMap.put("empName", personName);
                if (queryResult != null) {
                    valueMap.put("itemName", queryResult.getString("source.name"));
                    valueMap.put("costCfgObjNumber", queryResult.getString("source.number"));
                }
                // The type column is always relabelled for this form, replacing the display name
                // set earlier.
                valueMap.put("costCfgType", ResManager.loadKDString("档案项目成本设置",
                        "CostCfgExportService_22", SWC_PCS_BUSINESS,
                        new Object[] {}));
                break;
            default:
        }
    }

    private void updateExportProgress(IFormView view, int totalSize, List<DynamicObject> allData) {
        SWCPageCache pageCache = new SWCPageCache(view);
        // Integer division rounds down. Example: 250 of 600 rows gives 41. A computed 100 is
        // withheld so that only flushAll, after the URL is stored, reports completion.
        int progress = allData.size() * 100 / totalSize;
        if (progress != 100) {
            pageCache.put("progress", progress);
        }
        pageCache.saveChanges();
    }

    /**
     * 引出全部-获取多线程FutureTask
     */
    private List<FutureTask<List<DynamicObject>>> getAllExportDataFutureTask(int totalSize,
                                                                             String billFormId, List<QFilter> filters) {
        logger.info("CostCfgExportService getAllExportDataFutureTask 6-2");

        // Rounds up so a partial last page is still queried. Example: 2500 rows with a page size
        // of 1000 give 3 pages.
        int totalPages = (int) Math.ceil(totalSize * 1.0 / CostExportConstants.PAGE_SIZE);

        // The caller's request context is captured here and handed to every page task.
        RequestContext cxt = RequestContext.get();
        List<FutureTask<List<DynamicObject>>> taskList = new ArrayList<>(10);

        for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
            CostCfgExportThread task = new CostCfgExportThread(pageIndex, cxt,
                    Collections.emptyList(), CostExportConstants.PAGE_SIZE, billFormId, filters);
            FutureTask<List<DynamicObject>> futureTask = new FutureTask<>(task);
            // Each task is submitted as soon as it is built, so pages are queried concurrently
            // while taskList keeps page order.
            CostExportConstants.QUERY_COST_CFG_POOL.submit(futureTask);
            taskList.add(futureTask);
        }

        return taskList;
    }

    /**
     * 引出-已选择单据行-获取多线程FutureTask
     */
    private List<FutureTask<List<DynamicObject>>> getSelectExportDataFutureTask(
            List<Long> selectIdList, String billFormId, List<QFilter> filters) {
        logger.info("CostCfgExportService getSelectExportDataFutureTask 6-2");

        int totalSize = selectIdList.size();
        int totalPages = (int) Math.ceil(totalSize * 1.0 / CostExportConstants.PAGE_SIZE);

        RequestContext cxt = RequestContext.get();
        List<FutureTask<List<DynamicObject>>> taskList = new ArrayList<>(10);

        for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
            // 构造每页查询List<Long> pageIdList
            int fromIndex = Math.min(pageIndex * CostExportConstants.PAGE_SIZE, totalSize);
            int toIndex = Math.min(fromIndex + CostExportConstants.PAGE_SIZE, totalSize);
            // ImmutableList.copyOf copies the slice, so each task holds its own ids rather than a
            // view backed by selectIdList.
            List<Long> batchList = ImmutableList.copyOf(selectIdList.subList(fromIndex, toIndex));

            CostCfgExportThread costCfgExportThread = new CostCfgExportThread(pageIndex, cxt,
                    batchList, CostExportConstants.PAGE_SIZE, billFormId, filters);
            FutureTask<List<DynamicObject>> futureTask = new FutureTask<>(costCfgExportThread);
            CostExportConstants.QUERY_COST_CFG_POOL.submit(futureTask);
            taskList.add(futureTask);
        }

        return taskList;
    }

    private boolean checkIsSelectAdapter(FilterContainer filterContainer, String filterType) {
        // Reads the filter values cached by the filter panel for the given section, customfilter
        // or schemefilter. Each row holds a FieldName list and a Value list.
        Map<String, List<Map<String, List<Object>>>> filterValues = filterContainer.getCachedFilterValues().createMapFilterValues();
        List<Map<String, List<Object>>> customFilter = filterValues.get(filterType);
        if (customFilter == null) {
            return false;
        }
        if (CollectionUtils.isEmpty(customFilter)) {
            return false;
        }
        boolean flag = false;
        int size = customFilter.size();
        for (int i = 0; i < size; i++) {
            //判断是不是（自定义过滤条件）
            Map<String, List<Object>> filterRow = customFilter.get(i);
            String fieldName = (String) filterRow.get("FieldName").get(0);

            // Any field whose name contains costadapter counts as an adapter condition.
            if (fieldName.contains("costadapter")) {
                List<Object> values = filterRow.get("Value");
                if (CollectionUtils.isEmpty(values)) {
                    // An adapter row with no value list ends the scan at once and returns the flag
                    // gathered so far.
                    return flag;
                }
                String value = (String) values.get(0);
                if (SWCStringUtils.isNotEmpty(value)) {
                    // An exact costadapter.id field carries the id as text. Any other adapter
                    // field is read as a name and looked up in lcs_costadaption, taking the first
                    // match's id.
                    if ("costadapter.id".equals(fieldName)) {
                        costAdapterId = Long.valueOf(value);
                    } else {
                        SWCDataServiceHelper costAdaptionHelper = new SWCDataServiceHelper("lcs_costadaption");
                        QFilter nameFilter = new QFilter("name", "=", value);
                        DynamicObject[] queryAdaptionDy = costAdaptionHelper.query("id", new QFilter[]{nameFilter});
                        if (queryAdaptionDy.length > 0) {
                            DynamicObject dynamicObject = queryAdaptionDy[0];
                            costAdapterId =dynamicObject.getLong("id");
                        }
                    }
                    // The flag is set even when the name lookup finds no match, and in that case
                    // costAdapterId keeps its earlier value.
                    flag = true;
                }
            }
        }
        return flag;
    }
}
