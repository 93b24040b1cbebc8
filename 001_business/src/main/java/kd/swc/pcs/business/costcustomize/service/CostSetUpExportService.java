/*
 * Exports a calculation task's cost allocation setup rows to an Excel file. It exports either the
 * rows selected in the list or, when none are selected, every row that matches the permission and
 * list filters. Both paths split the rows into pages of CostExportConstants.PAGE_SIZE, submit one
 * CostSetUpExportThread per page to the query pool and open a modal progress form. A separate pool
 * thread then collects the page results in order and hands them to manageSelected, which writes a
 * header and then gives each page to the write pool, where one lock serializes writes to a single
 * streaming sheet and a CountDownLatch counts finished pages. Progress and the final download url
 * reach the progress form through this view's page cache under the keys "progress" and "url".
 */
package kd.swc.pcs.business.costcustomize.service;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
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
import kd.swc.hsbp.business.url.SWCURLHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.pcs.business.costcfg.CostSetUpExportHelper;
import kd.swc.pcs.business.costcommon.CostCommonHelper;
import kd.swc.pcs.business.costcommon.CostExportCommonHelper;
import kd.swc.pcs.business.costthread.CostSetUpExportThread;
import kd.swc.pcs.common.constants.CostExportConstants;

import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 成本分摊结构列表-引出数据服务<br/>
 * 引出选中数据集合中的数据<br/>
 * 引出筛选后的所有数据
 *
 */
public class CostSetUpExportService {

    protected static final Log logger = LogFactory.getLog(CostSetUpExportService.class);

    /**
     * Resource project name used for every ResManager text lookup in this service.
     */
    public static final String SWC_PCS_BUSINESS = "swc-pcs-business";

    /**
     * The view is cast to IListView, so it must be a list view; the choice between the two exports
     * rests only on whether any row is selected.
     */
    public void doExport(IFormView view) {
        IListView listView = (IListView) view;
        //获取当前选中的数据集合
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if (selectedRows.isEmpty()) {
            doExportAll(view);
        } else {
            // Duplicate primary keys are dropped while first-seen order is kept, so each id is
            // exported once and page boundaries follow selection order.
            List<Long> selectIdList = new ArrayList<>(10);
            for (ListSelectedRow row : selectedRows) {
                Long primaryKeyValue = (Long) row.getPrimaryKeyValue();
                if (!selectIdList.contains(primaryKeyValue)) {
                    selectIdList.add(primaryKeyValue);
                }
            }
            doExportSelected(selectIdList, view);
        }
    }

    /**
     * 引出选中数据，异步分页读取数据导出excel
     */
    private void doExportSelected(List<Long> selectIdList, IFormView view) {
        logger.info("CostSetUpExportService doExportSelected 4-1");
        //获取当前分摊任务Id
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // The task id comes from the list's custom parameter "calTaskId".
        Long calTaskId = (Long) formShowParameter.getCustomParam("calTaskId");
        //获取core结构服务适配器dy对象
        DynamicObject costAdapterDyObj = CostCommonHelper.getCostAdapterDyObj(calTaskId);
        // With no adapter for the task, the export stops here with no message and no progress
        // form.
        if (costAdapterDyObj == null) {
            return;
        }
        // The structure id decides the dynamic columns. The page count below is ceil(ids /
        // PAGE_SIZE), so 2500 ids with a page size of 1000 give 3 query pages and a latch of 3.
        long costStruId = costAdapterDyObj.getLong("coststru.id");

        //计算分页查询需要查询的页数
        int totalPages = (int) Math.ceil(selectIdList.size() * 1.0 / CostExportConstants.PAGE_SIZE.intValue());
        // 异步导出时，使用多线程+进度条
        CountDownLatch countDownLatch = new CountDownLatch(totalPages);
        // 更新进度条，并打开异步进度条
        updateProgressAndOpenExportProgressBar(totalPages, countDownLatch, view);
        // The latch was still at totalPages when progress was stored, so the stored value was 0.
        logger.info("CostSetUpExportService doExportSelected 4-2");
        //从row集合中读取数据
        List<FutureTask<List<Map<String, Object>>>> taskList = getSelectExportData(selectIdList, calTaskId, costStruId, totalPages, view);
        // The query tasks are already running in QUERY_COST_SET_UP_POOL; only the wait for them
        // and the file writing move to the named pool below.
        logger.info("CostSetUpExportService doExportSelected 4-3");
        // allData is null when any page failed; the error notification has then already been shown
        // and nothing is written.
        ThreadPools.executeOnce("EXPORT_SELECT_EXCEL_POOL_ASYNC", () -> {
            List<Map<String, Object>> allData = getExportData(taskList, view);
            //多线程写入
            if (allData != null) {
                manageSelected(view, allData, costStruId);
            }
        });
    }

