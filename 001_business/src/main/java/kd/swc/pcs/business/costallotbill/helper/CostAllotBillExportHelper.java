/*
 * Builds the data for exporting cost allocation bills to Excel and packages the finished workbooks
 * for download. The query helpers resolve bills to their cost adapter, filling a bill-number map
 * as they go, then adapters to cost structures, then structures to their dimension column maps.
 * setAllotBillInfo and setAllotBillEntryInfo turn a bill and its entry rows into ordered row maps
 * for the sheets. writeFile then serialises the workbooks: one workbook becomes a single .xlsx
 * download, several are zipped into one archive, and the result is a download URL, or an empty
 * string on failure. The bill-number map filled by queryAdapterIdByAllotBills is what writeFile
 * uses to name the files.
 */
package kd.swc.pcs.business.costallotbill.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.url.SWCURLHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.pcs.business.costcommon.CostCommonHelper;
import kd.swc.pcs.business.costcommon.CostExportCommonHelper;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 分配单导出成excel
 *
 */
public class CostAllotBillExportHelper {

	private static Log logger = LogFactory.getLog(CostAllotBillExportHelper.class);

	private static final String EXCEL_SUFFIX = ".xlsx";

	private static final String FILE_NAME_SUFFIX = ".zip";

	/**
	 * 通过分配单查询各自关联的人力成本方案，并收集分配单编号
	 */
	public static Map<Long, Long> queryAdapterIdByAllotBills(List<Long> selectIdList,
			Map<Long, String> allotBillNumberMap) {
		// Only pcs_allotbill rows whose ID is in selectIdList are read; an ID with no stored bill
		// gets no entry in either map.
		SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_allotbill");
		QFilter idFilter = new QFilter("id", "in", selectIdList);
		DynamicObject[] allotBillArr = serviceHelper.query("id,billno,costadapter",
				new QFilter[]{idFilter});
		Map<Long, Long> allotBillAndAdapterMap = new HashMap<>(allotBillArr.length);
		for (int i = 0; i < allotBillArr.length; i++) {
			DynamicObject allotBillDy = allotBillArr[i];
			long costAdapterId = allotBillDy.getLong("costadapter.id");
			long allotBillId = allotBillDy.getLong("id");
			// Several bills may share one adapter, so the values of this map can repeat.
			allotBillAndAdapterMap.put(allotBillId, costAdapterId);
			String billNo = allotBillDy.getString("billno");
			// Writes into the caller's map as a side effect; writeFile later looks up each
			// workbook's file name in it by bill ID.
			allotBillNumberMap.put(allotBillId, billNo);
		}

		return allotBillAndAdapterMap;
	}

	/**
	 * 通过成本方案查询成本核算要素
	 */
	public static Map<Long, Long> queryCostStruByAdapter(List<Long> selectIdList) {
		// Same pattern as for bills: each lcs_costadaption row found maps its own ID to the ID of
		// its cost structure.
		SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("lcs_costadaption");
		QFilter idFilter = new QFilter("id", "in", selectIdList);
		DynamicObject[] costAdaptionArr = serviceHelper.query("id,coststru",
				new QFilter[]{idFilter});
		Map<Long, Long> costAdaptionAndStruMap = new HashMap<>(costAdaptionArr.length);
		for (int i = 0; i < costAdaptionArr.length; i++) {
			// 成本核算要素id
			long costStruId = costAdaptionArr[i].getLong("coststru.id");
			long costAdaptionId = costAdaptionArr[i].getLong("id");
			costAdaptionAndStruMap.put(costAdaptionId, costStruId);
		}

		return costAdaptionAndStruMap;
	}

