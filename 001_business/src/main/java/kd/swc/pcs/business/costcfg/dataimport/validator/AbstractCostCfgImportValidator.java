/*
 * Checks the two sheets of a cost configuration import and collects every problem per row rather
 * than stopping at the first one. validate runs the checks in a fixed order: required cells, the
 * cost configuration type, the effective date, referenced base data, the entry cost type and
 * percentage, grouping entry rows under main rows, segment values, and finally the cost entry
 * rules. Errors go into the result's log map keyed by sheet (1 main, 2 entry) and row index. Later
 * steps read that map, so the order matters. Subclasses change the name column, the number lookups
 * and the cost entry rule, and the class keeps no import state in fields.
 */
package kd.swc.pcs.business.costcfg.dataimport.validator;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costcfg.CostCfgExportHelper;
import kd.swc.pcs.business.costcfg.CostCfgHelper;
import kd.swc.pcs.business.costcfg.dataimport.CostAdapterStruEntity;
import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportEntity;
import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportLogger;
import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportValidatorResult;
import kd.swc.pcs.business.costcfg.dataimport.ImportRowInfo;
import kd.swc.pcs.business.costcfg.dataimport.helper.CostCfgImportHelper;
import kd.swc.pcs.business.costcfg.dataimport.helper.CostCfgImportLoggerHelper;
import kd.swc.pcs.business.costcfg.dataimport.strategy.CostCfgImportStrategy;
import kd.swc.pcs.business.costcfg.service.CostCfgImportService;
import kd.swc.pcs.business.costcommon.CostExportCommonHelper;
import kd.swc.pcs.common.constants.CostCfgImportConstants;

/**
 * 成本核算设置引入校验公共部分：必填、成本设置类型、生效时间、基础资料、分组、成本维度段值
 * 实例按单据共用，单次引入的数据只在方法间传递
 */
public abstract class AbstractCostCfgImportValidator implements ICostCfgImportValidator {
    /**
     * Resource project passed to every ResManager.loadKDString call here, so messages resolve from
     * this module's resources.
     */
    protected static final String SWC_PCS_BUSINESS = "swc-pcs-business";

    @Override
    public CostCfgImportValidatorResult validate(String billFormId, List<ImportRowInfo> costCfgRowList,
                                                 List<ImportRowInfo> costCfgEntryRowList) {
        // A fresh result per call holds all state of this import; the log map fetched next is the
        // one every check writes to and the caller receives.
        CostCfgImportValidatorResult result = new CostCfgImportValidatorResult();
        Map<Integer, Map<Integer, CostCfgImportLogger>> logCache = result.getLogCache();
        // Maps a column key to its header caption; it is used only to name the empty column in
        // required-field messages.
        Map<String, String> captionMap = CostCfgExportHelper.getEntryExportColumnMap(
                CostCfgExportHelper.getExportColumnMap(billFormId), false, 0L);
        // Sheet 1 is checked against the main-row mandatory columns and sheet 2 against the entry
        // mandatory columns of this form; each missing cell adds its own message.
        validateRequired(1, CostCfgImportStrategy.getCostItemCfgMustInputColumn(billFormId), costCfgRowList, captionMap,
                logCache);
        validateRequired(2, CostCfgImportStrategy.getCostCfgAllMustInputColumn(billFormId), costCfgEntryRowList, captionMap,
                logCache);
        // The expected type is this form's display name, compared as text with each main row's
        // type cell; an empty type cell is not reported here.
        String costCfgType = CostExportCommonHelper.getCostCfgTypeNameByBillId(billFormId);
        for (ImportRowInfo row : costCfgRowList) {
            String type = row.getData().getString(CostCfgImportConstants.IMPORT_COST_CFG_TYPE);
            if (SWCStringUtils.isNotEmpty(type) && !type.equals(costCfgType)) {
                CostCfgImportLoggerHelper.putRowError(1,
                        ResManager.loadKDString("成本设置类型应为“{0}”;", "AbstractCostCfgImportValidator_1",
                        SWC_PCS_BUSINESS, costCfgType), row, logCache);
            }
            validateBsed(row, logCache);
        }
        // Besides logging unknown schemes, this returns scheme name to structure id, which
        // validateSegment needs; rows with unknown schemes are logged but not removed.
        Map<String, Long> adapterStruIdMap = validateBaseData(billFormId, costCfgRowList, logCache);
        validateEntryRow(costCfgEntryRowList, logCache);
        // Grouping keeps rows that already have errors. Only the cost entry step skips main rows
        // with a logged error, so every main-row check must run before validateCostEntry.
        List<CostCfgImportEntity> entityList = groupRows(costCfgRowList, costCfgEntryRowList, result);
        validateSegment(entityList, adapterStruIdMap, costCfgType, result);
        // The business id comes from the same type name, and its split flag chooses between the
        // percentage rules and the no-split rule for cost rows.
        Long costBizId = CostCfgImportHelper.getCostBizIdByTypeName(costCfgType);
        validateCostEntry(result, CostCfgImportHelper.queryIsAllowedSplitById(costBizId));
        return result;
    }

