/*
 * Gathers static helpers for dynamic cost dimensions. They map cost config form ids to cost type
 * ids, build maps from a cost structure's dimension entries keyed "basedata" or "text" plus the
 * dimension id, query cost adaption and segment records, and fill export values. For export,
 * getConstNeedQueryDbMap collects the ids stored in segment fields for each base data entity.
 * getBaseDataValueMap then loads the name and number of those records, and setDynamicColumnValue
 * resolves each dimension's segment value against them. The key prefixes match those used by the
 * field strategies, so these maps line up with the generated properties.
 */
package kd.swc.pcs.business.costcommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.constants.SWCCostConstants;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * Description: 这个类是普通工具类
 */
public class CostCommonHelper {

    private static final String NUM_REGEX = "[0-9]*";

    /**
     * Maps form id to cost type id; it is filled once in the static block and returned directly by
     * getCostCfgTypeMap, so changes made through that map affect all callers.
     */
    private static Map<String, Long> costCfgTypeMap = new HashMap<>();

    static {
        costCfgTypeMap.put("pcs_costdeptcfg", SWCCostConstants.COST_TYPE_DEPT);
        costCfgTypeMap.put("pcs_costpostcfg", SWCCostConstants.COST_TYPE_POST);
        costCfgTypeMap.put("pcs_costempcfg", SWCCostConstants.COST_TYPE_EMP);
        costCfgTypeMap.put("pcs_costitemcfg", SWCCostConstants.COST_TYPE_ITEM);

        costCfgTypeMap.put("pcs_costsalaryfilecfg", SWCCostConstants.COST_TYPE_SALARYFILE);
        costCfgTypeMap.put("pcs_costsalaryitemcfg", SWCCostConstants.COST_TYPE_SALARYFILEITEM);
        costCfgTypeMap.put("pcs_costgroupcfg", SWCCostConstants.COST_TYPE_PAYROLLGRP);
        costCfgTypeMap.put("pcs_costjobcfg", SWCCostConstants.COST_TYPE_JOB);
    }

    public static Map<String, Long> getCostCfgTypeMap() {
        return costCfgTypeMap;
    }

    public static Long getCostCfgTypeIdByFormId(String key) {
        // Returns null for any form id that is not in the map.
        return costCfgTypeMap.get(key);
    }

    /**
     * 查询动态成本维度的所有BasedataProp
     *
     * @return Map<String, String>
     */
    public static Map<String, String> getBaseDataPropMap(DynamicObjectCollection dimensionEntryColl) {
        Map<String, String> baseDataPropMap = new HashMap<>(16);
        String costDimensionIdKey;
        for (DynamicObject dimensionDy : dimensionEntryColl) {
            String costDimensionId = dimensionDy.getString("costdimension.id");
            String valueType = dimensionDy.getString("costdimension.valuetype");
            // Value types 1 and 2 get the basedata prefix and every other type, including null,
            // gets text; for example, dimension 42 with type 3 becomes text42. A later entry with
            // the same key overwrites an earlier one.
            if (!"1".equals(valueType) && !"2".equals(valueType)) {
                costDimensionIdKey = "text" + costDimensionId;
            } else {
                costDimensionIdKey = "basedata" + costDimensionId;
            }
            String storageSetNumber = dimensionDy.getString("storageset.number");
            // The value is the storage set number, which names the segment field that holds the
            // dimension's value.
            baseDataPropMap.put(costDimensionIdKey, storageSetNumber);
        }
        return baseDataPropMap;
    }

    /**
     * @return Map<String, DynamicObject>
     * 返回成本核算维度对应的所有具体成本维
     */
    public static Map<String, DynamicObject> getAllDimensionMap(DynamicObjectCollection dimensionEntryColl) {
        Map<String, DynamicObject> allDimensionMap = new HashMap<>(16);
        String costDimensionIdKey;
        for (DynamicObject dimensionDy : dimensionEntryColl) {
            String costDimensionId = dimensionDy.getString("costdimension.id");
            String valueType = dimensionDy.getString("costdimension.valuetype");
            if (!"1".equals(valueType) && !"2".equals(valueType)) {
                costDimensionIdKey = "text" + costDimensionId;
            } else {
                costDimensionIdKey = "basedata" + costDimensionId;
            }
            // Keeps the whole entry so that setDynamicColumnValue can later read the storage set,
            // value source and display property from it.
            allDimensionMap.put(costDimensionIdKey, dimensionDy);
        }
        return allDimensionMap;
    }

