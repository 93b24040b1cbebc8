/*
 * Imports validated cost-configuration rows. Each batch (one main row plus its entry rows) becomes
 * one bill object, which is saved through the platform's local "save" operation. invokeDataImport
 * first loads the lookup maps and drops every batch that already has a logged error on any of its
 * rows. Each remaining batch is then treated as an insert or an update, depending on whether its
 * key is among the existing configurations. insertOrUpdateCostCfgInfo resolves the organization
 * and source record, fills the header, builds the entry rows with their dimension-segment values
 * and saves. Every failure goes into the validator result's shared log cache (level 1 for main
 * rows, level 2 for entry rows), and the batch is skipped; the fields importType, costCfgType and
 * helper hold per-batch state and are overwritten for each batch in turn.
 */
package kd.swc.pcs.business.costcfg.dataimport.helper;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.constants.SWCCostConstants;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costcfg.CostCfgHelper;
import kd.swc.pcs.business.costcfg.dataimport.CostAdapterStruEntity;
import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportEntity;
import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportLogger;
import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportValidatorResult;
import kd.swc.pcs.business.costcfg.dataimport.ImportRowInfo;
import kd.swc.pcs.business.costcfg.dataimport.strategy.CostCfgImportStrategy;
import kd.swc.pcs.business.costcommon.CostExportCommonHelper;

/**
 * 调用系统操作-新增和修改导入数据
 */
public class CostCfgImportDataOperate {
    private static final Log LOGGER = LogFactory.getLog(CostCfgImportDataOperate.class);

    /**
     * Form being imported. It selects which name column is read, whether cost-type entries are
     * written, and which entity the per-batch helper creates objects for.
     */
    private String billFormId;

    /**
     * Configuration type name from the current main row. It is set in insertOrUpdateCostCfgInfo
     * and read later in setCostEntryInfo to find the cost business id, so it must be assigned
     * before any entries are built.
     */
    private String costCfgType;

    /**
     * "insert" or "update" for the batch being processed. It is read by generateDynamicObject, by
     * both entry-clearing steps and by executeOp to choose the importtype option.
     */
    private String importType;

    /**
     * Adapter name to adapter id, loaded in invokeDataImport. Every imported adapter name must be
     * present, because the looked-up value is unboxed into a primitive long.
     */
    private Map<String, Long> adapterNameAndIdMap = new HashMap<>();

    /**
     * Adapter name to cost structure id. It is used both for the header coststru field and to load
     * the structure's dimension segments.
     */
    private Map<String, Long> adapterNameAndStruIdMap = new HashMap<>();

    /**
     * key is costcfg type name, value is source type id
     */
    private Map<String, Long> costCfgTypeNameMap = new HashMap<>();

    /**
     * key is cost type name, value is cost type
     */
    private Map<String, String> costTypeNameMap = new HashMap<>();

    /**
     * Existing configurations keyed the same way as the import batches; a batch whose key is
     * present here is imported as an update.
     */
    private Map<String, DynamicObject> keyCostCfgDyMap = new HashMap<>();

    /**
     * Shared result from validation. It supplies the parsed batches, queried base data and adapter
     * structures, and this class writes its own errors back into its log cache.
     */
    private CostCfgImportValidatorResult result;

    /**
     * Per-batch helper for billFormId, recreated in insertOrUpdateCostCfgInfo before
     * generateDynamicObject and setCostEntryInfo use it to create objects and entry rows.
     */
    private SWCDataServiceHelper helper;

    /**
     * Only stores its arguments; all lookup maps stay empty until invokeDataImport loads them.
     */
    public CostCfgImportDataOperate(String billFormId, CostCfgImportValidatorResult result) {
        this.billFormId = billFormId;
        this.result = result;
    }