    /**
     * 与基础资料名称比对的名称列，没有时为空
     */
    protected String getNameColumn() {
        // The default of null turns off the name-against-record comparison in validateBaseData;
        // subclasses return their name column.
        return null;
    }

    /**
     * 按编码查询的列 -> 基础资料
     */
    protected Map<String, String> getNumberColumnBillMap(String billFormId) {
        // By default there is one lookup: the object number column against the bill the strategy
        // gives for this form. The map is immutable, so overrides build their own.
        return Collections.singletonMap(CostCfgImportConstants.COST_CFG_OBJ_NUMBER,
                CostCfgImportStrategy.getConvertColumnKeyByType(billFormId));
    }

    /**
     * 分录校验：不支持优先或兜底成本设置，校验百分比
     */
    protected void validateCostEntry(CostCfgImportValidatorResult result, boolean isAllowSplit) {
        new CostCfgImportService().commonValidate(result, isAllowSplit);
    }

    /**
     * 支持一个优先或兜底成本设置的分录校验
     *
     * @param typeCode      允许的成本类型：2优先成本设置，3兜底成本设置
     * @param mustInputType validateMustInput的类型：0优先，1兜底
     */
    protected void validateCostTypeEntry(CostCfgImportValidatorResult result, boolean isAllowSplit, String typeCode,
                                         String mustInputType) {
        CostCfgImportService service = new CostCfgImportService();
        Map<Integer, Map<Integer, CostCfgImportLogger>> logCache = result.getLogCache();
        // Maps a cost type's display name to its code, where code "1" marks an ordinary cost row.
        Map<String, String> costTypeNameMap = CostExportCommonHelper.getCostTypeNameMap();
        String typeName = "";
        // Reverse lookup of the display name for typeCode, used only in the only-one-allowed
        // message; it stays empty if no name maps to typeCode, and the last match wins if several
        // do.
        for (Map.Entry<String, String> costType : costTypeNameMap.entrySet()) {
            typeName = typeCode.equals(costType.getValue()) ? costType.getKey() : typeName;
        }
        for (Map.Entry<String, CostCfgImportEntity> entry : result.getAllCostCfgImportData()) {
            ImportRowInfo mainRow = entry.getValue().getCostCfgMainInfo();
            // A main row with any sheet-1 error is skipped whole, so none of its entry rows get
            // the checks below.
            if (hasError(1, mainRow, logCache)) {
                continue;
            }
            List<ImportRowInfo> costList = new ArrayList<>(10);
            List<ImportRowInfo> typeList = new ArrayList<>(10);
            for (ImportRowInfo row : entry.getValue().getCostCfgEntryInfo()) {
                String name = row.getData().getString(CostCfgImportConstants.IMPORT_COST_TYPE);
                String code = costTypeNameMap.get(name);
                // Code "1" rows are the ordinary cost rows, typeCode rows are the one extra type
                // this form allows, and any other known code is refused. A null code means an
                // unknown name that validateEntryRow already logged, so it is ignored here.
                if ("1".equals(code)) {
                    costList.add(row);
                } else if (typeCode.equals(code)) {
                    typeList.add(row);
                } else if (code != null) {
                    CostCfgImportLoggerHelper.putRowError(2,
                            ResManager.loadKDString("当前成本设置类型不支持{0};", "AbstractCostCfgImportValidator_2",
                            SWC_PCS_BUSINESS, name), row, logCache);
                }
            }
            // With two or more extra-type rows, every one of them gets the message, not just the
            // second.
            if (typeList.size() > 1) {
                CostCfgImportLoggerHelper.putRowsError(2, ResManager.loadKDString("只允许设置一个{0};",
                        "AbstractCostCfgImportValidator_3", SWC_PCS_BUSINESS, typeName), typeList, logCache);
            }
            // Mandatory cells of the extra type are checked with mustInputType ("0" priority, "1"
            // fallback), and only when such rows exist.
            if (!typeList.isEmpty()) {
                service.validateMustInput(logCache, typeList, mustInputType);
            }
            // Only the ordinary cost rows reach the percentage checks, and the extra-type row is
            // not passed to them. Without splitting, the check also receives the main row's type
            // name.
            if (isAllowSplit) {
                service.validateEntryProportionInfo(costList, logCache);
            } else {
                service.checkIsNotAllowSplitProportion(logCache, costList,
                        mainRow.getData().getString(CostCfgImportConstants.IMPORT_COST_CFG_TYPE));
            }
        }
    }