	public static Map<Long, Map<String, String>> getDynamicColumnMap(List<Long> costStruIds) {
		// Keyed by cost structure ID; each value is a LinkedHashMap, so the column order produced
		// by CostCommonHelper is kept when the sheet columns are laid out.
		Map<Long, Map<String, String>> resultMap = new HashMap<>(16);
		SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("lcs_coststru");
		QFilter idFilter = new QFilter("id", "in", costStruIds);
		DynamicObject[] costStruDyArr = serviceHelper.query(
				"dimensionentry,costdimension,storageset,costdimension.valuetype",
				new QFilter[]{idFilter});
		for (int i = 0; i < costStruDyArr.length; i++) {
			// 成本维度map<成本项目id-成本核算维度实体属性,成本维度名称>
			Map<String, String> dynamicColumnMap = new LinkedHashMap<>(16);
			DynamicObject costStruDy = costStruDyArr[i];
			// 成本核算要素-基础属性分录
			DynamicObjectCollection entryEntity = costStruDy
					.getDynamicObjectCollection("dimensionentry");
			// The helper fills the map in place rather than returning one, which is why a fresh
			// map is created for each structure before the call.
			CostCommonHelper.getDynamicColumnMap(dynamicColumnMap, entryEntity);
			resultMap.put(costStruDy.getLong("id"),
					dynamicColumnMap);
		}
		return resultMap;
	}

	/**
	 * Unlike getDynamicColumnMap, this maps each cost structure ID to the base-data property map
	 * from CostCommonHelper.getBaseDataPropMap; a per-structure value has the Map<String, String>
	 * shape that setAllotBillEntryInfo takes as queryCostStruMap.
	 */
	public static Map<Long, Map<String, String>> queryCostStruMap(List<Long> costStruIdList) {
		SWCDataServiceHelper costStruHelper = new SWCDataServiceHelper("lcs_coststru");

		QFilter filter = new QFilter("id", "in", costStruIdList);
		DynamicObject[] queryResultArr = costStruHelper
				.query("id,dimensionentry,costdimension,storageset,costdimension.valuetype",
						new QFilter[]{filter});
		// Sized from the number of requested IDs; IDs with no stored structure are simply absent
		// from the result.
		Map<Long, Map<String, String>> costStruAndDimValueMap = new HashMap<>(costStruIdList.size());
		for (int i = 0; i < queryResultArr.length; i++) {
			DynamicObject costStruDy = queryResultArr[i];
			// 核算要素-基础属性分录
			DynamicObjectCollection dimensionEntryColl = costStruDy
					.getDynamicObjectCollection("dimensionentry");
			// 获取剩余的基础设置属性及其对应的域模型
			Map<String, String> baseDataPropMap = CostCommonHelper
					.getBaseDataPropMap(dimensionEntryColl);
			costStruAndDimValueMap.put(costStruDy.getLong("id"),
					baseDataPropMap);
		}
		return costStruAndDimValueMap;
	}