    public void invokeDataImport() {
        // The maps must be loaded before any batch is processed, because every later step reads
        // from them.
        adapterNameAndIdMap = CostCfgImportHelper.queryCostAdapterIdMap();
        adapterNameAndStruIdMap = CostCfgImportHelper.queryCostAdapterStruIdMap();
        keyCostCfgDyMap = CostCfgImportHelper.getCostCfgBySourceTypeId(billFormId);
        costCfgTypeNameMap = CostExportCommonHelper.getCostCfgTypeNameMap();
        costTypeNameMap = CostExportCommonHelper.getCostTypeNameMap();
        List<Map.Entry<String, CostCfgImportEntity>> importBatchList = filterImportData();
        LOGGER.info("CostCfgImportDataOperate importBatchList size:" + importBatchList);
        // A batch that fails a check logs its errors and returns, so the loop still goes on to
        // later batches.
        for (Map.Entry<String, CostCfgImportEntity> importBatchMap : importBatchList) {
            insertOrUpdateImportInfo(importBatchMap);
        }
    }

    /**
     * Sets importType from whether the key already exists; both branches then run the same method,
     * and importType alone drives the different behavior downstream.
     */
    private void insertOrUpdateImportInfo(Map.Entry<String, CostCfgImportEntity> importBatchMap) {
        String key = importBatchMap.getKey();
        CostCfgImportEntity costCfgImportEntity = importBatchMap.getValue();
        // 判断是导入还是覆盖导入
        if (keyCostCfgDyMap.containsKey(key)) {
            //覆盖导入
            importType = "update";
            insertOrUpdateCostCfgInfo(costCfgImportEntity);
        } else {
            //导入
            importType = "insert";
            insertOrUpdateCostCfgInfo(costCfgImportEntity);
        }
    }

    /**
     * 如果主单据或分录任何一行校验错误则不导入
     */
    private List<Map.Entry<String, CostCfgImportEntity>> filterImportData() {
        List<Map.Entry<String, CostCfgImportEntity>> rowInfoList = result.getAllCostCfgImportData();
        // Log cache level 1 holds errors keyed by main-row index, and level 2 holds errors keyed
        // by entry-row index.
        Map<Integer, Map<Integer, CostCfgImportLogger>> logCache = result.getLogCache();
        Map<Integer, CostCfgImportLogger> errorIndexMainMap = logCache.get(1);
        Map<Integer, CostCfgImportLogger> errorIndexEntryMap = logCache.get(2);
        // With no errors at either level, the full batch list is returned unchanged.
        if (CollectionUtils.isEmpty(errorIndexMainMap) && CollectionUtils.isEmpty(errorIndexEntryMap)) {
            return rowInfoList;
        }

        List<Map.Entry<String, CostCfgImportEntity>> importRowInfoList = new ArrayList<>(10);
        for (Map.Entry<String, CostCfgImportEntity> rowInfo : rowInfoList) {
            int mainRowIndex = rowInfo.getValue().getCostCfgMainInfo().getRowIndex();
            // 主单据有错误则整体都不导入
            if (errorIndexMainMap != null && errorIndexMainMap.containsKey(mainRowIndex)) {
                continue;
            }
            List<ImportRowInfo> costCfgEntryInfoList = rowInfo.getValue().getCostCfgEntryInfo();
            boolean flag = false;
            // Example: main row 3 has entries 4 and 5, and entry 5 has an error, so the whole
            // batch is dropped and entry 4 is not imported either.
            for (ImportRowInfo costCfgEntryInfo : costCfgEntryInfoList) {
                int entryRowIndex = costCfgEntryInfo.getRowIndex();
                // 分录有一行错误则不导入
                if (errorIndexEntryMap != null && errorIndexEntryMap.containsKey(entryRowIndex)) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                importRowInfoList.add(rowInfo);
            }
        }
        return importRowInfoList;
    }

