/*
 * Runs the cost exports as a list or bill form would and checks the Excel they produce. Each
 * export runs on background threads and ends by leaving the file URL and progress "100.0" in the
 * view's page cache. awaitUrl polls for both, then the workbook is fetched from the URL and read
 * with POI into a map of sheet name to rows of cell text. Before each test the file directory is
 * set and the store reloaded from exportdata.json, so ids such as 302, 412 and 501 refer to that
 * data. Two tests block the query pool and interrupt the export thread to check how failures are
 * reported.
 */
package kd.swc.pcs.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataFile;
import kd.bos.orm.ObjectStore;
import kd.bos.orm.query.QFilter;
import kd.swc.pcs.business.costallotbill.service.CostAllotBillExportService;
import kd.swc.pcs.business.costcfg.service.CostCfgExportService;
import kd.swc.pcs.business.costcfg.service.CostCfgImportService;
import kd.swc.pcs.business.costcustomize.service.CostSetUpExportService;
import kd.swc.pcs.common.constants.CostExportConstants;

/**
 * The exports to Excel, started from their lists (or the bill form), on background threads: the workbook is read back
 * with POI through the URL the export leaves in the page cache.
 */
class ExportJobsTest {

    /**
     * Clearing before loading keeps each test on the fixture alone; the nothing-to-export test
     * clears the store again partway through.
     */
    @BeforeEach
    void load() throws Exception {
        System.setProperty("pcs.file.dir", "target/pcs-files");
        ObjectStore.clear();
        DataFile.load(getClass().getResourceAsStream("/exportdata.json"));
    }

    /** Waits for the export to leave its file's URL and progress 100 in the page cache. */
    static String awaitUrl(FormView view) throws InterruptedException {
        // Polls up to 300 times, 100 ms apart, for about 30 seconds. A URL without full progress
        // keeps the loop waiting, and a timeout lists the view's error notifications to show why
        // no file came.
        for (int i = 0; i < 300; i++) {
            String url = view.getPageCache().get("url");
            if (url != null && "100.0".equals(view.getPageCache().get("progress"))) {
                return url;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no file, errors: " + view.getErrorNotifications());
    }

    /** Sheet name -> rows of cell texts. */
    static Map<String, List<List<String>>> sheets(InputStream in) throws Exception {
        // LinkedHashMap keeps the workbook's sheet order, which tests compare as a list of names.
        Map<String, List<List<String>>> sheets = new LinkedHashMap<>();
        // DataFormatter gives the text as Excel shows it, so numbers compare as strings such as
        // "60.000000".
        DataFormatter formatter = new DataFormatter();
        try (XSSFWorkbook wb = new XSSFWorkbook(in)) {
            for (Sheet sheet : wb) {
                List<List<String>> rows = new ArrayList<>();
                for (Row row : sheet) {
                    List<String> cells = new ArrayList<>();
                    // getLastCellNum is one past the last cell index, so each row lists every
                    // position up to its last cell, with empty text for missing cells.
                    for (int i = 0; i < row.getLastCellNum(); i++) {
                        cells.add(formatter.formatCellValue(row.getCell(i)));
                    }
                    rows.add(cells);
                }
                sheets.put(sheet.getSheetName(), rows);
            }
        }
        return sheets;
    }

    static Map<String, List<List<String>>> workbook(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return sheets(in);
        }
    }

    /**
     * Picks cells by index in the order given; for example, pick(row, 4, 7) returns the fifth and
     * eighth cells.
     */
    static List<String> pick(List<String> row, int... columns) {
        return Arrays.stream(columns).mapToObj(row::get).toList();
    }

    /**
     * The export covers only the selected ids; with none selected, it takes the whole list.
     */
    static ListView select(ListView view, Long... ids) {
        for (Long id : ids) {
            view.getSelectedRows().add(new ListSelectedRow(id));
        }
        return view;
    }

    static ListView list(String billFormId, Long... selectedIds) {
        return select(new ListView(billFormId), selectedIds);
    }

    /**
     * The cost set-up list is opened for one calculation task through the calTaskId custom
     * parameter.
     */
    static ListView costSetUpList(long calTaskId, Long... selectedIds) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("pcs_costsetuprst");
        parameter.setCustomParam("calTaskId", calTaskId);
        return select(new ListView(parameter, null), selectedIds);
    }