    /**
     * 引出所有数据
     */
    private void doExportAll(IFormView view) {
        logger.info("CostSetUpExportService doExportAll 4-1");
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Long calTaskId = (Long) formShowParameter.getCustomParam("calTaskId");
        //获取core结构服务适配器dy对象
        DynamicObject costAdapterDyObj = CostCommonHelper.getCostAdapterDyObj(calTaskId);
        if (costAdapterDyObj == null) {
            return;
        }
        long costStruId = costAdapterDyObj.getLong("coststru.id");
        logger.info("CostSetUpExportService doExportAll 4-2");
        // Filters are built once and reused for the count and for every page task, so both use the
        // same conditions.
        List<QFilter> allFilterList = getAllFilterList(view, "pcs_costsetuprst");
        //查询数据量信息
        int totalSize = CostSetUpExportHelper.queryAllCostSetUpListByCalTaskId(calTaskId, allFilterList);
        // An empty result shows a tip and returns before any progress form is opened.
        if (totalSize == 0) {
            view.showTipNotification(ResManager.loadKDString("暂无引出数据。", "CostSetUpExportService_26", SWC_PCS_BUSINESS, new Object[0]));
            return;
        }
        //计算分页查询需要查询的页数
        int totalPages = (int) Math.ceil(totalSize * 1.0 / CostExportConstants.PAGE_SIZE.intValue());

        // 异步导出时，使用多线程+进度条
        CountDownLatch countDownLatch = new CountDownLatch(totalPages);

        //更新进度条，并打开异步进度条
        updateProgressAndOpenExportProgressBar(0, countDownLatch, view);
        //查询数据
        List<FutureTask<List<Map<String, Object>>>> taskList = getAllExportData(calTaskId, totalSize, costStruId, view, allFilterList);
        // Because 0 was passed as the page count above, progress was initialised through the
        // DOUBLE_ZERO branch.
        logger.info("CostSetUpExportService doExportAll 4-3");
        // As in the selected path, pages are read in page order, and writing only starts once
        // every page has returned.
        ThreadPools.executeOnce("EXPORT_ALL_EXCEL_POOL_ASYNC", () -> {
            logger.info("CostSetUpExportService getExportData begin");
            //查询所有数据，生成导出excel
            List<Map<String, Object>> allData = getExportData(taskList, view);
            logger.info("CostSetUpExportService getExportData end");
            //多线程写入
            if (allData != null) {
                manageSelected(view, allData, costStruId);
            }
        });
    }

    private List<QFilter> getAllFilterList(IFormView view, String billFormId) {
        //权限过滤条件
        List<QFilter> filterList = new ArrayList<>(10);
        // Data rule filters for the given form, using the fixed app and permission item ids shown;
        // when none come back, no permission condition is added.
        List<QFilter> authorizedDataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter("1ANC8T4UC434", billFormId, "47150e89000000ac");
        if (CollectionUtils.isNotEmpty(authorizedDataRuleQFilter)) {
            filterList.addAll(authorizedDataRuleQFilter);
        }
        //列表页面过滤条件
        IListView listView = (IListView) view;
        // The list control "billlistap" supplies the filters currently applied in the list, so the
        // export follows what the user filtered.
        BillList billList = listView.getControl("billlistap");
        List<QFilter> filters = billList.generalFilterParameter().getQFilters();
        if (CollectionUtils.isNotEmpty(filters)) {
            filterList.addAll(filters);
        }
        return filterList;
    }

    /**
     * 更新进度条，并打开异步进度条
     */
    private void updateProgressAndOpenExportProgressBar(int totalPages, CountDownLatch countDownLatch, IFormView view) {
        //更新进度条
        updateProgressChanges(totalPages, countDownLatch, view);
        //打开异步进度条
        openExportProgressForm(view);
    }