    /**
     * Checks each row against each mandatory column by text emptiness, so a row missing three
     * columns gets three messages.
     */
    private void validateRequired(int sheetIndex, List<String> columnList, List<ImportRowInfo> rowList,
                                   Map<String, String> captionMap, Map<Integer, Map<Integer, CostCfgImportLogger>> logCache) {
        for (ImportRowInfo row : rowList) {
            for (String column : columnList) {
                if (SWCStringUtils.isEmpty(row.getData().getString(column))) {
                    CostCfgImportLoggerHelper.putRowError(sheetIndex,
                            ResManager.loadKDString("{0}不能为空;", "AbstractCostCfgImportValidator_4",
                            SWC_PCS_BUSINESS, captionMap.get(column)), row, logCache);
                }
            }
        }
    }

    /**
     * An empty date is not this method's concern. A non-empty one must parse with the yyyy-MM-dd
     * pattern constant, and only a parse failure is logged.
     */
    private void validateBsed(ImportRowInfo row, Map<Integer, Map<Integer, CostCfgImportLogger>> logCache) {
        String bsed = row.getData().getString(CostCfgImportConstants.BSED);
        if (SWCStringUtils.isEmpty(bsed)) {
            return;
        }
        try {
            SWCDateTimeUtils.parseDate(bsed, CostCfgImportConstants.FORMAT_YYYY_MM_DD);
        } catch (ParseException e) {
            CostCfgImportLoggerHelper.putRowError(1,
                    ResManager.loadKDString("生效时间“{0}”不是yyyy-MM-dd格式的日期;", "AbstractCostCfgImportValidator_5",
                    SWC_PCS_BUSINESS, bsed), row, logCache);
        }
    }

    /**
     * 校验人力成本维度方案和配置对象存在，返回方案名称 -> 成本结构id
     */
    private Map<String, Long> validateBaseData(String billFormId, List<ImportRowInfo> rowList,
                                               Map<Integer, Map<Integer, CostCfgImportLogger>> logCache) {
        // Scheme names are de-duplicated so each one is looked up once; a row's scheme is unknown
        // when its name is absent from the returned map.
        Map<String, Long> adapterStruIdMap = CostCfgImportHelper.getCostAdapterNameStruIdMap(
                getValueList(rowList, CostCfgImportConstants.COST_ADAPTER));
        for (ImportRowInfo row : rowList) {
            String adapterName = row.getData().getString(CostCfgImportConstants.COST_ADAPTER);
            if (SWCStringUtils.isNotEmpty(adapterName) && !adapterStruIdMap.containsKey(adapterName)) {
                CostCfgImportLoggerHelper.putRowError(1,
                        ResManager.loadKDString("不存在名称为“{0}”的数据;", "AbstractCostCfgImportValidator_6",
                        SWC_PCS_BUSINESS, adapterName), row, logCache);
            }
        }
        // Each lookup column gets one query with all its distinct values, and then each row is
        // matched in memory.
        for (Map.Entry<String, String> columnBill : getNumberColumnBillMap(billFormId).entrySet()) {
            String column = columnBill.getKey();
            Map<String, DynamicObject> numberDyMap = CostCfgImportHelper.queryDBBillByNumber(columnBill.getValue(),
                    getValueList(rowList, column));
            // Names are compared only for the object number column, and only when the subclass
            // names a name column.
            boolean checkName = CostCfgImportConstants.COST_CFG_OBJ_NUMBER.equals(column) && getNameColumn() != null;
            for (ImportRowInfo row : rowList) {
                String number = row.getData().getString(column);
                if (SWCStringUtils.isEmpty(number)) {
                    continue;
                }
                String name = checkName ? row.getData().getString(getNameColumn()) : null;
                DynamicObject dy = numberDyMap.get(number);
                // A non-empty name with no record, or with a record whose name differs, gives the
                // code-and-name message; otherwise a missing record gives the code-only message,
                // so each lookup column adds at most one message per row. Example: number D02 with
                // name A against a stored name B reports D02 with A, while the same row with an
                // empty name cell passes.
                if (SWCStringUtils.isNotEmpty(name) && (dy == null || !name.equals(dy.getString("name")))) {
                    CostCfgImportLoggerHelper.putRowError(1, ResManager.loadKDString("不存在编码“{0}”名称为“{1}”的数据;",
                            "AbstractCostCfgImportValidator_7", SWC_PCS_BUSINESS, number, name), row, logCache);
                } else if (dy == null) {
                    CostCfgImportLoggerHelper.putRowError(1,
                            ResManager.loadKDString("不存在编码为“{0}”的数据;", "AbstractCostCfgImportValidator_8",
                            SWC_PCS_BUSINESS, number), row, logCache);
                }
            }
        }
        return adapterStruIdMap;
    }