	/**
	 * workBooksMap keys are bill IDs that are looked up in allotBillNumberMap for file names; a
	 * key missing there gives a null bill number to the name pattern.
	 */
	public static String writeFile(Map<Long, SXSSFWorkbook> workBooksMap, Map<Long, String> allotBillNumberMap) {
		// 文件输入流
		InputStream inStream = null;
		ZipOutputStream zos = null;
		ByteArrayOutputStream outStream = null;
		String fileName = "";
		// Used only by the zip branch. Because its keys are file names made of bill number and
		// date, two workbooks producing the same name collapse into one zip entry.
		Map<String, byte[]> content = new HashMap<>(workBooksMap.size());
		try {
			// Zero or one workbook takes this branch. With one, its bytes become the download
			// directly as an .xlsx file. With an empty map the loop does nothing, so inStream
			// stays null and fileName stays empty when the URL is requested.
			if (workBooksMap.size() <= 1) {
				logger.info(
						"kd.swc.pcs.business.costallotbill.helper.CostAllotBillExportHelper.writeFile begin 1-1");
				for (Iterator<Map.Entry<Long, SXSSFWorkbook>> iterator = workBooksMap.entrySet().iterator(); iterator
						.hasNext(); ) {
					Map.Entry<Long, SXSSFWorkbook> next = iterator.next();
					Long allotBillId = next.getKey();
					SXSSFWorkbook workBook = next.getValue();

					outStream = new ByteArrayOutputStream();
					// SXSSFWorkbook.write serialises all rows into the in-memory buffer; the bytes
					// are then wrapped in a stream for the download.
					workBook.write(outStream);
					outStream.flush();
					inStream = new ByteArrayInputStream(outStream.toByteArray());
					String allotBillNumber = allotBillNumberMap.get(allotBillId);
					fileName = getCostAllotBillExportFileName(allotBillNumber);
				}
				logger.info(
						"kd.swc.pcs.business.costallotbill.helper.CostAllotBillExportHelper.writeFile begin 1-2");

			} else {
				logger.info(
						"kd.swc.pcs.business.costallotbill.helper.CostAllotBillExportHelper.writeFile begin 2-1");
				for (Iterator<Map.Entry<Long, SXSSFWorkbook>> iterator = workBooksMap.entrySet().iterator(); iterator
						.hasNext(); ) {
					Map.Entry<Long, SXSSFWorkbook> next = iterator.next();
					Long allotBillId = next.getKey();
					SXSSFWorkbook workBook = next.getValue();
					outStream = new ByteArrayOutputStream();
					workBook.write(outStream);
					outStream.flush();
					inStream = new ByteArrayInputStream(outStream.toByteArray());

					String allotBillNumber = allotBillNumberMap.get(allotBillId);
					String excelFileName = getCostAllotBillExportFileName(allotBillNumber);
					// ByteArrayOutputStream.toByteArray returns a new copy, so each stored entry
					// keeps its own bytes even though outStream is replaced on the next pass.
					content.put(excelFileName, outStream.toByteArray());
				}
				logger.info(
						"kd.swc.pcs.business.costallotbill.helper.CostAllotBillExportHelper.writeFile begin 2-2");

				// 多个分配单时打包成zip
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				zos = new ZipOutputStream(outputStream);
				// Entries are written in HashMap iteration order, not in bill order.
				for (Map.Entry<String, byte[]> entry : content.entrySet()) {
					zos.putNextEntry(new ZipEntry(entry.getKey()));
					zos.write(entry.getValue());
					zos.closeEntry();
				}
				// finish writes the archive's trailing directory without closing the underlying
				// buffer, so the toByteArray call below returns a complete zip.
				zos.finish();

				logger.info(
						"kd.swc.pcs.business.costallotbill.helper.CostAllotBillExportHelper.writeFile begin 2-3");

				inStream = new ByteArrayInputStream(outputStream.toByteArray());
				fileName = getCostAllotBillZipExportFileName();

				logger.info(
						"kd.swc.pcs.business.costallotbill.helper.CostAllotBillExportHelper.writeFile begin 2-3");
			}
			// Both branches meet here: the prepared stream and fileName are turned into a download
			// URL, which is then passed through SWCURLHelper.getSafeUrl for app pcs and form
			// pcs_allotbill.
			String downloadUrl = CostExportCommonHelper.getDownLoadUrl(inStream, fileName);
			return SWCURLHelper.getSafeUrl("pcs", "pcs_allotbill", downloadUrl);
		} catch (Exception e) {
			logger.error("kd.swc.pcs.business.costallotbill.helper.CostAllotBillExportHelper.writeFile error", e);
		} finally {
			// Runs on success and failure alike; the input stream is closed in a separate call
			// from the two output streams.
			CostExportCommonHelper.closeSafely(outStream, zos);
			CostExportCommonHelper.closeSafely(inStream);
		}
		return "";
	}

	/**
	 * The name pattern comes from a resource key and takes the bill number, today's date as
	 * yyyy-MM-dd and the suffix; for bill FP-001 it yields 成本分配单引出_FP-001_ followed by that date
	 * and .xlsx.
	 */
	private static String getCostAllotBillExportFileName(String allotBillNumber) {
		Date date = new Date();
		String dateFormat = SWCDateTimeUtils.format(date, "yyyy-MM-dd");
		return ResManager.loadKDString("成本分配单引出_{0}_{1}{2}", "CostAllotBillExportHelper_1", "swc-pcs-business",
				allotBillNumber, dateFormat, EXCEL_SUFFIX);
	}

	/**
	 * The zip name carries only the date and .zip, since one archive covers several bills.
	 */
	private static String getCostAllotBillZipExportFileName() {
		Date date = new Date();
		String dateFormat = SWCDateTimeUtils.format(date, "yyyy-MM-dd");
		return ResManager.loadKDString("成本分配单引出_{0}{1}", "CostAllotBillExportHelper_2", "swc-pcs-business",
				dateFormat, FILE_NAME_SUFFIX);
	}