    private void insertOrUpdateCostCfgInfo(CostCfgImportEntity costCfgImportEntity) {
        ImportRowInfo costCfgMainRowInfo = costCfgImportEntity.getCostCfgMainInfo();
        List<ImportRowInfo> costCfgEntryInfo = costCfgImportEntity.getCostCfgEntryInfo();
        JSONObject data = costCfgMainRowInfo.getData();
        // Stored in a field because setCostEntryInfo reads it later without receiving it as a
        // parameter.
        costCfgType = data.getString("costCfgType");
        // Resolves the source type id from the type name; an unknown name gives null, so none of
        // the salary-file branches apply.
        Long sourceTypeId = costCfgTypeNameMap.get(costCfgType);
        String costCfgObjNumber = getCostCfgObjNumber(data, sourceTypeId);
        String costAdapterName = data.getString("costAdapter");
        String queryName = "";
        // Only the department, item and post forms supply a name for the lookup; the other forms
        // leave queryName empty.
        if ("pcs_costdeptcfg".equals(billFormId)) {
            queryName = data.getString("deptName");
        } else if ("pcs_costitemcfg".equals(billFormId)) {
            queryName = data.getString("itemName");
        } else if ("pcs_costpostcfg".equals(billFormId)) {
            queryName = data.getString("postName");
        }

        // 获取成本核算适配器id
        long costAdapterId = adapterNameAndIdMap.get(costAdapterName);
        // 获取核算组织
        String orgNameStr = data.getString("org");
        // queryId returns 0 when no organization has that name; in that case the error is put on
        // the main row and on every entry row, and the batch is abandoned.
        long orgId = queryId("bos_org", "name", orgNameStr);
        if (orgId == 0) {
            Map<Integer, Map<Integer, CostCfgImportLogger>> logCache = result.getLogCache();
            String errorTip = ResManager.loadKDString("不存在名称为“{0}”的数据;", "CostCfgImportDataOperate_2", "swc-pcs-business", orgNameStr);
            CostCfgImportLoggerHelper.putRowError(1, errorTip, costCfgMainRowInfo, logCache);
            CostCfgImportLoggerHelper.putRowsError(2, errorTip, costCfgEntryInfo, logCache);
            return;
        }
        // 生效日期
        Date date = getImportBsed(data);

        // 获取成本配置对象导入数据类型对应的基础数据字段
        String queryDbBillName = CostCfgImportStrategy.getConvertColumnKeyByType(billFormId);

        DynamicObject querySourceDyResult;
        // 薪资档案配置和员工配置只按编码查询
        if ("pcs_costsalaryfilecfg".equals(billFormId) || "pcs_costempcfg".equals(billFormId)){
            querySourceDyResult = CostCfgImportHelper.queryDbByNumberAndName(queryDbBillName, costCfgObjNumber, "");
        } else {
            querySourceDyResult = CostCfgImportHelper.queryDbByNumberAndName(queryDbBillName, costCfgObjNumber, queryName);
        }

        // No matching source record: the error names both the number and the name, and the batch
        // is skipped.
        if (querySourceDyResult == null) {
            Map<Integer, Map<Integer, CostCfgImportLogger>> logCache = result.getLogCache();
            String errorTip = ResManager.loadKDString("不存在编码“{0}”名称为“{1}”的数据;", "CostCfgImportDataOperate_0", "swc-pcs-business", costCfgObjNumber, queryName);
            CostCfgImportLoggerHelper.putRowError(1, errorTip, costCfgMainRowInfo, logCache);
            CostCfgImportLoggerHelper.putRowsError(2, errorTip, costCfgEntryInfo, logCache);
            return;
        }
        String salaryFileItemName = "";
        // For salary-file items, the costCfgObjNumber column keeps the salary item number, which
        // is used for the existing-object lookup, while the object number becomes the person's
        // number from the source record.
        if (SWCCostConstants.COST_TYPE_SALARYFILEITEM.equals(sourceTypeId)) {
            salaryFileItemName = data.getString("costCfgObjNumber");
            costCfgObjNumber = querySourceDyResult.getString("person.number");
        } else if (SWCCostConstants.COST_TYPE_SALARYFILE.equals(sourceTypeId)) {
            costCfgObjNumber = querySourceDyResult.getString("person.number");
        }
        // Created before generateDynamicObject because both that method and the entry builder use
        // the field.
        helper = getDataServiceHelperType();
        DynamicObject dynamicObject = generateDynamicObject(sourceTypeId, costCfgObjNumber, costAdapterId, salaryFileItemName);
        // Null here means no object came back: in update mode none was found, and any importType
        // other than insert or update also yields null.
        if (dynamicObject == null) {
            Map<Integer, Map<Integer, CostCfgImportLogger>> logCache = result.getLogCache();
            String errorTip = ResManager.loadKDString("{0}不合法;", "CostCfgImportDataOperate_3", "swc-pcs-business", costCfgObjNumber);
            CostCfgImportLoggerHelper.putRowError(1, errorTip, costCfgMainRowInfo, logCache);
            CostCfgImportLoggerHelper.putRowsError(2, errorTip, costCfgEntryInfo, logCache);
            return;
        }
        // Employee source records keep the display name under person.name, while other sources use
        // name.
        String nameKey = "hrpi_employee".equals(queryDbBillName) ? "person.name" : "name";
        String name = querySourceDyResult.getString(nameKey);
        long querySourceDyId = querySourceDyResult.getLong("id");
        // 获取实体配置id
        Long coststruId = adapterNameAndStruIdMap.get(costAdapterName);
        dynamicObject.set("name", name);
        DynamicObject orgDy = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
        dynamicObject.set("createorg", orgDy);
        dynamicObject.set("number", costCfgObjNumber);
        // Salary-file items take the header name and number from the person on the source record,
        // replacing the values set just above.
        if (SWCCostConstants.COST_TYPE_SALARYFILEITEM.equals(sourceTypeId)) {
            dynamicObject.set("name", querySourceDyResult.getString("person.name"));
            dynamicObject.set("number", querySourceDyResult.getString("person.number"));
        }
        dynamicObject.set("sourcetype", sourceTypeId);
        dynamicObject.set("source", querySourceDyId);
        dynamicObject.set("costadapter", costAdapterId);
        dynamicObject.set("bsed", date);
        dynamicObject.set("coststru", coststruId);

        // Runs after the generic fields so that, for salary-file items, it can replace the source
        // id with the salary item object.
        setSalaryFileInfo(data, sourceTypeId, dynamicObject, querySourceDyResult);

        CostCfgHelper.setEmpPosOrgRelId(sourceTypeId, querySourceDyId, dynamicObject, null);

        // 设置成本项明细实体数据
        boolean flag = setCostCfgAndTypeEntryInfo(costCfgImportEntity, costAdapterName, dynamicObject);
        if (!flag) {
            return;
        }
        // 调用新增或修改操作
        executeOp("save", dynamicObject, costCfgImportEntity);
    }