    private void validateEntryRow(List<ImportRowInfo> rowList, Map<Integer, Map<Integer, CostCfgImportLogger>> logCache) {
        Map<String, String> costTypeNameMap = CostExportCommonHelper.getCostTypeNameMap();
        for (ImportRowInfo row : rowList) {
            String costType = row.getData().getString(CostCfgImportConstants.IMPORT_COST_TYPE);
            // Unknown cost type names are logged once here; validateCostTypeEntry later ignores
            // them because they have no code.
            if (SWCStringUtils.isNotEmpty(costType) && !costTypeNameMap.containsKey(costType)) {
                CostCfgImportLoggerHelper.putRowError(2,
                        ResManager.loadKDString("成本类型“{0}”不存在;", "AbstractCostCfgImportValidator_9",
                        SWC_PCS_BUSINESS, costType), row, logCache);
            }
            String proportion = row.getData().getString(CostCfgImportConstants.PROPORTION);
            // matches needs the whole text to fit: optional leading zeros, then 1 to 99 or 100. So
            // "60", "05" and "0100" pass, while "0", "101", "60.5" and "-1" fail.
            if (SWCStringUtils.isNotEmpty(proportion) && !proportion.matches("0*([1-9]\\d?|100)")) {
                CostCfgImportLoggerHelper.putRowError(2,
                        ResManager.loadKDString("百分比需为1到100的整数;", "AbstractCostCfgImportValidator_10",
                        SWC_PCS_BUSINESS), row, logCache);
            }
        }
    }

    /**
     * 按key把主信息行和分录行分组，重复的主信息行和没有对应的行记为错误
     */
    private List<CostCfgImportEntity> groupRows(List<ImportRowInfo> costCfgRowList, List<ImportRowInfo> costCfgEntryRowList,
                                                CostCfgImportValidatorResult result) {
        Map<Integer, Map<Integer, CostCfgImportLogger>> logCache = result.getLogCache();
        // LinkedHashMap keeps sheet-1 order, which becomes the order of the result's data list.
        Map<String, CostCfgImportEntity> keyEntityMap = new LinkedHashMap<>(16);
        for (ImportRowInfo row : costCfgRowList) {
            // The first main row with a key owns the group; later duplicates are logged and left
            // out, so entry rows with that key attach to the first one.
            if (keyEntityMap.containsKey(row.getKey())) {
                CostCfgImportLoggerHelper.putRowError(1,
                        ResManager.loadKDString("数据重复;", "AbstractCostCfgImportValidator_11", SWC_PCS_BUSINESS),
                        row, logCache);
            } else {
                CostCfgImportEntity entity = new CostCfgImportEntity();
                entity.setCostCfgMainInfo(row);
                keyEntityMap.put(row.getKey(), entity);
            }
        }
        for (ImportRowInfo row : costCfgEntryRowList) {
            CostCfgImportEntity entity = keyEntityMap.get(row.getKey());
            // An entry row whose key has no main row is logged on sheet 2 and does not appear in
            // the result.
            if (entity == null) {
                CostCfgImportLoggerHelper.putRowError(2,
                        ResManager.loadKDString("成本核算设置页中没有对应的数据;", "AbstractCostCfgImportValidator_12",
                        SWC_PCS_BUSINESS), row, logCache);
            } else {
                entity.getCostCfgEntryInfo().add(row);
            }
        }
        // A main row without entry rows is logged on sheet 1 but stays in the result.
        for (CostCfgImportEntity entity : keyEntityMap.values()) {
            if (entity.getCostCfgEntryInfo().isEmpty()) {
                CostCfgImportLoggerHelper.putRowError(1,
                        ResManager.loadKDString("成本设置类型页中没有对应的数据;", "AbstractCostCfgImportValidator_13",
                        SWC_PCS_BUSINESS), entity.getCostCfgMainInfo(), logCache);
            }
        }
        // The result gets key and entity pairs while the caller gets the entities alone, both in
        // the same order.
        result.setAllCostCfgImportData(new ArrayList<>(keyEntityMap.entrySet()));
        return new ArrayList<>(keyEntityMap.values());
    }