	/**
	 * Returns the IDs of bills matching all the given filters, in descending bill-number order,
	 * since the list keeps the query order.
	 */
	public static List<Long> getAllotBillList(List<QFilter> filters) {
		QFilter[] qFilters = filters.toArray(new QFilter[] {});
		// 分配单实体
		SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_allotbill");
		DynamicObject[] allotBillDyArr = serviceHelper.query("id", qFilters, "billno desc");
		List<Long> selectIdList = new ArrayList<>(allotBillDyArr.length);
		for (DynamicObject allotBillDy : allotBillDyArr) {
			long allotBillId = allotBillDy.getLong("id");
			selectIdList.add(allotBillId);
		}
		return selectIdList;
	}

	/**
	 * 分配单基本信息sheet
	 */
	public static List<Map<String, Object>> setAllotBillInfo(DynamicObject dynamicObject, int assuCurPrecision) {
		List<Map<String, Object>> subList = new ArrayList<>(10);
		// 第1行
		Map<String, Object> valueMapOne = new LinkedHashMap<>(1);
		// The first row has an empty label and carries the bill's internal ID.
		valueMapOne.put("allotbillkey", "");
		valueMapOne.put("allotbillvalue", dynamicObject.getLong("id"));
		subList.add(valueMapOne);

		// 第2行
		valueMapOne = new LinkedHashMap<>(1);
		valueMapOne.put("allotbillkey", ResManager.loadKDString("人力成本管理组织",
				"CostAllotBillExportHelper_9", "swc-pcs-business", new Object[0]));
		valueMapOne.put("allotbillvalue",
				dynamicObject.getString("org.name"));
		subList.add(valueMapOne);

		// 第3行
		valueMapOne = new LinkedHashMap<>(1);
		valueMapOne.put("allotbillkey",
				ResManager.loadKDString("分配单编号", "CostAllotBillExportHelper_3", "swc-pcs-business"));
		valueMapOne.put("allotbillvalue",
				dynamicObject.getString("billno"));
		subList.add(valueMapOne);

		// 第4行
		valueMapOne = new LinkedHashMap<>(1);
		valueMapOne.put("allotbillkey",
				ResManager.loadKDString("人力成本维度方案", "CostAllotBillExportHelper_4", "swc-pcs-business"));
		valueMapOne.put("allotbillvalue",
				dynamicObject.getString("costadapter.name"));
		subList.add(valueMapOne);

		// 第5行
		valueMapOne = new LinkedHashMap<>(1);
		valueMapOne.put("allotbillkey",
				ResManager.loadKDString("费用总额", "CostAllotBillExportHelper_5", "swc-pcs-business"));
		// The total is rounded half-up to the bearing currency precision: 1234.565 with precision
		// 2 becomes 1234.57.
		valueMapOne.put("allotbillvalue",
				dynamicObject.getBigDecimal("amountsum").setScale(assuCurPrecision, RoundingMode.HALF_UP));
		subList.add(valueMapOne);

		// 第6行
		valueMapOne = new LinkedHashMap<>(1);
		valueMapOne.put("allotbillkey",
				ResManager.loadKDString("承担币别", "CostAllotBillExportHelper_10", "swc-pcs-business"));
		valueMapOne.put("allotbillvalue",
				dynamicObject.getString("costadapter.currency.name"));
		subList.add(valueMapOne);

		// 第7行
		valueMapOne = new LinkedHashMap<>(1);
		valueMapOne.put("allotbillkey",
				ResManager.loadKDString("创建人", "CostAllotBillExportHelper_6", "swc-pcs-business"));
		valueMapOne.put("allotbillvalue",
				dynamicObject.getString("creator.name"));
		subList.add(valueMapOne);

		// 第8行
		Date createTime = dynamicObject.getDate("createtime");
		valueMapOne = new LinkedHashMap<>(1);
		valueMapOne.put("allotbillkey",
				ResManager.loadKDString("创建时间", "CostAllotBillExportHelper_7", "swc-pcs-business"));
		// A missing creation time leaves a null value in this row instead of a formatted string.
		valueMapOne.put("allotbillvalue",
				createTime == null ? null : SWCDateTimeUtils.format(createTime, "yyyy-MM-dd HH:mm:ss"));
		subList.add(valueMapOne);
		// 第9行
		valueMapOne = new LinkedHashMap<>(1);
		valueMapOne.put("allotbillkey",
				ResManager.loadKDString("备注", "CostAllotBillExportHelper_8", "swc-pcs-business"));
		valueMapOne.put("allotbillvalue",
				dynamicObject.getString("description"));
		subList.add(valueMapOne);
		return subList;
	}

