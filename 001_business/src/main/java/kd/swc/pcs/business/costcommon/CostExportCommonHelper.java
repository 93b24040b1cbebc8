/*
 * Builds Excel exports for cost-setting data with Apache POI streaming workbooks and uploads the
 * result as an attachment that can be downloaded. A caller first writes a header row with
 * write2ExportHead or write2ExportMustInputHead, then fills data rows with write2ExportContent,
 * optionally adds drop-down lists with createValidation, and finally calls writeFile to get the
 * download URL. Each write method turns the ordered header map into a list of key/value maps with
 * headMapToListMap, so column positions follow the caller's map iteration order. Required columns
 * come from CostCfgImportStrategy for the given form id and are marked with "* " and a red font.
 * The localized type-name maps at the end feed the drop-down options and label lookups.
 */
package kd.swc.pcs.business.costcommon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;
import kd.swc.hsbp.common.constants.SWCCostConstants;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costcfg.dataimport.strategy.CostCfgImportStrategy;
import kd.swc.pcs.common.constants.CostExportConstants;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;

public class CostExportCommonHelper {

	/**
	 * Used to record upload failures, cell parsing failures and stream close failures; those
	 * failures are not returned to the caller.
	 */
	private static Log logger = LogFactory.getLog(CostExportCommonHelper.class);

	/**
	 * The four data-type keys compared in parseCellValue, getCellType and getDefaultCellStyle; any
	 * other string is treated like text.
	 */
	private static final String TEXT = "text";

	private static final String NUM = "num";

	private static final String AMOUNT = "amount";

	private static final String DATE = "date";

	/**
	 * Appended by writeFile to the caller's base file name before upload.
	 */
	private static final String EXCEL_SUFFIX = ".xlsx";

	// 成本模板导出：表头，导出列集合
	public static void write2ExportHead(SXSSFSheet sheet, Map<String, String> headData) {

		// map转list但是按添加数据的时候保持顺序
		List<Map<String, String>> headList = headMapToListMap(headData);
		// Multiplies each column's current width by four, so a column at POI's default of 2048
		// units becomes 8192. Calling a header writer twice on the same sheet multiplies the width
		// again.
		for (int i = 0; i < headList.size(); i++) {
			int columnWidth = sheet.getColumnWidth(i);
			sheet.setColumnWidth(i, columnWidth * 4);
		}
		// 创建表头行对象
		createHeadColumn(sheet.getWorkbook(), sheet, headList, "");
	}

	// 成本模板导出：表头，导出列集合
	public static void write2ExportHead(SXSSFSheet sheet, Map<String, String> headData, String billName) {

		// map转list但是按添加数据的时候保持顺序
		List<Map<String, String>> headList = headMapToListMap(headData);

		// Same widening as the two-argument overload; only the form id passed on differs, and it
		// decides which columns count as required.
		for (int i = 0; i < headList.size(); i++) {
			int columnWidth = sheet.getColumnWidth(i);
			sheet.setColumnWidth(i, columnWidth * 4);
		}
		// 创建表头行对象
		createHeadColumn(sheet.getWorkbook(), sheet, headList, billName);
	}

	// 带必输标记的表头导出：表头，导出列集合
	public static void write2ExportMustInputHead(SXSSFSheet sheet, Map<String, String> headData, String remark,
			String billFormId) {

		// map转list但是按添加数据的时候保持顺序
		List<Map<String, String>> headList = headMapToListMap(headData);

		// Widens the columns first, then writes the header, which may be preceded by a remark row.
		for (int i = 0; i < headList.size(); i++) {
			int columnWidth = sheet.getColumnWidth(i);
			sheet.setColumnWidth(i, columnWidth * 4);
		}
		// 创建表头行对象
		createMustInputHeadColumn(sheet.getWorkbook(), sheet, headList, remark, billFormId);
	}