    /**
     * 按属性值查询实体数据的id，查不到返回0
     */
    private long queryId(String entityId, String property, String value) {
        // Local helper that shadows the field, so looking up the organization leaves the per-batch
        // helper untouched.
        SWCDataServiceHelper helper =  new SWCDataServiceHelper(entityId);
        QFilter qFilter = new QFilter(property, "=", value);
        QFilter[] qFilters = {qFilter};

        DynamicObject dynamicObject = helper.queryOne(qFilters);
        if (dynamicObject == null) {
            return 0;
        }
        return dynamicObject.getLong("id");
    }

    private boolean setCostCfgAndTypeEntryInfo(CostCfgImportEntity costCfgImportEntity, String costAdapterName, DynamicObject dynamicObject) {
        // In update mode the loaded object's existing entries are cleared, so the imported rows
        // replace them instead of being appended.
        DynamicObjectCollection costCfgEntryList = dynamicObject.getDynamicObjectCollection("costcfgentryentity");
        if ("update".equals(importType)) {
            // 覆盖导入对前面的数据进行清理
            costCfgEntryList.clear();
        }
        List<ImportRowInfo> costCfgEntryInfoList = costCfgImportEntity.getCostCfgEntryInfo();
        List<ImportRowInfo> cfgEntryList = new ArrayList<>(10);
        List<ImportRowInfo> cfgTypeEntryList = new ArrayList<>(10);

        // 分类差分录类型区分为两种，成本项和成本类型两类
        sortEntryType(costCfgEntryInfoList, cfgEntryList, cfgTypeEntryList);
        Long costStruId = adapterNameAndStruIdMap.get(costAdapterName);
        // 获取实体配置成本维度段信息
        DynamicObjectCollection costStruEntryDimension = CostCfgImportHelper.getCostStruDimension(costStruId);
        // 设置成本项实体数据
        boolean costCfgFlag = setCostEntryInfo(cfgEntryList, costCfgEntryList, "costCfg", costStruEntryDimension);
        if (!costCfgFlag) {
            return costCfgFlag;
        }
        return setCostTypeEntryInfo(dynamicObject, cfgTypeEntryList, costStruEntryDimension);
    }