    /**
     * 校验配置对象适用的段：至少填一段、必填段已填、基础资料和辅助资料段值存在；记录方案的段结构和查到的段值
     */
    private void validateSegment(List<CostCfgImportEntity> entityList, Map<String, Long> adapterStruIdMap, String costCfgType,
                                 CostCfgImportValidatorResult result) {
        Map<Integer, Map<Integer, CostCfgImportLogger>> logCache = result.getLogCache();
        List<Long> dimensionIdList = new ArrayList<>(10);
        // The id list is handed in empty and read afterwards as the dimension ids to load, so the
        // dimension lookup must come after this call.
        Map<Long, DynamicObjectCollection> struDimensionMap = CostCfgImportHelper.getCostStruDimensionMap(
                new ArrayList<>(adapterStruIdMap.values()), dimensionIdList);
        Map<Long, DynamicObject> dimensionMap = CostCfgImportHelper.getDimensionEntryIdMap(dimensionIdList);
        // For every known scheme, this records segment number to dimension id and the segments
        // holding base or assistant data, and it opens an empty value cache. These appear in the
        // result even for schemes whose rows failed.
        for (Map.Entry<String, Long> adapterStruId : adapterStruIdMap.entrySet()) {
            CostAdapterStruEntity struEntity = new CostAdapterStruEntity();
            for (DynamicObject dimensionEntry : struDimensionMap.get(adapterStruId.getValue())) {
                String number = dimensionEntry.getString("storageset.number");
                long dimensionId = dimensionEntry.getLong("costdimension.id");
                struEntity.getSegmentCostDimensionIdMap().put(number, dimensionId);
                if (isBaseData(dimensionMap.get(dimensionId))) {
                    struEntity.getNeedQueryDbColumnList().add(number);
                }
            }
            result.getCostAdapterNameStruEntityMap().put(adapterStruId.getKey(), struEntity);
            result.getQueryDbAllResult().put(adapterStruId.getKey(), new HashMap<>(16));
        }
        Long costBizId = CostCfgImportHelper.getCostBizIdByTypeName(costCfgType);
        String costName = ResManager.loadKDString("成本设置", "AbstractCostCfgImportValidator_14", SWC_PCS_BUSINESS);
        for (CostCfgImportEntity entity : entityList) {
            JSONObject mainData = entity.getCostCfgMainInfo().getData();
            String adapterName = mainData.getString(CostCfgImportConstants.COST_ADAPTER);
            // Rows of another type or with an unknown scheme were logged earlier, so their
            // segments are not checked.
            if (!costCfgType.equals(mainData.getString(CostCfgImportConstants.IMPORT_COST_CFG_TYPE))
                    || !adapterStruIdMap.containsKey(adapterName)) {
                continue;
            }
            DynamicObjectCollection dimensionEntryList = struDimensionMap.get(adapterStruIdMap.get(adapterName));
            // Only segments returned for this cost business count; other segments of the structure
            // are neither required nor looked up.
            Set<String> segmentSet = CostCfgImportHelper.getNeedQueryDbSegment(dimensionEntryList, costBizId);
            Map<String, Map<String, DynamicObject>> segmentValueMap = result.getQueryDbAllResult().get(adapterName);
            for (ImportRowInfo row : entity.getCostCfgEntryInfo()) {
                // isCost compares the entry's cost type text with the loaded cost-setting label.
                // Only such rows must fill required segments, so priority and fallback rows may
                // leave them empty.
                boolean isCost = costName.equals(row.getData().getString(CostCfgImportConstants.IMPORT_COST_TYPE));
                boolean filled = false;
                for (DynamicObject dimensionEntry : dimensionEntryList) {
                    String number = dimensionEntry.getString("storageset.number");
                    if (!segmentSet.contains(number)) {
                        continue;
                    }
                    String value = row.getData().getString(CostCfgImportConstants.SEGMENT_PREFIX + number);
                    if (SWCStringUtils.isEmpty(value)) {
                        if (isCost && dimensionEntry.getBoolean("isrequired")) {
                            CostCfgImportLoggerHelper.putRowError(2,
                                    ResManager.loadKDString("第{0}段不能为空;", "AbstractCostCfgImportValidator_15",
                                    SWC_PCS_BUSINESS, number), row, logCache);
                        }
                        continue;
                    }
                    // Any non-empty applicable segment counts as filled, even if its value later
                    // proves not to exist.
                    filled = true;
                    DynamicObject dimension = dimensionMap.get(dimensionEntry.getLong("costdimension.id"));
                    // Only base data and assistant data segments are looked up; other value types
                    // accept any text.
                    if (!isBaseData(dimension)) {
                        continue;
                    }
                    // Values are cached per scheme under SEGMENT_PREFIX plus the segment number,
                    // so a value used on many rows is queried once. A value that is not found is
                    // never stored, so it is queried again each time it appears.
                    Map<String, DynamicObject> valueMap = segmentValueMap.computeIfAbsent(
                            CostCfgImportConstants.SEGMENT_PREFIX + number, key -> new HashMap<>(16));
                    DynamicObject valueDy = valueMap.containsKey(value) ? valueMap.get(value)
                            : querySegmentValue(dimension, value);
                    if (valueDy == null) {
                        CostCfgImportLoggerHelper.putRowError(2,
                                ResManager.loadKDString("第{0}段值“{1}”不存在;", "AbstractCostCfgImportValidator_16",
                                SWC_PCS_BUSINESS, number, value), row, logCache);
                    } else {
                        valueMap.put(value, valueDy);
                    }
                }
                // A row with no applicable segment filled is refused; if the scheme has no
                // applicable segments for this business, every entry row gets this message.
                if (!filled) {
                    CostCfgImportLoggerHelper.putRowError(2,
                            ResManager.loadKDString("请填写成本维度组合值;", "AbstractCostCfgImportValidator_17",
                            SWC_PCS_BUSINESS), row, logCache);
                }
            }
        }
    }