    /**
     * 更新进度条的值
     */
    private void updateProgressChanges(int totalPages, CountDownLatch countDownLatch, IFormView view) {
        // For totalPages > 0 the stored value is (totalPages - remaining) / totalPages in long
        // arithmetic; called before any page finishes, remaining equals totalPages, so 0 is
        // stored.
        SWCPageCache pageCache = new SWCPageCache(view);
        if (totalPages <= 0) {
            pageCache.put("progress", CostExportConstants.DOUBLE_ZERO);
        } else {
            pageCache.put("progress", (totalPages - countDownLatch.getCount()) / totalPages);
        }
        pageCache.saveChanges();
    }

    /**
     * 打开导出进度条
     */
    private void openExportProgressForm(IFormView view) {
        // The progress form gets this list page's id and a title as custom parameters. When it
        // closes, openCostSetUpExportProgressBar is called back on the list plugin class.
        String pageId = view.getPageId();
        FormShowParameter para = new FormShowParameter();
        para.setFormId("pcs_costcommonprogress");
        para.getOpenStyle().setShowType(ShowType.Modal);
        para.setCustomParam("pageId", pageId);
        para.setCustomParam("title", ResManager.loadKDString("成本分摊结构引出进度", "CostSetUpExportService_27", SWC_PCS_BUSINESS, new Object[0]));
        para.setCloseCallBack(new CloseCallBack("kd.swc.pcs.formplugin.web.costsetup.CostSetUpList", "openCostSetUpExportProgressBar"));
        view.showForm(para);
    }

