package kd.swc.pcs.business.costallotbill.service;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.pcs.business.costallotbill.helper.CostAllotBillExportHelper;
import kd.swc.pcs.business.costcommon.CostExportCommonHelper;
import kd.swc.pcs.business.costthread.CostAllotBillExportThread;
import kd.swc.pcs.common.constants.CostAllotBillConstants;
import kd.swc.pcs.common.constants.CostExportConstants;

import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class CostAllotBillExportService {

    protected static final Log logger = LogFactory.getLog(CostAllotBillExportService.class);

    /**
     * Keyed by allot bill id; handed to queryAdapterIdByAllotBills on every doExportSelected call
     * and later to writeFile, so one service instance carries it across all batches of an export.
     */
    private Map<Long, String> allotBillNumberMap = new HashMap<>();

    public static final String SWC_PCS_BUSINESS = "swc-pcs-business";

    /**
     * With no rows selected, everything matching the list's permission and page filters is
     * exported in batches; otherwise only the selected bills are exported, and both paths run in a
     * pool thread.
     */
    public void doExport(IFormView view) {
        IListView listView = (IListView) view;
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if (selectedRows.isEmpty()) {
            // 全部引出
            doExportAll(view);
        } else {
            // Duplicate keys are dropped while first-seen order is kept, so selecting rows with
            // ids 5, 5 and 7 yields [5, 7].
            List<Long> selectIdList = new ArrayList<>(10);
            for (ListSelectedRow row : selectedRows) {
                Long primaryKeyValue = (Long) row.getPrimaryKeyValue();
                if (!selectIdList.contains(primaryKeyValue)) {
                    selectIdList.add(primaryKeyValue);
                }
            }
            // Any non-empty selection gives at least one page, since this is the ceiling of the id
            // count over PAGE_SIZE.
            int totalPages = (int) Math.ceil(selectIdList.size() * 1.0 / CostExportConstants.PAGE_SIZE);
            openExportProgressBar(totalPages, view);
            execute(selectIdList, view);
        }
    }

    /**
     * The caller returns at once; the export and file write happen later on a pool thread, with
     * progress reported only through the page cache.
     */
    private void execute(List<Long> selectIdList, IFormView view) {
        logger.info("CostAllotBillExportService execute export data 1");
        RequestContext ctx = RequestContext.get();
        // 异步处理数据
        ThreadPools.executeOnce("EXPORT_EXCEL_POOL_FLUSH_DATA_ASYNC", () -> {
            // The pool thread does not have the caller's request context, so the context captured
            // above is copied in before any query runs.
            RequestContext.copyAndSet(ctx);
            Map<Long, SXSSFWorkbook> workBookMap = doExportSelected(selectIdList, view);
            // A null map means a page's query failed and the error was already shown, so no file
            // is written.
            if (workBookMap != null) {
                writeWorkBookToFile(workBookMap, view);
            }
        });
    }

    /**
     * Exports the bill open in this form, and unlike doExport it does all the work on the calling
     * thread before returning.
     */
    public void exportOneBill(IFormView view) {
        List<Long> selectIdList = new ArrayList<>(10);
        selectIdList.add(view.getModel().getDataEntity().getLong("id"));
        int totalPages = (int) Math.ceil(selectIdList.size() * 1.0 / CostExportConstants.PAGE_SIZE);
        openExportProgressBar(totalPages, view);
        Map<Long, SXSSFWorkbook> workBookMap = doExportSelected(selectIdList, view);
        if (workBookMap != null) {
            writeWorkBookToFile(workBookMap, view);
        }
    }

    /**
     * Progress goes to half before writeFile and to finished only once a url is cached; an empty
     * url or an exception shows an error and leaves progress at half.
     */
    private void writeWorkBookToFile(Map<Long, SXSSFWorkbook> workBookMap, IFormView view) {
        SWCPageCache pageCache = new SWCPageCache(view);
        // With no workbooks, such as when every batch lacked a bill id, progress is set to
        // finished without storing any url.
        if (workBookMap.isEmpty()) {
            pageCache.put("progress", CostAllotBillConstants.PROGRESS_FINISH);
            pageCache.saveChanges();
            return;
        } else {
            pageCache.put("progress", CostAllotBillConstants.PROGRESS_HALF);
            pageCache.saveChanges();
        }
        try {
            logger.info("export data writeFile begin 8-1");
            String url = CostAllotBillExportHelper.writeFile(workBookMap, allotBillNumberMap);
            logger.info("export data writeFile url 8-2");
            if (!url.isEmpty()) {
                pageCache.put("url", url);
                pageCache.put("progress", CostAllotBillConstants.PROGRESS_FINISH);
                pageCache.saveChanges();
            } else {
                view.showErrorNotification(ResManager.loadKDString("数据引出失败，请联系管理员。", "CostAllotBillExportService_1", SWC_PCS_BUSINESS));
            }
            logger.info("export data writeFile end 8-3");
        } catch (Exception e) {
            logger.error("doExportSelected writeFile error", e);
            view.showErrorNotification(ResManager.loadKDString("数据引出失败，请联系管理员。", "CostAllotBillExportService_1", SWC_PCS_BUSINESS));
        }
    }

    /**
     * 成本分配单引出进度条，参数totalPages表示引出进度条的总进度
     */
    private void openExportProgressBar(int totalPages, IFormView view) {
        // The list's pageId is passed to the progress form as a custom parameter next to the
        // localized title.
        String pageId = view.getPageId();
        FormShowParameter para = new FormShowParameter();
        para.setFormId("pcs_costcommonprogress");
        //设置模态框
        para.getOpenStyle().setShowType(ShowType.Modal);
        para.setCustomParam("pageId", pageId);
        para.setCustomParam("title", ResManager.loadKDString("成本分配单引出进度", "CostAllotBillExportService_13", SWC_PCS_BUSINESS));
        SWCPageCache pageCache = new SWCPageCache(view);
        // Seeds the cached progress before the form opens; for 8 pages, i is 2 and the integer
        // division 2 / 8 stores 0.
        if (totalPages <= 0) {
            pageCache.put("progress", CostAllotBillConstants.PROGRESS_ZERO);
        } else {
            int i = totalPages / 4;
            pageCache.put("progress", i / totalPages);
        }
        pageCache.saveChanges();
        // Closing the progress form calls back into the list plugin under the action name
        // openExportProgressBar.
        CloseCallBack closeCallBack = new CloseCallBack("kd.swc.pcs.formplugin.web.costallot.CostAllotBillList", "openExportProgressBar");
        para.setCloseCallBack(closeCallBack);
        view.showForm(para);
    }

    /**
     * 获取分配单主信息的基础信息自定义栏位，给map一个默认的有序初始容量，确定顺序
     */
    private Map<Long, Map<String, String>> getAllotBillExportHeaders(List<Long> selectIdList) {
        logger.info("CostAllotBillExportService getAllotBillExportHeaders 7");
        // Every bill gets the same two columns, key and value, with blank titles; the linked maps
        // keep bill order and column order.
        Map<Long, Map<String, String>> result = new LinkedHashMap<>(selectIdList.size());
        for (Long allotBillId : selectIdList) {
            Map<String, String> map = new LinkedHashMap<>(1);
            map.put("allotbillkey", "");
            map.put("allotbillvalue", "");
            result.put(allotBillId, map);
        }
        return result;
    }

    /**
     * 获取分配单明细的基础信息自定义栏位，给map一个默认的有序初始容量，确定顺序
     */
    private Map<Long, Map<String, String>> getAllotBillDetailExportHeaders(List<Long> selectIdList, Map<Long, Long> allotBillAndAdapterMap, Map<Long, Long> adapterAndStruMap, Map<Long, Map<String, String>> dynamicColumnMaps) {
        logger.info("CostAllotBillExportService getAllotBillDetailExportHeaders 8");
        // Column order is fixed: sequence, cost item, the bill's dynamic columns, then amount and
        // the three dates.
        Map<Long, Map<String, String>> allotBillColumnMaps = new LinkedHashMap<>(16);
        for (Long allotBillId : selectIdList) {
            Map<String, String> columnMap = new LinkedHashMap<>(16);
            columnMap.put("rowSeq", ResManager.loadKDString("序号", "CostAllotBillExportService_2", SWC_PCS_BUSINESS));
            columnMap.put("costitem", ResManager.loadKDString("成本项目", "CostAllotBillExportService_3", SWC_PCS_BUSINESS));
            // Dynamic columns are found through a chain bill to adapter to cost structure; for
            // example bill 10 maps to adapter 20, adapter 20 to structure 30, and the columns of
            // structure 30 go between cost item and amount.
            Long costAdapterId = allotBillAndAdapterMap.get(allotBillId);
            Long costStruId = adapterAndStruMap.get(costAdapterId);
            Map<String, String> dynamicColumnMap = dynamicColumnMaps.get(costStruId);
            if (!dynamicColumnMap.isEmpty()) {
                columnMap.putAll(dynamicColumnMap);
            }
            columnMap.put("assuamount", ResManager.loadKDString("承担金额", "CostAllotBillExportService_4", SWC_PCS_BUSINESS));
            columnMap.put("startdate", ResManager.loadKDString("薪资起始日期", "CostAllotBillExportService_7", SWC_PCS_BUSINESS));
            columnMap.put("enddate", ResManager.loadKDString("薪资结束日期", "CostAllotBillExportService_8", SWC_PCS_BUSINESS));
            columnMap.put("paydate", ResManager.loadKDString("预计支付日期", "CostAllotBillExportService_9", SWC_PCS_BUSINESS));
            allotBillColumnMaps.put(allotBillId, columnMap);
        }
        return allotBillColumnMaps;
    }

    private void doExportAll(IFormView view) {
        logger.info("CostAllotBillExportService doExportAll 1");
        // Permission rules and the list's current filters are combined, and getAllotBillList turns
        // them into the bill ids to export.
        List<QFilter> allFilterList = getAllFilterList(view, "pcs_allotdetail");
        // 分配单id列表
        List<Long> selectIdList = CostAllotBillExportHelper.getAllotBillList(allFilterList);
        // With nothing to export a tip is shown and no progress form opens.
        if (selectIdList.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("暂无引出数据。", "CostAllotBillExportService_12", SWC_PCS_BUSINESS));
            return;
        }
        // Pages here use EXPORT_PAGE_SIZE_ALL; each page is split again by PAGE_SIZE inside
        // doExportSelected.
        int totalPages = (int) Math.ceil(selectIdList.size() * 1.0 / CostExportConstants.EXPORT_PAGE_SIZE_ALL);
        openExportProgressBar(totalPages, view);
        execute(selectIdList, totalPages, view);
    }

    private List<QFilter> getAllFilterList(IFormView view, String billFormId) {
        List<QFilter> filterList = new ArrayList<>(10);
        // 权限过滤条件
        List<QFilter> authorizedDataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter("1ANC8T4UC434", billFormId, "47150e89000000ac");
        if (CollectionUtils.isNotEmpty(authorizedDataRuleQFilter)) {
            filterList.addAll(authorizedDataRuleQFilter);
        }
        // The page filters are read from the list control named billlistap, so they follow what
        // the user currently filters on.
        BillList billList = (BillList) ((IListView) view).getControl("billlistap");
        // 页面过滤条件
        List<QFilter> filters = billList.generalFilterParameter().getQFilters();
        if (CollectionUtils.isNotEmpty(filters)) {
            filterList.addAll(filters);
        }
        return filterList;
    }

    private void execute(List<Long> selectIdList, int totalPages, IFormView view) {
        logger.info("CostAllotBillExportService doExportAll execute 2");
        // Collects workbooks from every page, keyed by bill id, so they can be written into one
        // file at the end.
        Map<Long, SXSSFWorkbook> map = new HashMap<>(16);
        // The latch starts at the page count and is lowered once per finished page, which also
        // drives the percentage in updateProgressCache.
        CountDownLatch countDownLatch = new CountDownLatch(totalPages);
        SWCPageCache pageCache = new SWCPageCache(view);
        RequestContext ctx = RequestContext.get();
        // 异步处理数据
        ThreadPools.executeOnce("EXPORT_BILL_EXCEL_POOL_FLUSH_DATA_ASYNC", () ->
        {
            RequestContext.copyAndSet(ctx);
            logger.info("export data 7");
            logger.info("CostAllotBillExportService doExportAll execute 3");
            for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
                // Page k covers ids from k times EXPORT_PAGE_SIZE_ALL up to the next multiple,
                // both clamped to the list size so the last page may be shorter.
                int fromIndex = Math.min(pageIndex * CostExportConstants.EXPORT_PAGE_SIZE_ALL, selectIdList.size());
                int toIndex = Math.min(fromIndex + CostExportConstants.EXPORT_PAGE_SIZE_ALL, selectIdList.size());
                // The batch is copied so later work does not depend on the subList view of the
                // original list.
                List<Long> batchList = ImmutableList.copyOf(selectIdList.subList(fromIndex, toIndex));
                Map<Long, SXSSFWorkbook> workBookMap = doExportSelected(batchList, view);
                // A failed page ends the whole task: no later page runs, the latch never reaches
                // zero and no file is written.
                if (workBookMap == null) {
                    return;
                }
                map.putAll(workBookMap);
                countDownLatch.countDown();
                updateProgressCache(totalPages, countDownLatch, pageCache);
            }
            logger.info("CostAllotBillExportService doExportAll execute 4");
            try {
                // The countdown happens in this same loop, so once every page finished the count
                // is already zero and the await returns true at once.
                if (countDownLatch.await(CostExportConstants.MAX_EXPORT_AWAIT_MINUTES, TimeUnit.MINUTES)) {
                    logger.info("CostAllotBillExportService doExportAll execute 5");
                    writeWorkBookToFile(map, view);
                    logger.info("CostAllotBillExportService doExportAll execute 6");
                }
            } catch (InterruptedException e) {
                logger.error("CostAllotBillExportService execute error", e);
            }
            logger.info("CostAllotBillExportService doExportAll execute 10");
        });
    }

    /**
     * Percentage is finished pages over total pages times 100; with 4 pages, after the first
     * countDown the count is 3 and 25.0 is stored.
     */
    private void updateProgressCache(int totalPages, CountDownLatch countDownLatch, SWCPageCache pageCache) {
        Double percent;
        if (totalPages <= 0) {
            percent = CostAllotBillConstants.PROGRESS_FINISH;
        } else {
            percent = (totalPages - countDownLatch.getCount()) * 100.0 / totalPages;
        }
        pageCache.put("progress", percent);
        pageCache.saveChanges();
    }

    /**
     * Resolves bill to adapter to cost structure and the dynamic columns once, then queries pages
     * in parallel and builds one workbook per bill.
     */
    private Map<Long, SXSSFWorkbook> doExportSelected(List<Long> selectIdList, IFormView view) {
        logger.info("CostAllotBillExportService doExportSelected 2");
        // 引出单据和适配器集合
        Map<Long, Long> allotBillAndAdapterMap = CostAllotBillExportHelper.queryAdapterIdByAllotBills(selectIdList, allotBillNumberMap);
        List<Long> costAdapterIds = new ArrayList<>(allotBillAndAdapterMap.values());
        logger.info("CostAllotBillExportService doExportSelected 3");
        // 适配器和成本架构集合
        Map<Long, Long> adapterAndStruMap = CostAllotBillExportHelper.queryCostStruByAdapter(costAdapterIds);
        List<Long> costStruIds = new ArrayList<>(adapterAndStruMap.values());
        // 动态列集合
        Map<Long, Map<String, String>> dynamicColumnMaps = CostAllotBillExportHelper.getDynamicColumnMap(costStruIds);
        logger.info("CostAllotBillExportService doExportSelected 4");
        // Splits this batch again by PAGE_SIZE; each page becomes one query task.
        int totalPages = (int) Math.ceil(selectIdList.size() * 1.0 / CostExportConstants.PAGE_SIZE);
        logger.info("CostAllotBillExportService doExportSelected 5");
        List<FutureTask<List<List<Map<String, Object>>>>> taskList = batchQuerySelectBillExportData(selectIdList, totalPages, adapterAndStruMap);
        return batchWriteExportBillContent(selectIdList, allotBillAndAdapterMap, adapterAndStruMap, dynamicColumnMaps, taskList, view);
    }

    /**
     * 有一页未读到时提示引出失败并返回null
     */
    private Map<Long, SXSSFWorkbook> batchWriteExportBillContent(List<Long> selectIdList, Map<Long, Long> allotBillAndAdapterMap, Map<Long, Long> adapterAndStruMap, Map<Long, Map<String, String>> dynamicColumnMaps, List<FutureTask<List<List<Map<String, Object>>>>> taskList, IFormView view) {
        logger.info("CostAllotBillExportService batchWriteExportBillContent 6");
        Map<Long, SXSSFWorkbook> workBookMap = new LinkedHashMap<>(selectIdList.size());
        for (FutureTask<List<List<Map<String, Object>>>> task : taskList) {
            try {
                List<List<Map<String, Object>>> resultList = task.get();
                // Headers are rebuilt for the whole id list on every page, so every lookup by bill
                // id within any page finds its columns.
                Map<Long, Map<String, String>> allotBillHeaders = getAllotBillExportHeaders(selectIdList);
                Map<Long, Map<String, String>> allotBillDetailHeaders = getAllotBillDetailExportHeaders(selectIdList, allotBillAndAdapterMap, adapterAndStruMap, dynamicColumnMaps);
                batchCreateWorkbook(workBookMap, resultList, allotBillHeaders, allotBillDetailHeaders);
            } catch (InterruptedException | ExecutionException e) {
                logger.error("doExportSelected ExecutionException", e);
                // Restores the interrupt flag that InterruptedException cleared, so code further
                // up can still see the interruption.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                view.showErrorNotification(ResManager.loadKDString("数据引出失败，请联系管理员。", "CostAllotBillExportService_1", SWC_PCS_BUSINESS));
                return null;
            }
        }
        logger.info("CostAllotBillExportService getAllotBillDetailExportHeaders 10");
        return workBookMap;
    }

    private void batchCreateWorkbook(Map<Long, SXSSFWorkbook> workBookMap, List<List<Map<String, Object>>> resultList, Map<Long, Map<String, String>> allotBillHeaders, Map<Long, Map<String, String>> allotBillDetailHeaders) {
        logger.info("CostAllotBillExportService getAllotBillDetailExportHeaders 9");
        for (List<Map<String, Object>> batchList : resultList) {
            // Each inner list holds one bill: its first map carries the bill id under
            // allotbillvalue, and bills whose id is missing are skipped.
            Map<String, Object> resultMap = batchList.get(0);
            Long allotBillId = (Long) resultMap.get("allotbillvalue");
            if (allotBillId != null) {
                SXSSFWorkbook workbook = createWorkbook(batchList, allotBillHeaders, allotBillDetailHeaders, allotBillId);
                workBookMap.put(allotBillId, workbook);
            }
        }
    }

    /**
     * 开始查询
     */
    private List<FutureTask<List<List<Map<String, Object>>>>> batchQuerySelectBillExportData(List<Long> selectIdList, int totalPages, Map<Long, Long> adapterAndStruMap) {
        List<FutureTask<List<List<Map<String, Object>>>>> taskList = new ArrayList<>(10);
        // Captured on the calling thread and given to every task so each query runs with the same
        // request context.
        RequestContext cxt = RequestContext.get();
        for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
            int fromIndex = Math.min(pageIndex * CostExportConstants.PAGE_SIZE, selectIdList.size());
            int toIndex = Math.min(fromIndex + CostExportConstants.PAGE_SIZE, selectIdList.size());
            List<Long> batchList = ImmutableList.copyOf(selectIdList.subList(fromIndex, toIndex));
            // Each task gets its page index, the context, its batch of ids, the page size and the
            // adapter-to-structure map.
            CostAllotBillExportThread task = new CostAllotBillExportThread(pageIndex, cxt, batchList, CostExportConstants.PAGE_SIZE, adapterAndStruMap);
            FutureTask<List<List<Map<String, Object>>>> futureTask = new FutureTask<>(task);
            // Tasks are queued on the shared query pool and run concurrently, while their results
            // are later consumed in order.
            CostExportConstants.QUERY_COST_ALLOT_BILL_POOL.submit(futureTask);
            taskList.add(futureTask);
        }
        return taskList;
    }

    /**
     * 创建workbook
     */
    private SXSSFWorkbook createWorkbook(List<Map<String, Object>> batchList, Map<Long, Map<String, String>> allotBillHeaders, Map<Long, Map<String, String>> allotBillDetailHeaders, Long allotBillId) {
        // SXSSF 流式写入避免OOM
        SXSSFWorkbook wb = new SXSSFWorkbook(CostExportConstants.ROW_ACCESS_WINDOWS_SIZE);
        // Each workbook has two sheets, bill information first and bill details second.
        SXSSFSheet allotBillSheet = wb.createSheet(ResManager.loadKDString("分配单信息", "CostAllotBillExportService_10", SWC_PCS_BUSINESS));
        SXSSFSheet allotBillDetailSheet = wb.createSheet(ResManager.loadKDString("分配单明细", "CostAllotBillExportService_11", SWC_PCS_BUSINESS));
        // 不自动刷新内容进磁盘
        int RANDOM_SEEK = -1;
        // A window size of -1 makes SXSSF keep every row of these sheets in memory instead of
        // flushing old rows to disk.
        allotBillSheet.setRandomAccessWindowSize(RANDOM_SEEK);
        allotBillDetailSheet.setRandomAccessWindowSize(RANDOM_SEEK);
        CostExportCommonHelper.write2ExportHead(allotBillSheet, allotBillHeaders.get(allotBillId));
        CostExportCommonHelper.write2ExportHead(allotBillDetailSheet, allotBillDetailHeaders.get(allotBillId));
        // Rows 1 to 8 of the bill's list are the key/value entries for the information sheet; row
        // 0 only carries the bill id.
        List<Map<String, Object>> allotBills = batchList.subList(1, 9);
        CostExportCommonHelper.write2ExportContent(allotBillSheet, 0, allotBills, allotBillHeaders.get(allotBillId));
        // Everything from index 9 onward is a detail row, written against the bill's own detail
        // columns including its dynamic ones.
        List<Map<String, Object>> allotBillDetails = batchList.subList(9, batchList.size());
        CostExportCommonHelper.write2ExportContent(allotBillDetailSheet, 1, allotBillDetails, allotBillDetailHeaders.get(allotBillId));
        return wb;
    }
}