	// 创建内容列：sheet，开始行，行数据，表头
	public static void write2ExportContent(SXSSFSheet sheet, Integer beginIndex, List<Map<String, Object>> exportDataList,
										   Map<String, String> headData) {

		// map转list但是按添加数据的时候保持顺序
		List<Map<String, String>> headList = headMapToListMap(headData);

		// headData must be the same map used for the header, so that each data column lines up
		// under its header cell.
		createContentColumn(sheet.getWorkbook(), sheet, beginIndex, exportDataList, headList);
	}

	// 设置下拉列表
	public static void createValidation(SXSSFSheet sheet, Integer beginIndex, List<Map<String, String>> headList) {

		// 主表数据枚举：组织、项目、岗位、人员、薪资档案、档案项目
		List<String> pullDownList = CostExportCommonHelper.getPullDownList();
		// Copies the six localized cost-setting type names into an array, because the
		// explicit-list constraint takes a String[].
		String[] option = new String[pullDownList.size()];
		for (int i = 0; i < pullDownList.size(); i++) {
			option[i] = pullDownList.get(i);
		}
		// 分录数据枚举:1.成本设置，2.优先成本设置,3.兜底成本设置
		List<String> entryPullDownList = CostExportCommonHelper.getCostTypeNameList();
		// The entry type names come from a LinkedHashMap, so this drop-down keeps the order: cost
		// setting, priority, fallback.
		String[] entryOption = new String[entryPullDownList.size()];
		for (int i = 0; i < entryPullDownList.size(); i++) {
			entryOption[i] = entryPullDownList.get(i);
		}

		// Adds validations to a fixed block of 200 rows starting at beginIndex, whatever the
		// number of data rows. Rows after that block get no drop-down.
		for (int rowIndex = beginIndex; rowIndex < 200 + beginIndex; rowIndex++) {
			// 主表数据下拉框
			CellRangeAddressList costMainCellList = new CellRangeAddressList();
			// 分录数据下拉框
			CellRangeAddressList costEntryCellList = new CellRangeAddressList();
			// Only columns whose key is costCfgType or costType get a list; every other column is
			// left free.
			for (int columnIndex = 0; columnIndex < headList.size(); columnIndex++) {
				String key = headList.get(columnIndex).get("key");
				// 设置薪酬项目成本类型列
				if ("costCfgType".equals(key)) {
					addValidationList(sheet, option, costMainCellList, rowIndex, columnIndex);
				}
				// 设置分录成本类型列
				if ("costType".equals(key)) {
					addValidationList(sheet, entryOption, costEntryCellList, rowIndex, columnIndex);
				}
			}
		}
	}

	/**
	 * Adds one single-cell range to cellList and registers a validation for the whole list.
	 * Because createValidation makes a new list for each row, each call here covers only that
	 * row's cell.
	 */
	private static void addValidationList(SXSSFSheet sheet, String[] option, CellRangeAddressList cellList, int rowIndex, int columnIndex) {
		// 表示需要进行下拉列表的单元格范围，下面是起始行，结束行，起始列，结束列
		CellRangeAddress region = new CellRangeAddress(rowIndex, rowIndex, columnIndex, columnIndex);
		cellList.addCellRangeAddress(region);
		// Packs the option array, range and an empty tip into the map shape that addValidation
		// reads. An empty tip means no prompt box is shown.
		List<Map<String, Object>> validationList = new ArrayList<>(10);
		Map<String, Object> validationMap = new HashMap<>(16);
		// 当前row需要设置下拉列表option值
		validationMap.put("option", option);
		// 下拉列表所在cell范围
		validationMap.put("celllist", cellList);
		// 提示语
		validationMap.put("tips", "");
		validationList.add(validationMap);
		addValidation(sheet, validationList);
	}

	/**
	 * Keeps the iteration order of headData, so a LinkedHashMap gives columns in insertion order.
	 * Each entry becomes a two-key map with "key" and "value".
	 */
	public static List<Map<String, String>> headMapToListMap(Map<String, String> headData) {
		List<Map<String, String>> list = new LinkedList<>();
		for (Map.Entry<String, String> entry : headData.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();

			// id列不作为导出列
			if ("id".equals(key)) {
				// The id entry is dropped, so it takes no column and later columns shift left by
				// one.
				continue;
			}
			Map<String, String> temp = new HashMap<>(2);
			temp.put("key", key);
			temp.put("value", value);
			list.add(temp);
		}
		return list;
	}