    private SWCDataServiceHelper getDataServiceHelperType() {
        return new SWCDataServiceHelper(billFormId);
    }

    /**
     * Salary-file items take the number from the creatorObj column, and every other type uses
     * costCfgObjNumber.
     */
    private String getCostCfgObjNumber(JSONObject data, Long sourceTypeId) {
        String costCfgObjNumber = data.getString("costCfgObjNumber");
        if (SWCCostConstants.COST_TYPE_SALARYFILEITEM.equals(sourceTypeId)) {
            costCfgObjNumber = data.getString("creatorObj");
        }
        return costCfgObjNumber;
    }

    /**
     * Insert mode returns a new empty object, update mode loads the existing one through
     * CostCfgImportHelper, and any other importType returns null.
     */
    private DynamicObject generateDynamicObject(Long sourceTypeId, String costCfgObjNumber, long costAdapterId, String salaryFileItemName) {
        DynamicObject dynamicObject = null;
        if ("insert".equals(importType)) {
            // 在导入类型为新增条件下，如果库中没有该数据则新增并设置信息
            dynamicObject = helper.generateEmptyDynamicObject();
        } else if ("update".equals(importType)) {
            // 在导入类型为覆盖导入类型下，如果库中有该数据则先查询出来，根据导入类型决定是否覆盖导入
            dynamicObject = CostCfgImportHelper.queryExistCostCfgDy(sourceTypeId, costCfgObjNumber, costAdapterId, helper, salaryFileItemName);
        }
        return dynamicObject;
    }

    private Date getImportBsed(JSONObject data) {
        String bsed = data.getString("bsed");
        Date date = null;
        try {
            date = SWCDateTimeUtils.parseDate(bsed, "yyyy-MM-dd");
        } catch (ParseException e) {
            LOGGER.error("parseDate error:", e);
        }
        return date;
    }

    /**
     * 成本项和成本类型分录分类
     */
    private void sortEntryType(List<ImportRowInfo> costCfgEntryInfoList, List<ImportRowInfo> cfgEntryList, List<ImportRowInfo> cfgTypeEntryList) {
        // A cost type mapped to "1" goes to the cost-item list; any other value, including a name
        // missing from costTypeNameMap, goes to the cost-type list.
        for (ImportRowInfo costCfgEntryInfo : costCfgEntryInfoList) {
            JSONObject entryData = costCfgEntryInfo.getData();
            String costTypeName = entryData.getString("costType");
            String costType = costTypeNameMap.get(costTypeName);
            if ("1".equals(costType)) {
                // 成本项
                cfgEntryList.add(costCfgEntryInfo);
            } else {
                // 成本类型
                cfgTypeEntryList.add(costCfgEntryInfo);
            }
        }
    }

    private boolean setCostTypeEntryInfo(DynamicObject dynamicObject, List<ImportRowInfo> cfgTypeEntryList, DynamicObjectCollection costStruEntryDimension) {
        // Only the item and department forms carry cost-type entries; for every other form the
        // cost-type rows are ignored and true is returned.
        if ("pcs_costitemcfg".equals(billFormId) || "pcs_costdeptcfg".equals(billFormId)) {
            DynamicObjectCollection costCfgTypeEntryList = dynamicObject.getDynamicObjectCollection("costcfgtypeentryentity");
            if ("update".equals(importType)) {
                // 清除数据配置单据覆盖导入的分录中的成本类型分录
                costCfgTypeEntryList.clear();
            }
            boolean flag = setCostEntryInfo(cfgTypeEntryList, costCfgTypeEntryList, "costCfgType", costStruEntryDimension);
            if (!flag) {
                return flag;
            }
        }
        return true;
    }