    /**
     * 按成本维度的显示属性以编码或名称查询段值：基础资料查值来源，辅助资料查该维度分组下的辅助资料
     */
    private DynamicObject querySegmentValue(DynamicObject dimension, String value) {
        // Display property "2" or "3" means the cell holds a name, and any other value means a
        // number. For example, property "3" queries name = cell text.
        String displayProperty = dimension.getString("displayproperty");
        String field = "2".equals(displayProperty) || "3".equals(displayProperty) ? "name" : "number";
        QFilter filter = new QFilter(field, "=", value);
        // The group filter built from the dimension id is added only when the helper returns one;
        // the form queried is the one the dimension points to.
        QFilter groupFilter = CostCfgHelper.setAssistantQFilter(String.valueOf(dimension.getLong("id")));
        if (groupFilter != null) {
            filter.and(groupFilter);
        }
        return new SWCDataServiceHelper(CostCfgHelper.getFormNumber(dimension)).queryOne("id,number,name",
                new QFilter[]{filter});
    }

    /**
     * Returns distinct non-empty values in first-seen order; the list is sized for the case where
     * every row is distinct.
     */
    private static List<String> getValueList(List<ImportRowInfo> rowList, String column) {
        List<String> valueList = new ArrayList<>(rowList.size());
        for (ImportRowInfo row : rowList) {
            String value = row.getData().getString(column);
            if (SWCStringUtils.isNotEmpty(value) && !valueList.contains(value)) {
                valueList.add(value);
            }
        }
        return valueList;
    }

    /**
     * 值类型为基础资料(1)或辅助资料(2)的成本维度
     */
    private static boolean isBaseData(DynamicObject dimension) {
        // A dimension that did not load counts as not base data, so its segment is never looked
        // up.
        String valueType = dimension == null ? "" : dimension.getString("valuetype");
        return "1".equals(valueType) || "2".equals(valueType);
    }

    /**
     * Returns true when the sheet's log map has any entry for this row index, whatever the
     * message.
     */
    private static boolean hasError(int sheetIndex, ImportRowInfo row, Map<Integer, Map<Integer, CostCfgImportLogger>> logCache) {
        Map<Integer, CostCfgImportLogger> loggerMap = logCache.get(sheetIndex);
        return loggerMap != null && loggerMap.containsKey(row.getRowIndex());
    }
}
