/*
 * Runs cost configuration import end to end against an in-memory store. Each case builds a
 * two-sheet workbook with POI, lets CostCfgImportSheetHandler read it into row infos, validates
 * them with the strategy chosen for the bill and imports through CostCfgImportDataOperate.
 * Assertions then read the per-sheet, per-row error log and the saved records. Before each case
 * the ObjectStore is cleared and reloaded from importdata.json.
 */
package kd.swc.pcs.opplugin;

import static kd.swc.pcs.opplugin.OperationJobsTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataFile;
import kd.bos.orm.ObjectStore;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.pcs.business.costcfg.CostCfgExportHelper;
import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportLogger;
import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportValidatorResult;
import kd.swc.pcs.business.costcfg.dataimport.ImportRowInfo;
import kd.swc.pcs.business.costcfg.dataimport.helper.CostCfgImportDataOperate;
import kd.swc.pcs.business.costcfg.dataimport.helper.CostCfgImportSheetHandler;
import kd.swc.pcs.business.costcfg.dataimport.strategy.CostCfgImportStrategy;
import kd.swc.pcs.business.costcfg.service.CostCfgImportService;
import kd.swc.pcs.business.costcommon.CostCommonHelper;

/**
 * Importing cost configurations from a workbook as the import dialog drives it: the sheets read by the sheet
 * handler, checked by the bill's validator and written through the save operation.
 */
class CostCfgImportTest {

    private static final String DEPT = "pcs_costdeptcfg";
    /**
     * Main-sheet cells after the sequence column are configuration type, management org, dimension
     * scheme, org code, org name and effective date; entry rows repeat them as their key.
     */
    private static final String[] D01 = {"组织薪酬成本设置", "人力成本组织", "中国方案", "D01", "行政部", "2026-04-01"};
    private static final String[] D02 = {"组织薪酬成本设置", "人力成本组织", "中国方案", "D02", "研发部", "2026-04-01"};

    @BeforeEach
    void load() throws Exception {
        ObjectStore.clear();
        DataFile.load(getClass().getResourceAsStream("/importdata.json"));
    }

    /**
     * Builds an entry-sheet row by appending cost type, percentage and segment values to a main
     * row, which is how the importer pairs entries with their main row.
     */
    static String[] row(String[] config, String... values) {
        return Stream.concat(Stream.of(config), Stream.of(values)).toArray(String[]::new);
    }