    private void setSalaryFileInfo(JSONObject data, Long sourceTypeId, DynamicObject dynamicObject, DynamicObject querySourceDyResult) {
        if (SWCCostConstants.COST_TYPE_SALARYFILEITEM.equals(sourceTypeId)) {
            String costCfgObjNumber = data.getString("costCfgObjNumber");
            // The salary item is looked up by number only, and the source field is replaced only
            // when the item is found.
            DynamicObject salaryItem = CostCfgImportHelper.queryDbByNumberAndName("hsbs_salaryitem", costCfgObjNumber, "");
            if (salaryItem != null) {
                dynamicObject.set("source", salaryItem);
            }
            // The creator object and the employee-position link both come from the source record
            // found earlier.
            long querySourceDyId = querySourceDyResult.getLong("id");
            long empPosInfoId = querySourceDyResult.getLong("empposinfo.id");
            dynamicObject.set("creatorobj", querySourceDyId);
            dynamicObject.set("empposinfo", empPosInfoId);
        } else if (SWCCostConstants.COST_TYPE_SALARYFILE.equals(sourceTypeId)) {
            long empPosInfoId = querySourceDyResult.getLong("empposinfo.id");
            dynamicObject.set("empposinfo", empPosInfoId);
        }
    }

    private boolean setCostEntryInfo(List<ImportRowInfo> costCfgEntryInfo, DynamicObjectCollection costCfgEntryList, String entryType, DynamicObjectCollection costStruEntryDimension) {
        // A null list counts as success, and an empty list also returns true because the loop
        // never runs.
        if (costCfgEntryInfo == null) {
            return true;
        }
        // 获取错误信息
        Map<Integer, Map<Integer, CostCfgImportLogger>> logCache = result.getLogCache();

        Long costBizId = CostCfgImportHelper.getCostBizIdByTypeName(costCfgType);

        // Segment numbers of the structure to process for this business id; each one is read from
        // the entry column "segment" plus its number.
        Set<String> storageSetNumberList = CostCfgImportHelper.getNeedQueryDbSegment(costStruEntryDimension, costBizId);

        boolean isCostCfg = "costCfg".equals(entryType);
        // The two entry kinds use parallel field names, chosen here once from entryType.
        String entityKey = isCostCfg ? "costcfgentryentity" : "costcfgtypeentryentity";
        String proportionKey = isCostCfg ? "calcostproportion" : "costcfgtypeproportion";
        String valueKey = isCostCfg ? "coststrucfgvalue" : "coststrutypecfgvalue";
        String hideKeyAndValue = isCostCfg ? "hidekeyandvalue" : "hidetypekeyandvalue";

        // 获取查询过的基础资料映射关系Map结构 key is costAdapterName,segmentNumber,base data name
        Map<String, Map<String, Map<String, DynamicObject>>> queryDbAllResult = result.getQueryDbAllResult();
        // 获取成本核算适配器名称和成本核算对象核算维度映射Map
        Map<String, CostAdapterStruEntity> costAdapterNameStruEntityMap = result.getCostAdapterNameStruEntityMap();
        for (int i = 0; i < costCfgEntryInfo.size(); i++) {
            ImportRowInfo entryRowInfo = costCfgEntryInfo.get(i);
            DynamicObject costCfgEntryEntity = helper.generateEmptyEntryDynamicObject(entityKey);
            JSONObject entryData = entryRowInfo.getData();
            String proportionStr = entryData.getString("proportion");
            if (SWCStringUtils.isNotEmpty(proportionStr)) {
                // The text is parsed as an int, so non-numeric text throws NumberFormatException
                // here; an empty cell leaves the proportion unset.
                int proportion = Integer.parseInt(proportionStr);
                costCfgEntryEntity.set(proportionKey, proportion);
            }
            // seq is the row's 1-based position within this list only, so cost-item and cost-type
            // entries are numbered separately.
            costCfgEntryEntity.set("seq", i + 1);
            // 获取成本核算适配器名称
            String costAdapterName = entryData.getString("costAdapter");
            // 根据成本核算适配器名称获取核算维度信息
            CostAdapterStruEntity costAdapterStruEntity = costAdapterNameStruEntityMap.get(costAdapterName);
            Map<String, Map<String, DynamicObject>> segmentColumnDyMap = queryDbAllResult.get(costAdapterName);
            Map<String, Object> hideKeyAndValueMap = new HashMap<>(16);
            Map<String, Long> segmentCostDimensionIdMap = costAdapterStruEntity.getSegmentCostDimensionIdMap();
            List<String> needQueryDbColumnList = costAdapterStruEntity.getNeedQueryDbColumnList();
            LOGGER.info("storageSetNumberList :" + storageSetNumberList);

            // 拼接各段的值，格式为值1.值2...
            StringBuilder sb = new StringBuilder();
            for (String columnKey : storageSetNumberList) {
                String convertColumnKey = "segment" + columnKey;

                // 获取列中信息
                String columnValue = entryData.getString(convertColumnKey);
                // 补充sb里面的段格式
                if (SWCStringUtils.isNotEmpty(columnValue)) {
                    sb.append(columnValue).append('.');
                }
                LOGGER.info("needQueryDbColumnList :" + needQueryDbColumnList);
                // Segments backed by base data store "id||number" or "id||name"; all other
                // segments store the raw cell text.
                if (needQueryDbColumnList.contains(columnKey)) {
                    Long costDimensionId = segmentCostDimensionIdMap.get(columnKey);
                    // 获取段中所有字段Map在查询基础资料中获取
                    Map<String, DynamicObject> stringDynamicObjectMap = segmentColumnDyMap.get(convertColumnKey);
                    // 设置les成本维度段值
                    if (SWCStringUtils.isNotEmpty(columnValue)) {
                        // The raw text is stored first and is overwritten below only when a
                        // base-data object matches.
                        hideKeyAndValueMap.put(String.valueOf(costDimensionId), columnValue);
                    }
                    LOGGER.info("stringDynamicObjectMap :" + stringDynamicObjectMap);
                    // 不存在该column对应数据只需要添加一个空格在sb尾部
                    if (CollectionUtils.isEmpty(stringDynamicObjectMap)) {
                        sb.append(' ').append('.');
                        continue;
                    }
                    DynamicObject dynamicObject = stringDynamicObjectMap.get(columnValue);
                    if (dynamicObject != null) {
                        LOGGER.info("basedatadynamicObject :" + dynamicObject);
                        String id = dynamicObject.getString("id");
                        // 查询lcs_costdimension
                        SWCDataServiceHelper dimensionHelper = new SWCDataServiceHelper("lcs_costdimension");
                        QFilter dimensionIdFilter = new QFilter("id", "=", costDimensionId);
                        // The dimension's display property is queried once for every matched cell,
                        // so the query runs once per entry per segment.
                        DynamicObject dimensionQueryDbResult = dimensionHelper.queryOne("displayproperty", new QFilter[]{dimensionIdFilter});
                        String displayProperty = dimensionQueryDbResult.getString("displayproperty");
                        // 1或为空取编码，2、3取名称
                        if ("1".equals(displayProperty) ||
                                SWCStringUtils.isEmpty(displayProperty)) {
                            // 获取number
                            String number = dynamicObject.getString("number");
                            hideKeyAndValueMap.put(String.valueOf(costDimensionId), id + "||" + number);
                        } else if ("2".equals(displayProperty) ||
                                "3".equals(displayProperty)) {
                            // 名称
                            String name = dynamicObject.getString("name");
                            hideKeyAndValueMap.put(String.valueOf(costDimensionId), id + "||" + name);
                        }
                    }
                } else {
                    Long costDimensionId = segmentCostDimensionIdMap.get(columnKey);
                    if (SWCStringUtils.isNotEmpty(columnValue)) {
                        hideKeyAndValueMap.put(String.valueOf(costDimensionId), columnValue);
                    }
                }
            }
            // Not a single dimension value on the row: the error goes on that entry row and false
            // stops the batch, although entries added earlier stay in the collection.
            if (hideKeyAndValueMap.isEmpty()){
                String error = ResManager.loadKDString("请填写成本维度组合值;", "CostCfgImportDataOperate_1", "swc-pcs-business");
                CostCfgImportLoggerHelper.putRowError(2, error, entryRowInfo, logCache);
                return false;
            }
            String costStruCfgValueStr = sb.toString();
            // Drops the final dot; the entry is added only when at least one segment was appended.
            if (!costStruCfgValueStr.isEmpty()) {
                String costStruCfgValue = costStruCfgValueStr.substring(0, sb.toString().length() - 1);
                costCfgEntryEntity.set(valueKey, costStruCfgValue);
                costCfgEntryEntity.set(hideKeyAndValue, new JSONObject(hideKeyAndValueMap));
                costCfgEntryList.add(costCfgEntryEntity);
            }
        }
        // The possibly updated log cache is written back to the shared result.
        result.setLogCache(logCache);
        return true;
    }