	/**
	 * Builds the cache key for cell styles. For "text" it gives "text#0#text"; the fixed 0 matches
	 * the scale that getDefaultCellStyle always uses.
	 */
	private static String getCellStyleKey(String dataType) {
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append(dataType);
		keyBuilder.append('#');
		keyBuilder.append(0);
		keyBuilder.append('#');
		keyBuilder.append(dataType);

		return keyBuilder.toString();
	}

	/**
	 * 为Cell设置值，支持 text，num，date，amount四种类型.
	 * 
	 * @param cell
	 *            单元格
	 * @param value
	 *            值
	 * @param dataType
	 *            数据类型
	 */
	private static void parseCellValue(SXSSFCell cell, Object value, String dataType) throws ParseException {
		// Text values are written with toString, so a null value would throw; createContentColumn
		// skips null values before calling here.
		if (SWCStringUtils.equals(dataType, TEXT)) {
			cell.setCellValue(value.toString());
		} else if (SWCStringUtils.equals(dataType, DATE)) {
			// Dates are always written as yyyy-MM-dd text rather than as Excel date numbers, which
			// is why getCellType maps date to STRING.
			String fmt = "yyyy-MM-dd";
			if (value instanceof Date) {
				String dateStr = SWCDateTimeUtils.format((Date)value, fmt);
				cell.setCellValue(dateStr);
			} else if (value instanceof Number) {
				// A Number is read as epoch milliseconds through Long.parseLong of its text. A
				// Long works, but a Double such as 1.5 fails to parse, and the caller's catch then
				// writes the raw text instead.
				long dataLong = Long.parseLong(value.toString());
				Date dateValue = new Date(dataLong);
				String dateStr = SWCDateTimeUtils.format(dateValue, fmt);
				cell.setCellValue(dateStr);
			} else if (value instanceof String) {
				String valueStr = (String)value;
				cell.setCellValue(valueStr);
			} else {
				cell.setCellValue(value.toString());
			}
		} else if (SWCStringUtils.equals(dataType, NUM) || SWCStringUtils.equals(dataType, AMOUNT)) {
			// Both num and amount become doubles. Text that is not numeric throws
			// NumberFormatException, which the caller catches before writing the raw text.
			cell.setCellValue(Double.parseDouble(value.toString()));
		} else {
			cell.setCellValue(String.valueOf(value));
		}
	}

	/**
	 * 获取注册到excel的Type。
	 * 
	 * @param dataType
	 *            数据类型
	 * @return `{@link CellType}` 注册CellType
	 */
	public static CellType getCellType(String dataType) {
		// Only num and amount map to NUMERIC. Empty, date and unknown types are all STRING, which
		// matches how parseCellValue writes them.
		if (SWCStringUtils.isEmpty(dataType)) {
			return CellType.STRING;
		} else if (SWCStringUtils.equals(dataType, NUM)) {
			return CellType.NUMERIC;
		} else if (SWCStringUtils.equals(dataType, DATE)) {
			return CellType.STRING;
		} else if (SWCStringUtils.equals(dataType, AMOUNT)) {
			return CellType.NUMERIC;
		} else {
			return CellType.STRING;
		}
	}

	/**
	 * Fills in a style that the caller has already created, centring it and giving it a yyyy-MM-dd
	 * format.
	 */
	private static void getDateCellStyle(SXSSFWorkbook wb, CellStyle cellStyle) {
		cellStyle.setAlignment(HorizontalAlignment.CENTER);
		cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		DataFormat format = wb.createDataFormat();
		String styleStr = "yyyy-MM-dd";
		cellStyle.setDataFormat(format.getFormat(styleStr));
	}

	/**
	 * 单行文本CellStyle
	 *
	 * @param wb
	 * @param cellStyle
	 */
	private static void getStringCellStyle(SXSSFWorkbook wb, CellStyle cellStyle) {
		// "@" is Excel's text format, so entries such as codes with leading zeros stay text when a
		// user edits the cell.
		cellStyle.setAlignment(HorizontalAlignment.CENTER);
		cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		DataFormat format = wb.createDataFormat();
		String styleStr = "@";
		cellStyle.setDataFormat(format.getFormat(styleStr));
	}

