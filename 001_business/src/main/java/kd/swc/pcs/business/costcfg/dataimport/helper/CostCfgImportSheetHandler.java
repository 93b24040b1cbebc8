/*
 * Reads a cost-configuration import sheet through Apache POI into ImportRowInfo objects, and also
 * reads its header captions. Both readers first look at cell 9 of the first row, or cell 11 if
 * cell 9 is absent, for a localized title caption. When the caption is found, the sheet is treated
 * as having an extra title row above the header. Cells are turned into display values by
 * getCellFormatValue and stringDateProcess: dates become yyyy-MM-dd strings and "General" numbers
 * lose their decimals.
 */
package kd.swc.pcs.business.costcfg.dataimport.helper;

import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costcfg.dataimport.ImportRowInfo;
import kd.swc.pcs.common.constants.CostExportConstants;

import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * 读取excel中sheet的数据
 */
public class CostCfgImportSheetHandler {
    protected static final Log logger = LogFactory.getLog(CostCfgImportSheetHandler.class);

    /**
     * 获取sheet每行数据对应的列名(key)和列值(value)
     */
    public static void getExcelImportRowInfo(List<String> costCfgColumnList, Sheet sheet, List<ImportRowInfo> allImportRowList) {
        //获取模板标题行行号
        if (sheet == null) {
            return;
        }
        // A null sheet has already returned, leaving allImportRowList unchanged.
        int firstRowNum = sheet.getFirstRowNum();
        Row firstRow = sheet.getRow(firstRowNum);
        if (null == firstRow) {
            logger.info("getExcelImportRowInfo error , firstRow is empty");
            return;
        }
        // num is the offset from the sheet's first row to the row whose cells set the column
        // count. It is 0 normally and 1 when the title caption is present.
        int num = 0;
        // Cell 11 is tried only when cell 9 does not exist. A cell 9 that exists but holds other
        // text stops the fallback.
        Cell titleCell = firstRow.getCell(CostExportConstants.TITLE_ROW_REMARK_INDEX);
        if (titleCell == null){
            titleCell = firstRow.getCell(CostExportConstants.TITLE_ROW_REMARK_INDEX2);
        }
        String titleCaption = ResManager.loadKDString("人力成本维度组合","CostCfgImportSheetHandler_1","swc-pcs-business",new Object[0]);
        if (titleCell != null) {
            String titleText = titleCell.toString();
            if (SWCStringUtils.isNotEmpty(titleText)) {
                if (titleText.contains(titleCaption)){
                    num = 1;
                    // firstRowNum moves past the title row, so data begins two rows below the
                    // sheet's first row. For example, a first row of 0 means data starts at row 2.
                    firstRowNum++;
                }
            }
        }

        Row headerRow = sheet.getRow(firstRow.getRowNum() + num);
        // The column count is the number of physical cells in the header row. Column j is named by
        // costCfgColumnList.get(j), so the list needs at least this many entries or get throws.
        int maxColumnNum = headerRow.getPhysicalNumberOfCells();
        int rowStart = firstRowNum + 1;
        // getLastRowNum is zero-based and inclusive, hence the +1 for an exclusive bound. Rows
        // that do not exist are skipped.
        int rowEnd = sheet.getLastRowNum() + 1;
        for (int rowNum = rowStart; rowNum < rowEnd; rowNum++) {
            Map<String, Object> map = new LinkedHashMap<>();
            Row row = sheet.getRow(rowNum);
            if (null == row) {
                continue;
            }
            int count = 0;
            for (int j = 0; j < maxColumnNum; j++) {
                Cell cell = row.getCell(j);
                Object cellData = getCellFormatValue(cell);
                String columnName = costCfgColumnList.get(j);
                map.put(columnName, cellData);
                // A value counts as blank when it is null, empty, or only whitespace once turned
                // into a string. Missing cells arrive as "" and BLANK cells as null, so both
                // count.
                if(cellData == null || SWCStringUtils.isEmpty(String.valueOf(cellData)) || SWCStringUtils.isEmpty(String.valueOf(cellData).trim())){
                    count++;
                }
            }
            //只有空行不处理
            if (count != maxColumnNum) {
                // Only rows where every column is blank are dropped. Each kept row stores its
                // zero-based sheet row number, the key and the column map as a JSONObject.
                String key = getImportRowInfoKey(map);
                ImportRowInfo importRowInfo = new ImportRowInfo(rowNum, key, new JSONObject(map));
                allImportRowList.add(importRowInfo);
            }
        }
    }

    /**
     * The string forms of costCfgType, costAdapter and costCfgObjNumber are joined with no
     * separator, so an absent column adds "null" to the key.
     */
    private static String getImportRowInfoKey(Map<String, Object> map) {
        Object costCfgTypeObj = map.get("costCfgType");
        Object costAdapter = map.get("costAdapter");
        Object costCfgObjNumber = map.get("costCfgObjNumber");
        String costSalaryFileItemCfgTypeName = CostCfgImportHelper.getCostSalaryFileItemCfgTypeName();
        String costCfgType = String.valueOf(costCfgTypeObj);
        // Only rows whose type text equals the salary-file item type name also get creatorObj
        // appended to the key.
        if (costSalaryFileItemCfgTypeName.equals(costCfgType)) {
            Object salaryFileObj = map.get("creatorObj");
            return costCfgType + String.valueOf(costAdapter) + String.valueOf(costCfgObjNumber) + String.valueOf(salaryFileObj);
        }
        return costCfgType + String.valueOf(costAdapter) + String.valueOf(costCfgObjNumber);
    }