    /**
     * Fills the caller's map in place instead of returning a new one, mapping each prefixed
     * dimension key to the dimension's name.
     */
    public static void getDynamicColumnMap(Map<String, String> dynamicColumnMap,
                                           DynamicObjectCollection entryEntity) {
        String costDimensionIdKey;
        for (DynamicObject dimensionDy : entryEntity) {
            String costDimensionId = dimensionDy.getString("costdimension.id");
            String dimensionObjName = dimensionDy.getString("costdimension.name");
            String valueType = dimensionDy.getString("costdimension.valuetype");
            if (!"1".equals(valueType) && !"2".equals(valueType)) {
                costDimensionIdKey = "text" + costDimensionId;
            } else {
                costDimensionIdKey = "basedata" + costDimensionId;
            }
            dynamicColumnMap.put(costDimensionIdKey, dimensionObjName);
        }
    }

    /**
     * 设置导出核算维值
     */
    public static void setDynamicColumnValue(Map<String, Object> valueMap, DynamicObject constResult, Map<String, DynamicObject>
            queryCostStruMap, Iterator<Map.Entry<String, String>> iterator, Map<String, HashMap<String, DynamicObject>> baseDataValueMap) {
        HashMap<String, DynamicObject> baseDataResult;
        String key;
        // Walks the caller's keys; a key with no dimension entry is skipped, so the value map only
        // receives keys that resolve.
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            key = next.getKey();
            DynamicObject dimensionDy = queryCostStruMap.get(key);
            if (dimensionDy == null) {
                continue;
            }
            String storageSetNumber = dimensionDy.getString("storageset.number");
            // valuesource.id holds the entity number of the referenced base data, which is the key
            // used in baseDataValueMap.
            String baseDataNumber = dimensionDy.getString("costdimension.valuesource.id");
            String valueType = dimensionDy.getString("costdimension.valuetype");
            String displayProperty = dimensionDy.getString("costdimension.displayproperty");
            // Type 1 looks up records by the value source entity, type 2 always by the assist data
            // detail entity, and type 3 copies the raw segment text; any other type adds nothing.
            if ("1".equals(valueType)) {
                baseDataResult = baseDataValueMap.get(baseDataNumber);
                setExportValue(valueMap, constResult, key, storageSetNumber, displayProperty, baseDataResult);
            } else if ("2".equals(valueType)) {
                baseDataResult = baseDataValueMap.get("bos_assistantdata_detail");
                setExportValue(valueMap, constResult, key, storageSetNumber, displayProperty, baseDataResult);
            } else if ("3".equals(valueType)) {
                String baseDataStr = constResult.getString("segment" + storageSetNumber);
                valueMap.put(key, baseDataStr);
            }
        }
    }

    /**
     * 设置动态成本维value
     */
    private static void setExportValue(Map<String, Object> valueMap, DynamicObject constResult, String key,
                                       String storageSetNumber, String displayProperty, Map<String, DynamicObject> baseDataResult) {
        // If no records were loaded for this entity, or no record matches the segment value, the
        // key is left unset in the value map.
        if (baseDataResult == null) {
            return;
        }
        String baseDataStr = constResult.getString("segment" + storageSetNumber);
        // The segment value is used as the lookup key against the id strings built in
        // getBaseDataValueMap.
        DynamicObject dynamicObject = baseDataResult.get(baseDataStr);
        if (dynamicObject == null) {
            return;
        }
        // Display code 1 shows the number; every other code, including 3, shows the name.
        if ("1".equals(displayProperty)) {
            valueMap.put(key, dynamicObject.getString("number"));
        } else {
            valueMap.put(key, dynamicObject.getString("name"));
        }
    }

    /**
     * @param dimensionObjList
     * @return DynamicObjectType
     * 获取动态成本创建的临时动态对象类型
     */
    public static DynamicObjectType getDynamicObjectType(List<DynamicObject> dimensionObjList) {
        DynamicObjectType dynamicObjectType;
        // With no dimensions, the type comes from an empty lcs_costdimension object; otherwise the
        // first element's type stands for the whole list.
        if (dimensionObjList.isEmpty()) {
            SWCDataServiceHelper costDimensionHelper = new SWCDataServiceHelper("lcs_costdimension");
            DynamicObject generateEmptyDynamicObject = costDimensionHelper.generateEmptyDynamicObject();
            dynamicObjectType = generateEmptyDynamicObject.getDynamicObjectType();
        } else {
            dynamicObjectType = dimensionObjList.get(0).getDynamicObjectType();
        }
        return dynamicObjectType;
    }

    public static Long queryCostAdapterIdByCalTaskId(Long calTaskId) {
        DynamicObject costAdaptionObj = getCostAdapterDyObj(calTaskId);
        // Returns null when no matching adaption mapping exists for the task's payroll group.
        return costAdaptionObj == null ? null : costAdaptionObj.getLong("id");
    }

    public static DynamicObject getCostAdapterDyObj(Long calTaskId) {
        // 1、查询薪酬核算任务算薪组
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsas_calpayrolltask");
        DynamicObject calTaskObj = serviceHelper.queryOne("payrollgroupv", calTaskId);
        // 算薪组id
        Long payrollGroupVid = calTaskObj.getLong("payrollgroupv.id");

        // 2、查询算薪组的最新适配映射关系id
        serviceHelper.setEntityName("pcs_costadaptionmap");
        // Filters on the payroll group map object, the group version id and status C, and orders
        // by modifytime descending so the most recently modified mapping is taken.
        DynamicObject dynamicObject = serviceHelper.queryOne("costadaption",
                new QFilter[] {
                        new QFilter("mapobj", QCP.equals, SWCCostConstants.MAPOBJ_PAYROLLGROUP),
                        new QFilter("source", QCP.equals, payrollGroupVid),
                        new QFilter("status", QCP.equals, "C")
                }, "modifytime desc");
        if (dynamicObject == null) {
            return null;
        }
        return dynamicObject.getDynamicObject("costadaption");
    }

    public static Map<Long, DynamicObject> getConstEntryIdMap(List<Long> defCostSetUpConstIds) {
        SWCDataServiceHelper constHelper = new SWCDataServiceHelper("pcs_costsetupconst");
        // Loads records by primary key and indexes them by id; ids that match no record are absent
        // from the map.
        DynamicObject[] constQueryResult = constHelper.query(defCostSetUpConstIds.toArray());
        Map<Long, DynamicObject> constEntryIdMap = new HashMap<>(16);
        long constId;
        for (DynamicObject constDy : constQueryResult) {
            constId = constDy.getLong("id");
            constEntryIdMap.put(constId, constDy);
        }
        return constEntryIdMap;
    }

    public static Map<Long, DynamicObject> getCostSegStoreIdMap(List<Long> defCostSetUpConstIds) {
        SWCDataServiceHelper constHelper = new SWCDataServiceHelper("pcs_costsegstore");
        // Does the same as getConstEntryIdMap, but against the segment store entity.
        DynamicObject[] constQueryResult = constHelper.query(defCostSetUpConstIds.toArray());
        Map<Long, DynamicObject> constEntryIdMap = new HashMap<>(16);
        long constId;
        for (DynamicObject constDy : constQueryResult) {
            constId = constDy.getLong("id");
            constEntryIdMap.put(constId, constDy);
        }
        return constEntryIdMap;
    }

    /**
     * 获取口径的维度与存储字段映射关系
     */
    public static Map<String, String> queryCostStruMap(long costStruId) {
        DynamicObjectCollection dimensionEntryColl = getCostStruDimById(costStruId);
        // key是维度前缀加成本维度id,value是存储设置编码
        return getBaseDataPropMap(dimensionEntryColl);
    }

    /**
     * Returns an empty collection when no structure has this id, so callers can iterate without a
     * null check.
     */
    public static DynamicObjectCollection getCostStruDimById(long costStruId) {
        SWCDataServiceHelper costStruHelper = new SWCDataServiceHelper("lcs_coststru");
        QFilter filter = new QFilter("id", QCP.equals, costStruId);
        DynamicObject queryResult = costStruHelper.queryOne("id,dimensionentry,costdimension,storageset" +
                ",costdimension.valuetype,costdimension.valuesource,dimensionentry.seq," +
                "subentryentity.costbizobj", new QFilter[] {filter});
        if (queryResult != null) {
            return queryResult.getDynamicObjectCollection("dimensionentry");
        } else {
            return new DynamicObjectCollection();
        }
    }

    public static Map<String, String> queryCostStruSegmentAndDimNameMap(long costStruId) {
        DynamicObjectCollection dimensionEntryColl = getCostStruDimById(costStruId);
        // key为成本维度对应的数据库字段，value为动态成本口径引用的成本维的名称
        Map<String, String> baseDataPropMap = new HashMap<>(16);
        // Keyed by storage set number, so when two dimensions share a storage set only the last
        // name is kept.
        for (DynamicObject dimensionDy : dimensionEntryColl) {
            String costDimensionName = dimensionDy.getString("costdimension.name");
            String storageSetNumber = dimensionDy.getString("storageset.number");
            baseDataPropMap.put(storageSetNumber, costDimensionName);
        }
        return baseDataPropMap;
    }


    public static Map<String, HashMap<String, DynamicObject>> getBaseDataValueMap(Map<String, List<Long>> constQueryResultMap) {
        Iterator<Map.Entry<String, List<Long>>> iterator = constQueryResultMap.entrySet().iterator();
        // 存放一对多基础资料和其对应核算维
        Map<String, HashMap<String, DynamicObject>> baseDataValueMap = new HashMap<>(16);
        while (iterator.hasNext()) {
            Map.Entry<String, List<Long>> next = iterator.next();
            String key = next.getKey();
            List<Long> value = next.getValue();
            // Entities with no ids are skipped and get no entry, so setExportValue later finds
            // null for them.
            if (SWCListUtils.isEmpty(value)) {
                continue;
            }
            SWCDataServiceHelper helper = new SWCDataServiceHelper(key);
            QFilter qFilter = new QFilter("id", QCP.in, value);
            // The id read back from each record becomes a string key; for example, record 1001 is
            // stored under "1001".
            DynamicObject[] queryResults = helper.query("name,number", new QFilter[] {qFilter});
            HashMap<String, DynamicObject> queryResultMap = new HashMap<>(16);
            for (DynamicObject queryResultDy : queryResults) {
                String id = queryResultDy.getString("id");
                queryResultMap.put(id, queryResultDy);
            }
            baseDataValueMap.put(key, queryResultMap);
        }
        return baseDataValueMap;
    }

    /**
     * 获取动态成本项---核算维值
     * key表示核算维度值对应的数据库，value表示对应的几个数据库id
     */
    public static Map<String, List<Long>> getConstNeedQueryDbMap(Map<Long, DynamicObject> constEntryIdMap,
                                                                 DynamicObjectCollection dimensionEntryColl) {
        Iterator<Map.Entry<Long, DynamicObject>> iterator = constEntryIdMap.entrySet().iterator();
        Map<String, List<Long>> constNeedQueryDbMap = new HashMap<>(16);
        while (iterator.hasNext()) {
            Map.Entry<Long, DynamicObject> next = iterator.next();
            DynamicObject constEntryDy = next.getValue();
            // Every constant entry is checked against every dimension, adding at most one id per
            // entry per dimension to the list for that dimension's entity.
            for (DynamicObject dimensionDy : dimensionEntryColl) {
                String valueType = dimensionDy.getString("costdimension.valuetype");
                String baseDataNumber = dimensionDy.getString("costdimension.valuesource.id");
                String storageSetNumber = dimensionDy.getString("storageset.number");
                if ("2".equals(valueType)) {
                    baseDataNumber = "bos_assistantdata_detail";
                }
                // Reuses the list already stored for this entity, so ids from all entries and
                // dimensions accumulate; a type 3 dimension may fetch or create a list here but
                // never stores it.
                List<Long> filterList = constNeedQueryDbMap.get(baseDataNumber);
                if (SWCListUtils.isEmpty(filterList)) {
                    filterList = new ArrayList<>();
                }
                if ("1".equals(valueType) || "2".equals(valueType)) {
                    String segValue = constEntryDy.getString("segment" + storageSetNumber);
                    if (SWCStringUtils.isNotEmpty(segValue)) {
                        // Only the text before the first "||" is kept as the id; for example,
                        // "1001||abc" yields 1001.
                        if (segValue.contains("||")) {
                            segValue = segValue.substring(0, segValue.indexOf("||"));
                        }
                        // Values that contain any non-digit character are skipped before parsing.
                        if (isNumber(segValue)) {
                            filterList.add(Long.valueOf(segValue));
                        }
                    }

                }
                if ("1".equals(valueType)) {
                    // A type 1 dimension with no value source is not recorded.
                    if (!SWCStringUtils.isEmpty(baseDataNumber)) {
                        constNeedQueryDbMap.put(baseDataNumber, filterList);
                    }
                } else if ("2".equals(valueType)) {
                    constNeedQueryDbMap.put("bos_assistantdata_detail", filterList);
                }

            }
        }
        return constNeedQueryDbMap;
    }

    private static boolean isNumber(Object value) {
        // Null counts as a number, and because the pattern allows zero digits, the empty string
        // matches too.
        Pattern pattern = Pattern.compile(NUM_REGEX);
        boolean isNumber = true;
        if (value != null) {
            isNumber = pattern.matcher(value.toString()).matches();
        }
        return isNumber;
    }

}