	/**
	 * 数字类型CellStyle
	 *
	 * @param wb
	 * @param cellStyle
	 * @param scale
	 */
	private static void getNumberCellStyle(SXSSFWorkbook wb, CellStyle cellStyle, int scale) {
		// Builds a grouped number format whose number of decimals equals scale: scale 2 gives
		// "#,##0.00", and scale 0 or less gives "#,##0".
		DataFormat format = wb.createDataFormat();
		String styleStr = "#,##0";
		StringBuilder sb = new StringBuilder(styleStr);
		if (scale > 0) {
			sb.append('.');
			for (int i = 0; i < scale; i++) {
				sb.append('0');
			}
		}
		cellStyle.setDataFormat(format.getFormat(sb.toString()));
	}

	/**
	 * 金额类型CellStyle
	 *
	 * @param wb
	 * @param cellStyle
	 * @param sign
	 * @param scale
	 */
	private static void getAmountCellStyle(SXSSFWorkbook wb, CellStyle cellStyle, String sign, int scale) {
		// A null or empty sign becomes no prefix. With sign "$" and scale 2 the format is
		// "$#,##0.00".
		if (SWCStringUtils.isEmpty(sign)) {
			sign = "";
		}
		DataFormat format = wb.createDataFormat();
		String styleStr = sign + "#,##0";
		StringBuilder sb = new StringBuilder(styleStr);
		if (scale > 0) {
			sb.append('.');
			for (int i = 0; i < scale; i++) {
				sb.append('0');
			}
		}
		cellStyle.setDataFormat(format.getFormat(sb.toString()));
	}