    /** Writes the two sheets with POI, reads them back, validates the rows and imports the clean ones. */
    static CostCfgImportValidatorResult importRows(String bill, String[][] mainRows, String[][] entryRows) throws IOException {
        Map<String, String> headers = CostCfgExportHelper.getExportColumnMap(bill);
        List<String> mainKeys = new ArrayList<>(headers.keySet());
        List<String> entryKeys = new ArrayList<>(CostCfgExportHelper.getEntryExportColumnMap(headers, false, 0L).keySet());
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            Sheet main = wb.createSheet("成本核算设置");
            Sheet entry = wb.createSheet("成本设置类型");
            entry.createRow(0).createCell(9).setCellValue("请按照人力成本维度组合中组织上启用维度的存储设置填写到对应列");
            write(main, 0, mainKeys, mainRows);
            write(entry, 1, entryKeys, entryRows);
            // Computes and caches every formula result, and that cached text is what the reader
            // picks up for a formula cell.
            wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
            List<ImportRowInfo> mainList = new ArrayList<>();
            List<ImportRowInfo> entryList = new ArrayList<>();
            CostCfgImportSheetHandler.getExcelImportRowInfo(mainKeys, main, mainList);
            CostCfgImportSheetHandler.getExcelImportRowInfo(entryKeys, entry, entryList);
            CostCfgImportValidatorResult result = CostCfgImportStrategy.getCostCfgValidatorMapByType(bill)
                .validate(bill, mainList, entryList);
            // Clean configurations are saved and rows with errors are left out; the same result
            // object carries the log that errors reads.
            new CostCfgImportDataOperate(bill, result).invokeDataImport();
            return result;
        }
    }

    private static void write(Sheet sheet, int headerRow, List<String> keys, String[][] rows) {
        Row header = sheet.createRow(headerRow);
        for (int i = 0; i < keys.size(); i++) {
            header.createCell(i).setCellValue(keys.get(i));
        }
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(headerRow + 1 + r);
            // Column 0 holds the sequence number r + 1 and values start at column 1, so value c
            // sits under header key c + 1.
            row.createCell(0).setCellValue(r + 1);
            for (int c = 0; c < rows[r].length; c++) {
                String value = rows[r][c];
                // Only digit strings become numeric cells, so "60" is stored as 60 while "1.5"
                // stays text; a leading = turns the rest into a formula.
                if (value.matches("\\d+")) {
                    row.createCell(c + 1).setCellValue(Integer.parseInt(value));
                } else if (value.startsWith("=")) {
                    row.createCell(c + 1).setCellFormula(value.substring(1));
                } else {
                    row.createCell(c + 1).setCellValue(value);
                }
            }
        }
    }

    /** Sheet row -> messages of one sheet of the log. */
    static Map<Integer, Set<String>> errors(CostCfgImportValidatorResult result, int sheet) {
        Map<Integer, Set<String>> errors = new TreeMap<>();
        // logCache is keyed by sheet (1 main, 2 entry) and then by zero-based sheet row, so the
        // first data row is 1 on the main sheet and 2 on the entry sheet; a sheet with no errors
        // gives an empty map.
        Map<Integer, CostCfgImportLogger> loggers = result.getLogCache().getOrDefault(sheet, Map.of());
        loggers.forEach((rowIndex, logger) -> errors.put(rowIndex, new TreeSet<>(logger.getErrorMessageSet())));
        return errors;
    }

    static DynamicObject[] stored(String bill) {
        // Filters on the configuration type id of the bill and sorts by id, so array positions
        // follow ascending id.
        QFilter sourceType = new QFilter("sourcetype", "=", CostCommonHelper.getCostCfgTypeIdByFormId(bill));
        return new SWCDataServiceHelper(bill).query("id", new QFilter[] {sourceType}, "id");
    }

    @Test
    void importAddsAndOverridesConfigurationsAndLeavesBadOnesOut() throws IOException {
        String[] d03 = {"组织薪酬成本设置", "人力成本组织", "中国方案", "D03", "市场部", "2026-13-01"};
        // The third config has an unknown code and a month of 13, and its entry asks for 120
        // percent; D01 gets cost rows of 60 and 40 plus a fallback row.
        CostCfgImportValidatorResult result = importRows(DEPT, new String[][] {D01, D02, d03}, new String[][] {
            row(D01, "成本设置", "60", "行政部", "P1"), row(D01, "成本设置", "40", "研发部", "P1"),
            row(D01, "兜底成本设置", "100", "行政部", "P1"), row(D02, "成本设置", "100", "研发部", "P1"),
            row(d03, "成本设置", "120", "行政部", "P1")});
        // Both faults of the bad main row land on row 3, and its entry lands on entry-sheet row 6,
        // the fifth row below the header.
        assertEquals(Map.of(3, Set.of("不存在编码“D03”名称为“市场部”的数据;", "生效时间“2026-13-01”不是yyyy-MM-dd格式的日期;")),
            errors(result, 1));
        assertEquals(Map.of(6, Set.of("百分比需为1到100的整数;")), errors(result, 2));
        DynamicObject[] stored = stored(DEPT);
        // Two records remain: the new D01 and record 91, which D02 overwrote with its single
        // entry.
        assertEquals(2, stored.length);
        DynamicObject d01 = find(DEPT, stored[1].getLong("id"));
        // Number, name and source come from org code D01, and %tF prints the effective date as
        // yyyy-MM-dd.
        assertEquals(List.of("D01", "行政部", 51L, "2026-04-01", true), List.of(d01.getString("number"), d01.getString("name"),
            d01.getLong("source"), String.format("%tF", d01.getDate("bsed")), d01.getBoolean("iscostcfgtype")));
        List<String> segments = new ArrayList<>();
        for (DynamicObject entry : d01.getDynamicObjectCollection("costcfgentryentity")) {
            DynamicObject segStore = find("pcs_costsegstore", entry.getLong("costsegstore"));
            segments.add(entry.getInt("calcostproportion") + " " + entry.getString("coststrucfgvalue") + " "
                + segStore.getString("segment1") + " " + segStore.getString("segment2"));
        }
        // Each segment is stored as id||name and the structure value joins segment names with a
        // dot; the fallback row goes to the type entry with cost source type 3.
        assertEquals(List.of("60 行政部.P1 51||行政部 16||P1", "40 研发部.P1 52||研发部 16||P1"), segments);
        DynamicObject fallback = d01.getDynamicObjectCollection("costcfgtypeentryentity").get(0);
        assertEquals("3", find("pcs_costsegstore", fallback.getLong("costtypesegstore")).getString("costsourcetype"));
        DynamicObject d02 = find(DEPT, 91);
        assertEquals(List.of("研发部.P1"), d02.getDynamicObjectCollection("costcfgentryentity").stream()
            .map(entry -> entry.getString("coststrucfgvalue")).toList());
    }

    @Test
    void formulaCellsAreReadAsTheirText() throws IOException {
        // The name cell is a formula, while the entry row uses the literal name, so the pair only
        // matches if the computed text is read.
        String[] d01 = {"组织薪酬成本设置", "人力成本组织", "中国方案", "D01", "=\"行政\"&\"部\"", "2026-04-01"};
        CostCfgImportValidatorResult result = importRows(DEPT, new String[][] {d01}, new String[][] {row(D01, "成本设置", "100", "行政部", "P1")});
        assertEquals(Map.of(), errors(result, 1));
        assertEquals("行政部", find(DEPT, stored(DEPT)[1].getLong("id")).getString("name"));
    }

    @Test
    void templateHasTwoSheetsWithDropDowns() throws Exception {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pcs_costcfgstartimport");
        FormView dialog = new FormView(parameter, new ListView(DEPT));
        new CostCfgImportService().downLoadTemplate(dialog);
        String url = dialog.getPageCache().get("url");
        // The service leaves progress 100.0 and issuccess false in the page cache and sends one
        // download action whose URL is a file URI to the written workbook.
        assertEquals(List.of("100.0", "false"), List.of(dialog.getPageCache().get("progress"), dialog.getPageCache().get("issuccess")));
        assertEquals(List.of(new FormView.ClientAction("download", url)), dialog.getClientActions());
        Path file = Paths.get(URI.create(url));
        assertEquals("组织薪酬成本设置引入模板.xlsx", file.getFileName().toString());
        try (XSSFWorkbook wb = new XSSFWorkbook(file.toFile())) {
            XSSFSheet main = wb.getSheet("成本核算设置");
            XSSFSheet entry = wb.getSheet("成本设置类型");
            assertEquals(List.of("序号", "* 成本设置类型", "* 人力成本管理组织", "* 人力成本维度方案", "* 组织编码", "组织名称", "* 生效时间"),
                cells(main.getRow(0)));
            assertEquals("请按照人力成本维度组合中组织上启用维度的存储设置填写到对应列", entry.getRow(0).getCell(9).getStringCellValue());
            // Columns 7 to 10 of the entry header follow the sequence and six repeated main
            // columns, matching the layout row builds.
            assertEquals(List.of("* 成本类型", "* 百分比", "段1", "段2"), cells(entry.getRow(1)).subList(7, 11));
            // The main sheet drops down the six configuration types at row 1, and the entry sheet
            // drops down the three cost types at row 2, column 7.
            assertEquals(Set.of("组织薪酬成本设置", "薪酬项目成本设置", "岗位薪酬成本设置", "人员薪酬成本设置", "薪资档案成本设置", "档案项目成本设置"),
                Set.of(dropDown(main, 1, 1)));
            assertEquals(List.of("成本设置", "优先成本设置", "兜底成本设置"), List.of(dropDown(entry, 2, 7)));
        }
    }

    @Test
    void mainRowRules() throws IOException {
        String[] otherType = {"薪酬项目成本设置", "人力成本组织", "中国方案", "D02", "研发部", "2026-04-01"};
        String[] noAdapter = {"组织薪酬成本设置", "人力成本组织", "", "D02", "研发部", "2026-04-01"};
        String[] disabled = {"组织薪酬成本设置", "人力成本组织", "停用方案", "D02", "研发部", "2026-04-01"};
        String[] wrongName = {"组织薪酬成本设置", "人力成本组织", "中国方案", "D02", "行政部", "2026-04-01"};
        String[] noEntry = {"组织薪酬成本设置", "人力成本组织", "中国方案", "D09", "", "2026-04-01"};
        String[] orphan = {"组织薪酬成本设置", "人力成本组织", "中国方案", "D08", "", "2026-04-01"};
        // Every main row but the leading D01 has one fault, and the last row repeats D01; on the
        // entry sheet an orphan with no main row replaces the config that has none.
        CostCfgImportValidatorResult result = importRows(DEPT, new String[][] {D01, otherType, noAdapter, disabled, wrongName, noEntry, D01},
            Stream.of(D01, otherType, noAdapter, disabled, wrongName, orphan).map(config -> row(config, "成本设置", "100", "行政部", "P1"))
                .toArray(String[][]::new));
        // Type mismatch, unknown scheme name, code-name mismatch, unknown code without entries and
        // duplicate are logged only on the main sheet.
        assertEquals(Map.of(2, Set.of("成本设置类型应为“组织薪酬成本设置”;"), 3, Set.of("人力成本维度方案不能为空;"),
            4, Set.of("不存在名称为“停用方案”的数据;"), 5, Set.of("不存在编码“D02”名称为“行政部”的数据;"),
            6, Set.of("不存在编码为“D09”的数据;", "成本设置类型页中没有对应的数据;"), 7, Set.of("数据重复;")), errors(result, 1));
        // The empty scheme is also logged on its entry row 4, and row 7 is the orphan; entries of
        // the other refused configs carry no error.
        assertEquals(Map.of(4, Set.of("人力成本维度方案不能为空;"), 7, Set.of("成本核算设置页中没有对应的数据;")), errors(result, 2));
        // Only the first D01 is saved, next to the record of source 52 that was already loaded.
        assertEquals(List.of(52L, 51L), Stream.of(stored(DEPT)).map(dy -> find(DEPT, dy.getLong("id")).getLong("source")).toList());
    }

    @Test
    void entryRowRulesOnSegmentsCostTypesAndProportions() throws IOException {
        // Each row breaks one entry rule: missing or unknown segments, a refused priority row, a
        // fallback lacking segment 2, an unknown cost type with a fractional percentage, a sum of
        // 110, and two fallbacks.
        CostCfgImportValidatorResult result = importRows(DEPT, new String[][] {D01, D02}, new String[][] {
            row(D01, "成本设置", "50", "", ""), row(D01, "成本设置", "30", "销售部", "P2"), row(D01, "优先成本设置", "100", "行政部", "P1"),
            row(D01, "兜底成本设置", "100", "行政部", ""), row(D01, "其他", "1.5", "行政部", "P1"),
            row(D02, "成本设置", "70", "研发部", "P1"), row(D02, "成本设置", "40", "研发部", "P1"),
            row(D02, "兜底成本设置", "100", "行政部", "P1"), row(D02, "兜底成本设置", "100", "研发部", "P1")});
        String over = "成本设置百分比之和超过100;";
        String oneFallback = "只允许设置一个兜底成本设置;";
        // Rules spanning several rows, the percentage sum and the fallback count, are logged on
        // every row involved.
        assertEquals(Map.of(2, Set.of("请填写成本维度组合值;", "第2段不能为空;"), 3, Set.of("第1段值“销售部”不存在;", "第2段值“P2”不存在;"),
            4, Set.of("当前成本设置类型不支持优先成本设置;"), 5, Set.of("兜底成本设置[第2段]不能为空;"),
            6, Set.of("成本类型“其他”不存在;", "百分比需为1到100的整数;"), 7, Set.of(over), 8, Set.of(over),
            9, Set.of(oneFallback), 10, Set.of(oneFallback)), errors(result, 2));
        assertEquals(Map.of(), errors(result, 1));
        // The main sheet is clean, yet neither config is imported because each has a failing entry
        // row.
        assertEquals(1, stored(DEPT).length);
    }

    @Test
    void postRulesOnSplittingAndPriorityRows() throws IOException {
        String[] g01 = {"岗位薪酬成本设置", "人力成本组织", "中国方案", "G01", "会计", "2026-04-01"};
        String[] g02 = {"岗位薪酬成本设置", "人力成本组织", "中国方案", "G02", "出纳", "2026-04-01"};
        String[] g03 = {"岗位薪酬成本设置", "人力成本组织", "中国方案", "G01", "", "2026-04-01"};
        // Post configurations take a single segment, so their entry rows end after one segment
        // value.
        CostCfgImportValidatorResult result = importRows("pcs_costpostcfg", new String[][] {g01, g02}, new String[][] {
            row(g01, "成本设置", "60", "行政部"), row(g01, "成本设置", "40", "研发部"),
            row(g02, "成本设置", "100", "行政部"), row(g02, "优先成本设置", "100", "行政部")});
        // A post config must put its whole cost on one 100 percent row, so the 60/40 split fails
        // on both rows; priority rows are refused too.
        String noSplit = "岗位薪酬成本设置不支持成本分拆,成本设置百分比必须设置为100;";
        assertEquals(Map.of(2, Set.of(noSplit), 3, Set.of(noSplit), 5, Set.of("当前成本设置类型不支持优先或兜底成本设置;")),
            errors(result, 2));
        // A main row with an empty name cell imports, and the saved name comes from the G01
        // record.
        result = importRows("pcs_costpostcfg", new String[][] {g03}, new String[][] {row(g03, "成本设置", "100", "行政部")});
        assertEquals(Map.of(), errors(result, 1));
        assertEquals("会计", find("pcs_costpostcfg", stored("pcs_costpostcfg")[0].getLong("id")).getString("name"));
    }

    @Test
    void salaryFileItemReimportOverridesTheImportedRecord() throws IOException {
        String bill = "pcs_costsalaryitemcfg";
        // File-item configs add file number, person name, item number and item name to the main
        // columns, eight in all.
        String[] config = {"档案项目成本设置", "人力成本组织", "中国方案", "F001", "张三", "S01", "基本工资", "2026-04-01"};
        String[] noFile = {"档案项目成本设置", "人力成本组织", "中国方案", "F009", "李四", "S01", "基本工资", "2026-04-01"};
        String[][] entries = {row(config, "成本设置", "100", "行政部", "P1"), row(noFile, "成本设置", "100", "行政部", "P1")};
        // Only the row with the unknown file number fails.
        assertEquals(Map.of(2, Set.of("不存在编码为“F009”的数据;")), errors(importRows(bill, new String[][] {config, noFile}, entries), 1));
        CostCfgImportValidatorResult again = importRows(bill, new String[][] {config}, new String[][] {row(config, "成本设置", "100", "研发部", "P1")});
        assertEquals(Map.of(), errors(again, 1));
        DynamicObject[] stored = stored(bill);
        // Re-importing the same config replaces the imported record instead of adding a second
        // one.
        assertEquals(1, stored.length);
        DynamicObject record = find(bill, stored[0].getLong("id"));
        // The stored number is P001 though the sheet gave F001, and the entry holds the
        // re-imported segment.
        assertEquals(List.of("P001", "张三", 61L, 71L, "研发部.P1"), List.of(record.getString("number"), record.getString("name"),
            record.getLong("source"), record.getLong("creatorobj"),
            record.getDynamicObjectCollection("costcfgentryentity").get(0).getString("coststrucfgvalue")));
    }

    private static List<String> cells(Row row) {
        List<String> cells = new ArrayList<>();
        // Row.forEach visits only cells that exist, so list positions match columns only when the
        // row has no gaps.
        row.forEach(cell -> cells.add(cell.getStringCellValue()));
        return cells;
    }

    /** The options of the drop-down list on a cell. */
    private static String[] dropDown(XSSFSheet sheet, int row, int column) {
        // Returns the explicit list of the first data validation whose region covers the cell, or
        // an empty array when none does.
        for (XSSFDataValidation validation : sheet.getDataValidations()) {
            for (CellRangeAddress region : validation.getRegions().getCellRangeAddresses()) {
                if (region.isInRange(row, column)) {
                    return validation.getValidationConstraint().getExplicitListValues();
                }
            }
        }
        return new String[0];
    }
}