    /**
     * Returns the header captions as strings, or an empty list for a null sheet or a missing first
     * row. The captions come from row num below getFirstRowNum.
     */
    public static List<String> getExcelHeader(Sheet sheet) {
        List<String> headerList = new ArrayList<>(10);
        if (sheet == null) {
            return headerList;
        }
        int firstRowNum = sheet.getFirstRowNum();
        Row firstRow = sheet.getRow(firstRowNum);
        if (null == firstRow) {
            return headerList;
        }
        Cell titleCell = firstRow.getCell(CostExportConstants.TITLE_ROW_REMARK_INDEX);
        String titleCaption = ResManager.loadKDString("人力成本维度组合","CostCfgImportSheetHandler_1","swc-pcs-business",new Object[0]);
        int num = 0;
        if (titleCell == null){
            titleCell = firstRow.getCell(CostExportConstants.TITLE_ROW_REMARK_INDEX2);
        }
        if (titleCell != null){
            String titleText = titleCell.toString();
            if (SWCStringUtils.isNotEmpty(titleText)) {
                if (titleText.contains(titleCaption)){
                    num = 1;
                }
            }
            // firstRow is switched to row num only when cell 9 or cell 11 exists. The column count
            // is always taken from row num.
            firstRow = sheet.getRow(firstRowNum + num);
        }

        int maxColumnNum = sheet.getRow(firstRowNum + num).getPhysicalNumberOfCells();
        for (int j = 0; j < maxColumnNum; j++) {
            Cell cell = firstRow.getCell(j);
            Object cellData = getCellFormatValue(cell);
            // A BLANK header cell becomes the text "null" via String.valueOf, while a missing cell
            // becomes "".
            headerList.add(String.valueOf(cellData));
        }

        return headerList;

    }

    /**
     * 格式化行值
     */
    private static Object getCellFormatValue(Cell cell) {
        // A missing cell gives "" but a BLANK cell gives null. Callers treat both as blank.
        if (cell == null) {
            return "";
        }
        Object cellValue;
        switch (cell.getCellType()) {
            case NUMERIC:
                cellValue = stringDateProcess(cell);
                break;
            case STRING:
                // A string cell yields POI's rich-text object rather than a String, so callers go
                // through String.valueOf.
                cellValue = cell.getRichStringCellValue();
                break;
            case FORMULA:
                if (cell.getCachedFormulaResultType() == CellType.STRING) {
                    cellValue = cell.getRichStringCellValue();
                } else if (DateUtil.isCellDateFormatted(cell)) {
                    //nullsafe
                    Date cellValueDate = cell.getDateCellValue();
                    // A date-formatted formula becomes a yyyy-MM-dd string. A text formula keeps its
                    // text like a string cell; any other formula keeps its numeric result as a Double.
                    cellValue = cellValueDate == null ? null : SWCDateTimeUtils.format(cellValueDate, "yyyy-MM-dd");
                } else {
                    cellValue = cell.getNumericCellValue();
                }
                break;
            case BLANK:
                cellValue = null;
                break;
            case BOOLEAN:
                cellValue = cell.getBooleanCellValue();
                break;
            default:
                cellValue = "";
        }
        return cellValue;
    }

    public static String stringDateProcess(Cell cell) {
        String result;
        if (DateUtil.isCellDateFormatted(cell)) {
            SimpleDateFormat sdf;
            // Only the builtin "h:mm" format prints as HH:mm; every other date format prints as
            // yyyy-MM-dd.
            if (cell.getCellStyle().getDataFormat() == BuiltinFormats.getBuiltinFormat("h:mm")) {
                sdf = new SimpleDateFormat("HH:mm");
            } else {
                // 日期
                sdf = new SimpleDateFormat("yyyy-MM-dd");
            }
            Date date = cell.getDateCellValue();
            result = sdf.format(date);
        } else if (cell.getCellStyle().getDataFormat() == 58) {
            // 处理自定义日期格式：m月d日(通过判断单元格的格式id解决，id的值是58)
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The number is read as a date serial, converted with DateUtil.getJavaDate and printed
            // as yyyy-MM-dd.
            double value = cell.getNumericCellValue();
            Date date = DateUtil.getJavaDate(value);
            result = sdf.format(date);
        } else {
            double value = cell.getNumericCellValue();
            CellStyle style = cell.getCellStyle();
            // The no-argument DecimalFormat uses the default locale pattern, which usually groups
            // thousands and keeps up to three decimals, e.g. 1234.5 gives "1,234.5". "General"
            // switches to "#", which rounds half-even to an integer with no grouping: 1234.5 gives
            // "1234" and 1234.56 gives "1235".
            DecimalFormat format = new DecimalFormat();
            String temp = style.getDataFormatString();
            // 单元格设置成常规
            if ("General".equals(temp)) {
                format.applyPattern("#");
            }
            result = format.format(value);
        }
        return result;
    }

}