	/**
	 * 创建表头
	 *
	 * @param sheet
	 */
	private static void createHeadColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<Map<String, String>> headList,
										 String billFormId) {
		// The header always goes in row 0, so data rows should start at 1 or later.
		int row = 0;
		// 创建行
		SXSSFRow headRow = sheet.createRow(row);
		int headSize = headList.size();
		// 必输列
		List<String> mustColumn = CostCfgImportStrategy.getCostCfgAllMustInputColumn(billFormId);
		for (int i = 0; i < headSize; i++) {
			// 创建表格对象
			if (null == headList.get(i)) {
				// A null entry leaves its column index empty, so the columns after it keep their
				// positions.
				continue;
			}

			SXSSFCell cell = headRow.createCell(i);
			String headString = headList.get(i).get("value");
			cell.setCellValue(headString);
			// A new style is made for every header cell because required and error columns change
			// its font. A shared style would turn every header red.
			CellStyle headColumnStyle = getHeadColumnStyle(wb);
			String headKey = headList.get(i).get("key");
			if (mustColumn.contains(headKey)) {
				headString = "* " + headString;
			}
			cell.setCellValue(headString);
			if (mustColumn.contains(headKey)) {
				// 表格的样式对象
				Font font = wb.createFont();
				// 字体颜色
				font.setColor(Font.COLOR_RED);
				headColumnStyle.setFont(font);
			}
			// 错误信息红色字
			if ("errorMessage".equals(headKey)) {
				Font font = wb.createFont();
				font.setColor(Font.COLOR_RED);
				headColumnStyle.setFont(font);
			}
			cell.setCellStyle(headColumnStyle);
		}
	}

	/**
	 * 创建必输表头
	 *
	 * @param sheet
	 */
	private static void createMustInputHeadColumn(SXSSFWorkbook wb, SXSSFSheet sheet,
			List<Map<String, String>> headList, String remark, String billFormId) {
		// 当前sheet页的名字
		String sheetName = sheet.getSheetName();
		// By default the header is row 0. Only the cost-setting-type sheet, matched by its
		// localized name, moves the header down to make room for a remark row.
		int row = 0;
		// 成本设置类型sheet页首行写入备注
		String costCfgEntrySheetName = ResManager.loadKDString("成本设置类型",
				"CostExportCommonHelper_10", "swc-pcs-business", new Object[0]);
		if (costCfgEntrySheetName.equals(sheetName)) {
			// 创建行
			SXSSFRow headRow = sheet.createRow(row);
			SXSSFCell cell;
			// The archive-item form puts the remark in a different column from the other forms.
			// The match ignores case.
			if ("pcs_costsalaryitemcfg".equalsIgnoreCase(billFormId)) {
				cell = headRow.createCell(CostExportConstants.TITLE_ROW_REMARK_INDEX2);
			} else {
				cell = headRow.createCell(CostExportConstants.TITLE_ROW_REMARK_INDEX);
			}
			cell.setCellValue(remark);
			// Data rows for this sheet must start after TITLE_ROW_INDEX, or they will overwrite
			// the header row.
			row = CostExportConstants.TITLE_ROW_INDEX;
		}
		// 创建行
		SXSSFRow headRow = sheet.createRow(row);

		int headSize = headList.size();
		// Required columns are prefixed with "* " before the value is written, and their style
		// gets a red font.
		List<String> mustColumn = CostCfgImportStrategy.getCostCfgAllMustInputColumn(billFormId);
		for (int i = 0; i < headSize; i++) {
			// 创建表格对象
			if (null == headList.get(i)) {
				continue;
			}

			SXSSFCell cell = headRow.createCell(i);
			String headString = headList.get(i).get("value");

			String headKey = headList.get(i).get("key");
			if (mustColumn.contains(headKey)) {
				headString = "* " + headString;
			}
			cell.setCellValue(headString);
			CellStyle headColumnStyle = getHeadColumnStyle(wb);
			if (mustColumn.contains(headKey)) {
				Font font = wb.createFont();
				font.setColor(Font.COLOR_RED);
				headColumnStyle.setFont(font);
			}
			cell.setCellStyle(headColumnStyle);
		}
	}

	/**
	 * Creates a fresh style each time. createContentColumn caches the result per type so that one
	 * style is shared by all cells of that type.
	 */
	private static CellStyle getDefaultCellStyle(String dataType, SXSSFWorkbook wb) {
		int scale = 0;
		// 创建表格的样式对象
		CellStyle cellStyle = wb.createCellStyle();
		if (SWCStringUtils.equals(dataType, NUM)) {
			getNumberCellStyle(wb, cellStyle, scale);
		} else if (SWCStringUtils.equals(dataType, DATE)) {
			getDateCellStyle(wb, cellStyle);
		} else if (SWCStringUtils.equals(dataType, AMOUNT)) {
			// The dataType string itself is passed as the currency prefix.
			getAmountCellStyle(wb, cellStyle, dataType, scale);
		} else {
			getStringCellStyle(wb, cellStyle);
		}
		return cellStyle;
	}

	/**
	 * 设置表头样式
	 *
	 */
	private static CellStyle getHeadColumnStyle(SXSSFWorkbook wb) {
		// 创建表格的样式对象
		CellStyle headColumnStyle = wb.createCellStyle();
		// 表格的4个边框样式
		headColumnStyle.setBorderBottom(BorderStyle.THIN);
		headColumnStyle.setBorderBottom(BorderStyle.THIN);
		headColumnStyle.setBorderTop(BorderStyle.THIN);
		headColumnStyle.setBorderLeft(BorderStyle.THIN);
		headColumnStyle.setBorderRight(BorderStyle.THIN);
		// 设置单元格背景颜色
		headColumnStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());
		// 填充单元格(前景色)
		headColumnStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

		headColumnStyle.setAlignment(HorizontalAlignment.CENTER);
		headColumnStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		// The hidden flag only takes effect in Excel when the sheet is protected.
		headColumnStyle.setHidden(true);
		return headColumnStyle;
	}

	/**
	 * 写文件
	 *
	 * @param wb
	 * @param fileName
	 * @throws IOException
	 */
	public static String writeFile(SXSSFWorkbook wb, String fileName) throws IOException {
		// Buffers the whole workbook in memory, then uploads the bytes. For example, fileName
		// "cost" is stored as "cost.xlsx".
		ByteArrayOutputStream outStream = null;
		ByteArrayInputStream inStream = null;
		try {
			outStream = new ByteArrayOutputStream();
			wb.write(outStream);
			outStream.flush();
			inStream = new ByteArrayInputStream(outStream.toByteArray());
			fileName += EXCEL_SUFFIX;
			return getDownLoadUrl(inStream, fileName);
		} catch (Exception e) {
			logger.error("writeFile error", e);
			throw e;
		} finally {
			if (null != outStream) {
				outStream.close();
			}
			if (null != inStream) {
				inStream.close();
			}
		}
	}

	/**
	 * 导出保存服务器文件，返回下载链接
	 *
	 * @param inStream 文件流
	 * @param fileName 文件下载名称
	 * @return 返回下载链接
	 */
	public static String getDownLoadUrl(InputStream inStream, String fileName) {
		// 上传到附件服务
		FileService fileService = FileServiceFactory.getAttachmentFileService();
		// Needs a current RequestContext; its tenant and account ids place the file under a
		// costExport attachment path.
		RequestContext requestContext = RequestContext.get();
		String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(), requestContext.getAccountId(), "costExport", fileName);
		FileItem item = new FileItem(fileName, pathParam, inStream);
		// The stored path returned by the upload is turned into a full URL, and that URL is what
		// the export hands back.
		String path = fileService.upload(item);
		return UrlService.getAttachmentFullUrl(path);
	}

	/**
	 * 填充内容列
	 *
	 * @param wb
	 * @param sheet
	 * @param beginIndex
	 * @param exportDataList
	 * @param headList
	 */
	public static void createContentColumn(SXSSFWorkbook wb, SXSSFSheet sheet, Integer beginIndex,
			List<Map<String, Object>> exportDataList, List<Map<String, String>> headList) {
		// With no data rows nothing is written, not even empty rows.
		if (exportDataList.isEmpty()) {
			return;
		}

		// CellStyle缓存
		Map<String, CellStyle> cellStyleMap = new HashMap<>(16);
		// Writes data row i at sheet row beginIndex + i. For example, beginIndex 1 and three maps
		// fill rows 1 to 3.
		for (int rowIndex = beginIndex; rowIndex < exportDataList.size() + beginIndex; rowIndex++) {
			SXSSFRow contentRow = sheet.createRow(rowIndex);
			Map<String, Object> exportDataMap = exportDataList.get(rowIndex - beginIndex);
			for (int columnIndex = 0; columnIndex < headList.size(); columnIndex++) {
				// The cell is created before the null checks, so a missing value still leaves an
				// empty, unstyled cell.
				SXSSFCell columnCell = contentRow.createCell(columnIndex);
				// 每列key,用于入库的字段
				String key = headList.get(columnIndex).get("key");
				if (null == key) {
					continue;
				}
				Object value = exportDataMap.get(key);
				// The null check comes before the rowSeq substitution, so rowSeq is filled only
				// when the data map holds a non-null value for it.
				if (null == value) {
					continue;
				}

				// 序号列取当前行号
				if ("rowSeq".equals(key)) {
					// The sequence number is the sheet row index, so with beginIndex 1 the first
					// data row shows 1.
					value = rowIndex;
				}

				// bsed列按日期类型处理
				String dataType = TEXT;
				// bsed is the only column formatted as a date; every other column is written as
				// text.
				if ("bsed".equals(key)) {
					dataType = DATE;
				}
				String cellStyleKey = getCellStyleKey(dataType);
				CellStyle defaultStyle = cellStyleMap.get(cellStyleKey);
				// Styles are created lazily and cached, so at most two default styles (text and
				// date) are made per call.
				if (defaultStyle == null) {
					defaultStyle = getDefaultCellStyle(dataType, wb);
					cellStyleMap.put(cellStyleKey, defaultStyle);
				}
				try {
					parseCellValue(columnCell, value, dataType);
				} catch (Exception e) {
					columnCell.setCellValue(value.toString());
					logger.error("parseCellValue error:", e);
				}
				// Sets the cell type after the value is written, using the same
				// text-versus-numeric split as parseCellValue.
				columnCell.setCellType(getCellType(dataType));

				// 错误信息需要红色字显示
				if ("errorMessage".equals(key)) {
					// Error-message cells get their own header-looking style with a red font. A
					// new style and font are made for every such cell.
					Font font = wb.createFont();
					font.setColor(Font.COLOR_RED);
					CellStyle headColumnStyle = getHeadColumnStyle(wb);
					headColumnStyle.setFont(font);
					columnCell.setCellStyle(headColumnStyle);
				} else {
					columnCell.setCellStyle(defaultStyle);
				}
			}
		}
	}

	/**
	 * add validation for sheet.
	 * 
	 * @param sheet        Sheet对象
	 * @param validationList valdation list
	 *
	 */
	private static void addValidation(SXSSFSheet sheet, List<Map<String, Object>> validationList) {
		// Reads the option array, range list and tip from each map; a map missing "option" or
		// "celllist" would fail on the cast or on creating the constraint.
		for (Map<String, Object> validationMap : validationList) {
			String[] option = (String[])validationMap.get("option");
			CellRangeAddressList cellList = (CellRangeAddressList)validationMap.get("celllist");
			String tips = (String)validationMap.get("tips");

			DataValidationConstraint constraint =
					sheet.getDataValidationHelper().createExplicitListConstraint(option);
			DataValidation validation = sheet.getDataValidationHelper().createValidation(constraint, cellList);

			// A prompt box is added only for a non-empty tip, so the lists made by
			// addValidationList show none.
			if (SWCStringUtils.isNotEmpty(tips)) {
				// 输入提示信息
				validation.createPromptBox("", tips);
				validation.setShowPromptBox(true);
			}
			// XSSF validations also turn on the error box, so values typed outside the list are
			// rejected.
			if (validation instanceof XSSFDataValidation) {
				validation.setSuppressDropDownArrow(true);
				validation.setShowErrorBox(true);
			} else {
				validation.setSuppressDropDownArrow(false);
			}
			sheet.addValidationData(validation);
		}
	}

	public static void closeSafely(OutputStream... oses) {
		// A null array is ignored. A null element throws NullPointerException inside the try,
		// which is logged, and the loop goes on to the rest.
		if (oses != null) {
			for (OutputStream os : oses) {
				try {
					os.close();
				} catch (Exception ignore) {
					logger.error("OutputStream Error  when closeSafely", ignore);
				}
			}
		}
	}

	public static void closeSafely(InputStream... ins) {
		if (ins != null) {
			// Works like the output-stream overload: each stream is closed on its own, so one
			// failure does not stop the others.
			for (InputStream in : ins) {
				try {
					in.close();
				} catch (Exception ignore) {
					logger.error("InputStream Error when closeSafely", ignore);
				}
			}
		}
	}

	/**
	 * Options follow HashMap key order, not the order in which the six names were inserted.
	 */
	private static List<String> getPullDownList() {
		Map<String, Long> costCfgTypeNameMap = getCostCfgTypeNameMap();
		Set<String> costCfgTypeNameSet = costCfgTypeNameMap.keySet();
		return new ArrayList<>(costCfgTypeNameSet);
	}

	/**
	 * Maps each localized label to its SWCCostConstants cost type. Import code can use this to
	 * turn a chosen drop-down label back into a type value.
	 */
	public static Map<String, Long> getCostCfgTypeNameMap() {
		Map<String, Long> costCfgTypeNameMap = new HashMap<>(16);
		// 组织
		costCfgTypeNameMap.put(ResManager.loadKDString("组织薪酬成本设置",
				"CostExportCommonHelper_1", "swc-pcs-business", new Object[0]), SWCCostConstants.COST_TYPE_DEPT);
		// 项目
		costCfgTypeNameMap.put(ResManager.loadKDString("薪酬项目成本设置",
				"CostExportCommonHelper_2", "swc-pcs-business", new Object[0]), SWCCostConstants.COST_TYPE_ITEM);
		// 岗位
		costCfgTypeNameMap.put(ResManager.loadKDString("岗位薪酬成本设置",
				"CostExportCommonHelper_3", "swc-pcs-business", new Object[0]), SWCCostConstants.COST_TYPE_POST);
		// 人员
		costCfgTypeNameMap.put(ResManager.loadKDString("人员薪酬成本设置",
				"CostExportCommonHelper_4", "swc-pcs-business", new Object[0]), SWCCostConstants.COST_TYPE_EMP);
		// 薪资档案
		costCfgTypeNameMap.put(ResManager.loadKDString("薪资档案成本设置",
				"CostExportCommonHelper_5", "swc-pcs-business", new Object[0]), SWCCostConstants.COST_TYPE_SALARYFILE);
		// 档案项目
		costCfgTypeNameMap.put(ResManager.loadKDString("档案项目成本设置",
				"CostExportCommonHelper_6", "swc-pcs-business", new Object[0]), SWCCostConstants.COST_TYPE_SALARYFILEITEM);
		return costCfgTypeNameMap;
	}

	/**
	 * A copy of the keys from getCostTypeNameMap, in their insertion order.
	 */
	public static List<String> getCostTypeNameList() {
		// 分录类型枚举：1.成本设置，2.优先成本设置,3.兜底成本设置
		Map<String, String> costTypeNameMap = getCostTypeNameMap();
		return new ArrayList<>(costTypeNameMap.keySet());
	}

	public static Map<String, String> getCostTypeNameMap() {
		// 分录类型枚举：1.成本设置，2.优先成本设置,3.兜底成本设置
		Map<String, String> costTypeNameMap = new LinkedHashMap<>(16);
		costTypeNameMap.put(ResManager.loadKDString("成本设置",
				"CostExportCommonHelper_7", "swc-pcs-business", new Object[0]), "1");
		costTypeNameMap.put(ResManager.loadKDString("优先成本设置",
				"CostExportCommonHelper_8", "swc-pcs-business", new Object[0]), "2");
		costTypeNameMap.put(ResManager.loadKDString("兜底成本设置",
				"CostExportCommonHelper_9", "swc-pcs-business", new Object[0]), "3");
		return costTypeNameMap;
	}

	/**
	 * Uses the same resource keys as getCostCfgTypeNameMap, so a form id's label here equals the
	 * drop-down label for that type.
	 */
	public static Map<String, String> getCostCfgTypeNameIdMap() {
		Map<String, String> costCfgTypeNameMap = new HashMap<>(16);
		// 组织
		costCfgTypeNameMap.put("pcs_costdeptcfg",
				ResManager.loadKDString("组织薪酬成本设置",
				"CostExportCommonHelper_1", "swc-pcs-business", new Object[0]));
		// 项目
		costCfgTypeNameMap.put("pcs_costitemcfg",
				ResManager.loadKDString("薪酬项目成本设置",
				"CostExportCommonHelper_2", "swc-pcs-business", new Object[0]));
		// 岗位
		costCfgTypeNameMap.put("pcs_costpostcfg",
				ResManager.loadKDString("岗位薪酬成本设置",
				"CostExportCommonHelper_3", "swc-pcs-business", new Object[0]));
		// 人员
		costCfgTypeNameMap.put("pcs_costempcfg",
				ResManager.loadKDString("人员薪酬成本设置",
				"CostExportCommonHelper_4", "swc-pcs-business", new Object[0]));
		// 薪资档案
		costCfgTypeNameMap.put("pcs_costsalaryfilecfg",
				ResManager.loadKDString("薪资档案成本设置",
				"CostExportCommonHelper_5", "swc-pcs-business", new Object[0]));
		// 档案项目
		costCfgTypeNameMap.put("pcs_costsalaryitemcfg",
				ResManager.loadKDString("档案项目成本设置",
				"CostExportCommonHelper_6", "swc-pcs-business", new Object[0]));
		return costCfgTypeNameMap;
	}

	public static String getCostCfgTypeNameByBillId(String billId) {
		// Returns null for any form id other than the six listed.
		return getCostCfgTypeNameIdMap().get(billId);
	}

}