	/**
	 * Fills the fixed columns of one entry row: the running sequence number, the cost item name,
	 * the bearing amount rounded half-up like the bill total, and the three dates as yyyy-MM-dd,
	 * or null when a date is absent.
	 */
	private static Map<String, Object> setFixColumnValue(int rowSeq, DynamicObject allotBillDetailEntryDy,
			int assuCurPrecision) {
		Map<String, Object> valueMap = new LinkedHashMap<>(16);
		valueMap.put("rowSeq", rowSeq);
		valueMap.put("costitem", allotBillDetailEntryDy.getString("costitem.name"));
		valueMap.put("assuamount",
				allotBillDetailEntryDy.getBigDecimal("assuamount").setScale(assuCurPrecision, RoundingMode.HALF_UP));
		Date startDate = allotBillDetailEntryDy.getDate("startdate");
		Date endDate = allotBillDetailEntryDy.getDate("enddate");
		Date payDate = allotBillDetailEntryDy.getDate("paydate");
		valueMap.put("startdate", startDate == null ? null : SWCDateTimeUtils.format(startDate, "yyyy-MM-dd"));
		valueMap.put("enddate", endDate == null ? null : SWCDateTimeUtils.format(endDate, "yyyy-MM-dd"));
		valueMap.put("paydate", payDate == null ? null : SWCDateTimeUtils.format(payDate, "yyyy-MM-dd"));
		return valueMap;
	}

	/**
	 * Appends one row map per bill entry to allotBillInfoList, numbering them from rowSeq. rowSeq
	 * is a primitive copy, so the increments below do not change the caller's counter.
	 */
	public static void setAllotBillEntryInfo(Map<Long, DynamicObject> constEntryIdMap,
			Map<String, DynamicObject> allDimensionMap, int rowSeq, DynamicObject costAllotBillDy,
			List<Map<String, Object>> allotBillInfoList,
			Map<String, HashMap<String, DynamicObject>> baseDataValueMap, Map<String, String> queryCostStruMap) {
		DynamicObjectCollection allotBillDetailEntryDys = costAllotBillDy
				.getDynamicObjectCollection("entryentity");
		// A bill without entries adds nothing and leaves the list untouched.
		if (allotBillDetailEntryDys.isEmpty()) {
			return;
		}

		// The precision is read once per bill from the adapter's currency and applied to every
		// entry amount.
		int assuCurPrecision = costAllotBillDy
				.getInt("costadapter.currency.amtprecision");
		for (DynamicObject allotBillDetailEntryDy : allotBillDetailEntryDys) {
			Map<String, Object> valueMap = setFixColumnValue(rowSeq, allotBillDetailEntryDy, assuCurPrecision);
			// Dynamic dimension columns are filled into the same LinkedHashMap after the fixed
			// columns were put, so the fixed columns keep the first positions.
			setDynamicColumnValueByEntryInfo(constEntryIdMap, allDimensionMap, valueMap, allotBillDetailEntryDy,
					baseDataValueMap, queryCostStruMap);
			allotBillInfoList.add(valueMap);
			rowSeq++;
		}
	}

	/**
	 * Entries whose cost setup constant ID is not in constEntryIdMap keep only their fixed
	 * columns.
	 */
	private static void setDynamicColumnValueByEntryInfo(Map<Long, DynamicObject> constEntryIdMap,
			Map<String, DynamicObject> allDimensionMap, Map<String, Object> valueMap, DynamicObject allotBillEntryDy,
			Map<String, HashMap<String, DynamicObject>> baseDataValueMap, Map<String, String> queryCostStruMap) {
		long costSetUpConstId = allotBillEntryDy
				.getLong("costsetupconst.id");
		DynamicObject constResult = constEntryIdMap.get(costSetUpConstId);
		if (constResult == null) {
			return;
		}
		// A new iterator is made for each entry because an iterator can be walked only once.
		Iterator<Map.Entry<String, String>> iterator = queryCostStruMap.entrySet().iterator();
		CostCommonHelper.setDynamicColumnValue(valueMap, constResult, allDimensionMap, iterator,
				baseDataValueMap);
	}
}