    /**
     * Starts an export while every thread of its query pool is busy, interrupts the export's thread as it waits for a
     * page, and waits for that thread to end.
     */
    static void interruptWhileWaitingForAPage(ExecutorService queryPool, String exportThread, Runnable export)
        throws InterruptedException {
        // Fills every query thread with a task waiting on the latch, so the export's page queries
        // queue and its own thread has to wait.
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < CostExportConstants.MAX_THREAD_COUNT; i++) {
            queryPool.submit(() -> {
                release.await();
                return null;
            });
        }
        // Threads alive before the export are excluded, so only a thread started by this export
        // can match the name prefix.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Thread waiting = null;
        try {
            export.run();
            // Polls up to 300 times, 10 ms apart, for that thread to reach WAITING.
            for (int i = 0; i < 300 && waiting == null; i++) {
                Thread.sleep(10);
                waiting = Thread.getAllStackTraces().keySet().stream().filter(thread -> !before.contains(thread)
                    && thread.getName().startsWith(exportThread) && thread.getState() == Thread.State.WAITING)
                    .findFirst().orElse(null);
            }
            waiting.interrupt();
        } finally {
            // Releasing the latch in finally frees the pool threads even when the search fails, so
            // later tests still get a working pool.
            release.countDown();
        }
        // Waits up to 30 seconds for the interrupted thread to finish reporting, so the caller's
        // checks see the final view state.
        waiting.join(30000);
    }

    static ListView withAdapterFilter(ListView view) {
        // Sets the list's scheme filter to id 11; the list layout export refuses to run without a
        // chosen scheme, as the nothing-to-export test shows.
        view.<FilterContainer>getControl("filtercontainerap").getCachedFilterValues()
            .addFilter("customfilter", "costadapter.id", "11");
        return view;
    }

    @Test
    void costCfgExportsAllListAndImportLayouts() throws Exception {
        ListView view = withAdapterFilter(list("pcs_costdeptcfg"));
        new CostCfgExportService().doExportByType(view, "donothing_export_all");
        Map<String, List<List<String>>> book = workbook(awaitUrl(view));
        // The all layout opens a progress form titled with the form name and writes the main sheet
        // and the entry sheet in that order.
        assertTrue(view.getShownForms().get(0).getCustomParam("title").toString().startsWith("组织薪酬成本设置"));
        assertEquals(List.of("成本设置", "成本设置类型"), List.copyOf(book.keySet()));
        List<List<String>> costCfgs = book.get("成本设置");
        assertEquals(3, costCfgs.size());
        assertEquals(List.of("2", "组织薪酬成本设置", "人力成本组织", "方案一", "D02", "人事部", "2026-01-01"), costCfgs.get(2));
        List<List<String>> entries = book.get("成本设置类型");
        // Mandatory headers carry a "* " mark, which is stripped before comparing; segment columns
        // in this layout are named by segment number.
        assertEquals(List.of("成本类型", "百分比", "段1", "段30"), entries.get(0).subList(7, 11).stream()
            .map(text -> text.replace("* ", "")).toList());
        assertEquals(List.of("成本设置", "40", "财务部", "P02"), entries.get(2).subList(7, 11));
        assertEquals(List.of("兜底成本设置", "100", "财务部", "P01"), entries.get(3).subList(7, 11));
        assertEquals(5, entries.size());

        // The list layout names the segment columns by their dimension instead of by segment
        // number.
        view = withAdapterFilter(list("pcs_costdeptcfg"));
        new CostCfgExportService().doExportByType(view, "donothing_export_list");
        entries = workbook(awaitUrl(view)).get("成本设置类型");
        assertEquals(List.of("部门", "项目号"), entries.get(0).subList(9, 11));
        assertEquals(List.of("D01", "成本设置", "60", "财务部", "P01"), pick(entries.get(1), 4, 7, 8, 9, 10));

        // The import layout with only row 302 selected gives a two-row main sheet.
        view = list("pcs_costdeptcfg", 302L);
        new CostCfgExportService().doExportByType(view, "donothing_export_import");
        book = workbook(awaitUrl(view));
        assertEquals(2, book.get("成本设置").size());
        assertEquals(List.of("D02", "成本设置", "100", "财务部", "P02"), pick(book.get("成本设置类型").get(1), 4, 7, 8, 9, 10));
    }

    @Test
    void importTemplateDropDownsDoNotOverlap() throws Exception {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pcs_costcfgstartimport");
        FormView dialog = new FormView(parameter, list("pcs_costdeptcfg"));
        // The template is written before the call returns, so its URL is read from the page cache
        // without awaitUrl.
        new CostCfgImportService().downLoadTemplate(dialog);
        try (InputStream in = new URL(dialog.getPageCache().get("url")).openStream(); XSSFWorkbook wb = new XSSFWorkbook(in)) {
            for (int sheet = 0; sheet < 2; sheet++) {
                List<String> cells = wb.getSheetAt(sheet).getDataValidations().stream()
                    .flatMap(validation -> Arrays.stream(validation.getRegions().getCellRangeAddresses()))
                    .map(region -> region.formatAsString()).toList();
                // Sheet 1 carries 200 validation regions and sheet 2 carries 400, and no region
                // appears twice.
                assertEquals(200 * (sheet + 1), cells.size());
                assertEquals(cells.size(), Set.copyOf(cells).size());
            }
        }
    }

    @Test
    void costCfgExportWithAPageNotReadOffersNoFile() throws Exception {
        ListView view = withAdapterFilter(list("pcs_costdeptcfg"));
        // The export thread is interrupted while its page query is queued; the export must report
        // one failure and leave no URL.
        interruptWhileWaitingForAPage(CostExportConstants.QUERY_COST_CFG_POOL, "EXPORT_COST_CFG_EXCEL_POOL_ASYNC",
            () -> new CostCfgExportService().doExportByType(view, "donothing_export_all"));
        assertEquals(List.of("引出失败"), view.getErrorNotifications());
        assertNull(view.getPageCache().get("url"));
    }

    @Test
    void costSetUpExportsTheResultEntriesOfTheTask() throws Exception {
        ListView view = costSetUpList(21);
        new CostSetUpExportService().doExport(view);
        String url = awaitUrl(view);
        // The URL is percent-encoded, so it is decoded before the file name is checked.
        assertTrue(URLDecoder.decode(url, StandardCharsets.UTF_8).endsWith("/成本分摊结构.xlsx"), url);
        List<List<String>> rows = workbook(url).get("成本分摊结构");
        assertEquals(List.of("序号", "姓名", "工号", "薪资档案编号", "发薪管理属地", "检查结果", "薪酬项目", "成本项目",
            "承担比例（%）", "部门", "项目号", "是否兜底"), rows.get(0));
        // Percentages show six decimals; the third data row is invalid and has an empty
        // percentage.
        assertEquals(List.of("1", "李四", "E001", "SF001", "中国", "有效", "基本工资", "工资成本", "60.000000", "财务部",
            "P01", "否"), rows.get(1));
        assertEquals(List.of("40.000000", "人力成本组织", "P02", "是"), rows.get(2).subList(8, 12));
        assertEquals(List.of("3", "无效", ""), pick(rows.get(3), 0, 5, 8));
        assertEquals(4, rows.size());

        // Selecting 412 limits the file to the header and that one invalid row.
        view = costSetUpList(21, 412L);
        new CostSetUpExportService().doExport(view);
        rows = workbook(awaitUrl(view)).get("成本分摊结构");
        assertEquals(2, rows.size());
        assertEquals("无效", rows.get(1).get(5));
    }

    @Test
    void costSetUpExportWithAPageNotReadOffersNoFile() throws Exception {
        ListView view = costSetUpList(21);
        interruptWhileWaitingForAPage(CostExportConstants.QUERY_COST_SET_UP_POOL, "EXPORT_ALL_EXCEL_POOL_ASYNC",
            () -> new CostSetUpExportService().doExport(view));
        assertEquals(List.of("引出失败"), view.getErrorNotifications());
        assertNull(view.getPageCache().get("url"));
    }

    @Test
    void allotBillExportsOneWorkbookPerBill() throws Exception {
        ListView view = list("pcs_allotbill");
        new CostAllotBillExportService().doExport(view);
        String url = awaitUrl(view);
        // Exporting several bills gives a zip with one workbook per bill.
        assertTrue(url.endsWith(".zip"), url);
        Map<String, Map<String, List<List<String>>>> books = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new URL(url).openStream())) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                // Each entry name ends with an underscore, a yyyy-MM-dd date and .xlsx; the regex
                // strips that ending so the map keys are the same on any day.
                books.put(entry.getName().replaceAll("_\\d{4}-\\d\\d-\\d\\d\\.xlsx$", ""),
                    sheets(new ByteArrayInputStream(zip.readAllBytes())));
            }
        }
        assertEquals(2, books.size());
        Map<String, List<List<String>>> book = books.get("成本分配单引出_FP-0001");
        assertEquals(List.of("分配单信息", "分配单明细"), List.copyOf(book.keySet()));
        assertEquals(List.of(List.of("人力成本管理组织", "人力成本组织"), List.of("分配单编号", "FP-0001"),
            List.of("人力成本维度方案", "方案一"), List.of("费用总额", "1000.46"), List.of("承担币别", "人民币"),
            List.of("创建人", "张三"), List.of("创建时间", "2026-01-31 00:00:00"), List.of("备注", "一月")),
            book.get("分配单信息"));
        assertEquals(List.of(List.of("序号", "成本项目", "部门", "项目号", "承担金额", "薪资起始日期", "薪资结束日期", "预计支付日期"),
            List.of("1", "工资成本", "财务部", "P01", "600.27", "2026-01-01", "2026-01-31", "2026-02-10"),
            List.of("2", "工资成本", "人力成本组织", "P02", "400.18", "2026-01-01", "2026-01-31", "2026-02-10")),
            book.get("分配单明细"));
        assertEquals(2, books.get("成本分配单引出_FP-0002").get("分配单明细").size());

        // Selecting one bill gives a single xlsx whose content equals that bill's workbook inside
        // the zip.
        view = list("pcs_allotbill", 501L);
        new CostAllotBillExportService().doExport(view);
        url = awaitUrl(view);
        assertTrue(url.contains("FP-0001") && url.endsWith(".xlsx"), url);
        assertEquals(book, workbook(url));

        // exportOneBill works from the opened bill form, here loaded with bill 502.
        FormView bill = new FormView("pcs_allotbill");
        ((BillModel) bill.getModel()).load(502L);
        new CostAllotBillExportService().exportOneBill(bill);
        url = awaitUrl(bill);
        assertTrue(url.contains("FP-0002") && url.endsWith(".xlsx"), url);
        assertEquals(List.of("分配单编号", "FP-0002"), workbook(url).get("分配单信息").get(1));
    }

    @Test
    void nothingToExportShowsATipAndNoProgress() {
        ListView costCfg = withAdapterFilter(list("pcs_costdeptcfg"));
        // A number filter for D03 leaves no matching configuration under scheme 11.
        costCfg.<BillList>getControl("billlistap").generalFilterParameter().getQFilters()
            .add(new QFilter("number", "=", "D03"));
        new CostCfgExportService().doExportByType(costCfg, "donothing_export_all");
        ListView noAdapter = list("pcs_costdeptcfg");
        new CostCfgExportService().doExportByType(noAdapter, "donothing_export_list");
        // Filtering task 22 on enable = 0 leaves it with no rows.
        ListView costSetUp = costSetUpList(22);
        costSetUp.<BillList>getControl("billlistap").generalFilterParameter().getQFilters()
            .add(new QFilter("enable", "=", "0"));
        new CostSetUpExportService().doExport(costSetUp);
        // rows selected in the list of a task whose payroll group has no cost adapter
        ListView unmappedTask = costSetUpList(23, 413L);
        new CostSetUpExportService().doExport(unmappedTask);
        // Clearing the store before the bill export leaves no bills to export.
        ObjectStore.clear();
        ListView allotBill = list("pcs_allotbill");
        new CostAllotBillExportService().doExport(allotBill);

        // Three views get the no-data tip and the no-adapter view gets the choose-a-scheme tip.
        // The unmapped task's tips are not checked, but no view may open a form, so none shows
        // progress.
        for (ListView view : List.of(costCfg, costSetUp, allotBill)) {
            assertEquals(List.of("暂无引出数据。"), view.getTipNotifications());
        }
        assertEquals(List.of("请先选择过滤条件中的人力成本维度方案再按引出模板引出。"), noAdapter.getTipNotifications());
        for (ListView view : List.of(costCfg, noAdapter, costSetUp, unmappedTask, allotBill)) {
            assertTrue(view.getShownForms().isEmpty());
        }
    }
}