    private void executeOp(String opName, DynamicObject importDy, CostCfgImportEntity costCfgImportEntity) {
        OperationServiceImpl opImpl = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        // The variables flag the save as an import, and importtype "new" or "override" follows
        // importType.
        operateOption.setVariableValue("normalsave", "true");
        operateOption.setVariableValue("isimport", "1");
        if ("insert".equals(importType)) {
            operateOption.setVariableValue("importtype", "new");
        } else {
            operateOption.setVariableValue("importtype", "override");
        }
        // Saves this single object locally; the result is then turned into row errors.
        OperationResult operationResult = opImpl.localInvokeOperation(opName, new DynamicObject[]{importDy}, operateOption);
        dealOperationResult(operationResult, costCfgImportEntity);
    }

    /**
     * A successful save leaves the logs untouched.
     */
    private void dealOperationResult(OperationResult operationResult, CostCfgImportEntity costCfgImportEntity) {
        if (operationResult.isSuccess()) {
            return;
        }
        List<IOperateInfo> operateInfoList = operationResult.getAllErrorOrValidateInfo();
        // A set, so identical messages from several operation infos are recorded only once.
        Set<String> errorMessageSet = new HashSet<>(16);
        ImportRowInfo costCfgMainInfo = costCfgImportEntity.getCostCfgMainInfo();
        String errorCountryMessage = ResManager.loadKDString("国家/地区", "CostCfgImportDataOperate_4", "swc-pcs-business");
        for (IOperateInfo operateInfo : operateInfoList) {
            String message = operateInfo.getMessage();
            if (SWCStringUtils.isNotEmpty(message)) {
                // Messages mentioning the localized country/region text get the main row number as
                // a prefix, shown as index + 1; for example, index 4 is reported as row 5.
                if (message.contains(errorCountryMessage)) {
                    int rowIndex = costCfgMainInfo.getRowIndex();
                    String errorInfo = ResManager.loadKDString("第{0}行 {1}", "CostCfgImportDataOperate_5", "swc-pcs-business", rowIndex + 1, message);
                    errorMessageSet.add(errorInfo);
                } else {
                    errorMessageSet.add(message);
                }
            }
        }
        // The operation's overall message is added as well, when present.
        String msg = operationResult.getMessage();
        if (SWCStringUtils.isNotEmpty(msg)) {
            errorMessageSet.add(msg);
        }
        Map<Integer, Map<Integer, CostCfgImportLogger>> logCache = result.getLogCache();
        // The same message set is attached to the main row and to every entry row of the batch.
        CostCfgImportLoggerHelper.putRowErrors(1, errorMessageSet, costCfgMainInfo, logCache);
        List<ImportRowInfo> costCfgEntryInfoList = costCfgImportEntity.getCostCfgEntryInfo();
        CostCfgImportLoggerHelper.putRowsErrors(2, errorMessageSet, costCfgEntryInfoList, logCache);
        result.setLogCache(logCache);
    }

}