    /**
     * 第一步：从rowList集合中读取数据(多线程输出)
     *
     * @return 用于存放多线程输出数据的集合
     */
    private List<FutureTask<List<Map<String, Object>>>> getSelectExportData(List<Long> selectIdList, Long calTaskId, long costStruId, int totalPages, IFormView view) {
        // The request context is captured on the calling thread and handed to every task, because
        // pool threads run the queries.
        RequestContext cxt = RequestContext.get();
        List<FutureTask<List<Map<String, Object>>>> taskList = new ArrayList<>(10);
        //按成本结构获取动态列
        Map<String, String> dynamicColumnMap = CostSetUpExportHelper.getDynamicColumnMap(costStruId);
        // Dynamic columns and filters are computed once and shared by all page tasks.
        List<QFilter> allFilterList = getAllFilterList(view, "pcs_costsetuprst");
        for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
            // Page i covers ids from i*PAGE_SIZE up to min((i+1)*PAGE_SIZE, size). With 2500 ids
            // and a page size of 1000, page 2 covers indexes 2000 to 2500.
            int fromIndex = Math.min(pageIndex * CostExportConstants.PAGE_SIZE.intValue(), selectIdList.size());
            int toIndex = Math.min(fromIndex + CostExportConstants.PAGE_SIZE.intValue(), selectIdList.size());
            // The slice is copied into an ImmutableList so the task keeps no view onto
            // selectIdList.
            List<Long> batchList = ImmutableList.copyOf(selectIdList.subList(fromIndex, toIndex));
            CostSetUpExportThread task = new CostSetUpExportThread(pageIndex, cxt, batchList, calTaskId,
                    CostExportConstants.PAGE_SIZE, costStruId, dynamicColumnMap,allFilterList);
            // Wrapping each task in a FutureTask before submitting lets getExportData later block
            // on each page's result in page order.
            FutureTask<List<Map<String, Object>>> futureTask = new FutureTask<>(task);
            CostExportConstants.QUERY_COST_SET_UP_POOL.submit(futureTask);
            taskList.add(futureTask);
        }
        return taskList;
    }

    /**
     * 第一步：全导出读取数据（多线程输出） :任务 单独的线程池
     *
     * @return 用于存放多线程输出数据的集合
     */
    private List<FutureTask<List<Map<String, Object>>>> getAllExportData(Long calTaskId, int totalSize, Long costStruId,
                                                                         IFormView view, List<QFilter> allFilterList) {
        //计算分页查询需要查询的页数
        int totalPages = (int) Math.ceil(totalSize * 1.0 / CostExportConstants.PAGE_SIZE.intValue());
        // The page count is recomputed from totalSize with the same formula the caller used.
        RequestContext cxt = RequestContext.get();
        List<FutureTask<List<Map<String, Object>>>> taskList = new ArrayList<>(10);
        //按成本结构获取动态列
        Map<String, String> dynamicColumnMap = CostSetUpExportHelper.getDynamicColumnMap(costStruId);
        logger.info("CostSetUpExportService getAllExportData totalPages : " + totalPages);
        // Unlike the selected path, each task gets an empty id list; only its page index, the page
        // size and the shared filters set it apart from the others.
        for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
            // 从数据库查询记录数据
            CostSetUpExportThread task = new CostSetUpExportThread(pageIndex, cxt, Collections.emptyList(), calTaskId,
                    CostExportConstants.PAGE_SIZE, costStruId, dynamicColumnMap, allFilterList);
            FutureTask<List<Map<String, Object>>> futureTask = new FutureTask<>(task);
            CostExportConstants.QUERY_COST_SET_UP_POOL.submit(futureTask);
            taskList.add(futureTask);
        }
        return taskList;
    }

    /**
     * 用于读取导出数据临时集合中的数据
     *
     * @return 返回本次导出的所有数据，有一页未读到时提示引出失败并返回null
     */
    private List<Map<String, Object>> getExportData(List<FutureTask<List<Map<String, Object>>>> taskList, IFormView view) {
        List<Map<String, Object>> exportData = new ArrayList<>(10);
        // Results are taken in list order, blocking on each page, so the combined rows keep page
        // order whatever order the tasks finished in.
        for (FutureTask<List<Map<String, Object>>> task : taskList) {
            try {
                List<Map<String, Object>> resultList = task.get();
                exportData.addAll(resultList);
            } catch (InterruptedException | ExecutionException e) {
                // The first failed or interrupted page aborts the whole export. The interrupt flag
                // is restored, and null tells the caller to write nothing.
                logger.error("getExportData error", e);
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                view.showErrorNotification(ResManager.loadKDString("引出失败", "CostSetUpExportService_23", SWC_PCS_BUSINESS, new Object[0]));
                return null;
            }
        }
        return exportData;
    }

    /**
     * 第二步：多线程写入文件
     */
    private void manageSelected(IFormView view, List<Map<String, Object>> allData, Long costStruId) {
        logger.info("CostSetUpExportService manageSelected 4-4");
        //多线程写excel，用于导出excel
        Map<String, String> headers = getExportHeaders(costStruId);
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Long calTaskId = (Long) formShowParameter.getCustomParam("calTaskId");
        //计算分页写入需要的页数
        int totalPages = (int) Math.ceil(allData.size() * 1.0 / CostExportConstants.PAGE_SIZE.intValue());
        // One latch count per write page; 2500 rows with a page size of 1000 give 3 write tasks.
        CountDownLatch countDownLatch = new CountDownLatch(totalPages);
        logger.info("CostSetUpExportService manageSelected 4-5");
        RequestContext ctx = RequestContext.get();
        // try-with-resources closes the streaming workbook only after flushAll has written the
        // file.
        try (SXSSFWorkbook wb = new SXSSFWorkbook(CostExportConstants.ROW_ACCESS_WINDOWS_SIZE)) {
            //创建Sheet
            SXSSFSheet sheet = wb.createSheet();
            // A window of -1 keeps every row in memory, so pages can be written at any row offset
            // and in any order.
            sheet.setRandomAccessWindowSize(-1);
            String fileName = ResManager.loadKDString("成本分摊结构", "CostSetUpExportService_24", SWC_PCS_BUSINESS, new Object[0]);
            wb.setSheetName(0, fileName);
            RequestContext.copyAndSet(ctx);
            //写入表头
            logger.info("CostSetUpExportService manageSelected 4-6");
            // The header takes row 0, so data rows start at row 1.
            CostExportCommonHelper.write2ExportHead(sheet, headers);
            logger.info("CostSetUpExportService manageSelected 4-7");
            //分页写入，每页PAGE_SIZE条
            List<Future<?>> writeTasks = batchWriteExport(view, headers, ctx, allData, totalPages, countDownLatch, sheet);
            logger.info("CostSetUpExportService manageSelected 4-8");
            // Waits at most MAX_EXPORT_AWAIT_MINUTES for all pages. A timeout is thrown as
            // TimeoutException and ends in the same error notification as other failures.
            if (countDownLatch.await(CostExportConstants.MAX_EXPORT_AWAIT_MINUTES, TimeUnit.MINUTES)) {
                logger.info("CostSetUpExportService manageSelected 4-9");
                // 有一页写入失败时抛出，不生成文件
                for (Future<?> writeTask : writeTasks) {
                    writeTask.get();
                }
                flushAll(sheet, fileName, totalPages, countDownLatch, view);
                logger.info("CostSetUpExportService manageSelected 4-10");
            } else {
                throw new TimeoutException("CostSetUpExportService write timeout");
            }
            logger.info("CostSetUpExportService manageSelected 4-11");
        } catch (Exception e) {
            // Any exception, including a timeout or a failed page, is logged and shown as an
            // export failure, and no url is stored.
            logger.error(e.getMessage());
            view.showErrorNotification(ResManager.loadKDString("引出失败", "CostSetUpExportService_23", SWC_PCS_BUSINESS, new Object[0]));
        }
    }

    /**
     * 获取成本分摊结构文件的统一名称
     */
    private String getCostSetUpExportFileName(Long calTaskId) {
        DynamicObject taskInfo = CostSetUpExportHelper.getTaskInfo(calTaskId);
        LocalDate now = LocalDate.now();
        // Month and day are each zero-padded to two digits and joined as MMdd, then placed after
        // the task name in the localized pattern.
        String date = String.format("%02d", now.getMonthValue()) + String.format("%02d", now.getDayOfMonth());
        return ResManager.loadKDString("成本分摊结构列表引出_{0}_{1}", "CostSetUpExportService_17", SWC_PCS_BUSINESS, new Object[]{taskInfo.getString("name"), date});
    }


    private void flushAll(SXSSFSheet sheet, String fileName, int totalPages, CountDownLatch countDownLatch, IFormView view) throws IOException {
        logger.info("export data 8-1");
        logger.info("export data 8-2");
        // Writes the whole workbook through the helper and turns the returned url into a safe url
        // for app "pcs" and form "pcs_costsetuprst".
        String url = CostExportCommonHelper.writeFile(sheet.getWorkbook(), fileName);
        String safeUrl = SWCURLHelper.getSafeUrl("pcs", "pcs_costsetuprst", url);
        //更新进度条和下载链接
        SWCPageCache pageCache = new SWCPageCache(view);
        Double percent;
        // Every page has counted down by now, so percent is (totalPages - 0) * 100 / totalPages =
        // 100.0; with no pages the DOUBLE_HUNDRED constant is used.
        if (totalPages <= 0) {
            percent = CostExportConstants.DOUBLE_HUNDRED;
        } else {
            percent = (totalPages - countDownLatch.getCount()) * 100.0 / totalPages;
        }
        pageCache.put("progress", percent);
        // The url is stored with the final progress and only after every page has been written.
        pageCache.put("url", safeUrl);
        pageCache.saveChanges();
        logger.info("export data 8-3");
    }


    private List<Future<?>> batchWriteExport(IFormView view, Map<String, String> headers, RequestContext ctx,
                                  List<Map<String, Object>> exportData, int totalPages,
                                  CountDownLatch countDownLatch, SXSSFSheet sheet) {
        // One lock per export run serializes writes to the single shared sheet, while several
        // write pool threads run at once.
        Lock lock = new ReentrantLock();
        List<Future<?>> writeTasks = new ArrayList<>(totalPages);
        for (int pageIndex = 0; pageIndex < totalPages; pageIndex++) {
            int currentPage = pageIndex;
            logger.info("CostSetUpExportService batchWriteExport export data 0");
            writeTasks.add(CostExportConstants.WRITE_COST_CET_UP_EXCEL_POOL.submit(() -> {
                try {
                    logger.info("CostSetUpExportService batchWriteExport export data 1");
                    // Each write thread installs the captured request context before calling the
                    // helpers.
                    RequestContext.copyAndSet(ctx);
                    int fromIndex = Math.min(currentPage * CostExportConstants.PAGE_SIZE.intValue(), exportData.size());
                    int toIndex = Math.min(fromIndex + CostExportConstants.PAGE_SIZE.intValue(), exportData.size());
                    // The page slice follows the same bounds as the query paging, and it is copied
                    // so the write helper gets a fixed list.
                    List<Map<String, Object>> batchList = ImmutableList.copyOf(exportData.subList(fromIndex, toIndex));
                    //写入本分页的数据
                    lock.lock();
                    logger.info("CostSetUpExportService batchWriteExport export data 2");
                    // Rows start at currentPage * PAGE_SIZE + 1, one below the header: page 0
                    // starts at row 1 and page 1 at PAGE_SIZE + 1. Row order therefore does not
                    // depend on which thread writes first.
                    CostExportCommonHelper.write2ExportContent(sheet, currentPage * CostExportConstants.PAGE_SIZE.intValue() + 1, batchList, headers);
                    logger.info("CostSetUpExportService batchWriteExport export data 3");
                } catch (Exception e) {
                    logger.error("CostSetUpExportService.doExportAll.error. ", e);
                    // Rethrown so the Future holds the failure for manageSelected's get calls.
                    throw e;
                } finally {
                    // The finally block always releases the lock and counts down, whether or not
                    // this page succeeded.
                    updateProgressAndUnlock(view, totalPages, countDownLatch, lock);
                }
            }));
        }
        return writeTasks;
    }

    private void updateProgressAndUnlock(IFormView view, int totalPages, CountDownLatch countDownLatch, Lock lock) {
        // The lock is released before counting down, so once the latch reaches zero no write
        // thread still holds it.
        lock.unlock();
        logger.info("CostSetUpExportService batchWriteExport export data 6");
        countDownLatch.countDown();
        //更新进度条
        SWCPageCache pageCache = new SWCPageCache(view);
        // With 3 pages, after the second countdown the count is 1, so percent is (3 - 1) * 100 /
        // 3, which rounds half-even to two places as 66.67.
        double percent = (totalPages - countDownLatch.getCount()) * 100.0 / totalPages;
        // The last page reaches 100 and is skipped here, so 100 is stored only by flushAll,
        // together with the url.
        if (percent < 100.00) {
            pageCache.put("progress",
                    BigDecimal.valueOf(percent).setScale(2, RoundingMode.HALF_EVEN).doubleValue());
            pageCache.saveChanges();
        }
        logger.info("CostSetUpExportService batchWriteExport export data 7");
    }

    /**
     * 获取导出表头集合
     */
    private Map<String, String> getExportHeaders(Long costStruId) {
        return getExportColumnMap(costStruId);
    }

    /**
     * 获取导出表头集合
     */
    private Map<String, String> getExportColumnMap(Long costStruId) {
        //导出表的列名信息
        LinkedHashMap<String, String> map = new LinkedHashMap<>(16);
        // Insertion order of the LinkedHashMap is the sheet's column order: fixed columns first,
        // then dynamic columns, then isRevealDetail.
        map.put("rowSeq", ResManager.loadKDString("序号", "CostSetUpExportService_1", SWC_PCS_BUSINESS, new Object[0]));
        // The id column is kept with an empty title.
        map.put("id", "");
        map.put("personName", ResManager.loadKDString("姓名", "CostSetUpExportService_5", SWC_PCS_BUSINESS, new Object[0]));
        map.put("personNum", ResManager.loadKDString("工号", "CostSetUpExportService_4", SWC_PCS_BUSINESS, new Object[0]));
        map.put("salaryFileNum", ResManager.loadKDString("薪资档案编号", "CostSetUpExportService_3", SWC_PCS_BUSINESS, new Object[0]));
        map.put("adapterCountryName", ResManager.loadKDString("发薪管理属地", "CostSetUpExportService_8", SWC_PCS_BUSINESS, new Object[0]));
        map.put("enable", ResManager.loadKDString("检查结果", "CostSetUpExportService_11", SWC_PCS_BUSINESS, new Object[0]));
        map.put("salaryItemName", ResManager.loadKDString("薪酬项目", "CostSetUpExportService_12", SWC_PCS_BUSINESS, new Object[0]));
        map.put("costitemName", ResManager.loadKDString("成本项目", "CostSetUpExportService_25", SWC_PCS_BUSINESS, new Object[0]));
        map.put("percentage", ResManager.loadKDString("承担比例（%）", "CostSetUpExportService_13", SWC_PCS_BUSINESS, new Object[0]));
        // 动态列区域
        Map<String, String> dynamicColumnMap = CostSetUpExportHelper.getDynamicColumnMap(costStruId);
        if (!dynamicColumnMap.isEmpty()) {
            // A dynamic key equal to a fixed key would replace that title but keep the fixed
            // position, because LinkedHashMap keeps the first insertion order.
            map.putAll(dynamicColumnMap);
        }
        //动态区域外区域
        map.put("isRevealDetail", ResManager.loadKDString("是否兜底", "CostSetUpExportService_15", SWC_PCS_BUSINESS, new Object[0]));
        return map;
    }

}
