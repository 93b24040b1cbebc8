/*
 * Saves cost configuration bills together with their segment-storage records. Before the
 * transaction, it resolves each bill's cost adapter to a cost structure and then to that
 * structure's dimension-to-storage-number map. For every entry with hidden key/value JSON, it
 * builds a pcs_costsegstore record and links the entry to the new record id. It also parks that id
 * in the pcs app cache under a key of that id (non-imported bills only). After the transaction,
 * non-imported bills read those cached ids back onto their entries, clear the cache and update the
 * bills again.
 * Non-imported bills also get name and number copied from their source fields.
 */
package kd.swc.pcs.opplugin.web.costcfg;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costcfg.CostCfgHelper;
import kd.swc.pcs.common.constants.CostCfgConstants;

/**
 * @Description 成本配置 保存操作
 */

public class CostCfgSaveOp extends AbstractOperationServicePlugIn {
    /**
     * Every property read in beforeExecuteOperationTransaction, setNameAndNumber and the segment
     * methods must be listed here. Without this they are not loaded on the data entities, and the
     * reads return empty values.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("calcostproportion");
        fieldKeys.add("coststrucfgvalue");
        fieldKeys.add("costcfgtypeproportion");
        fieldKeys.add("coststrutypecfgvalue");
        fieldKeys.add("sourcetype.isallowedsplit");
        fieldKeys.add("costadapter.coststru.id");
        fieldKeys.add("costadapter");
        //成本费用项目配置的"品质维度"、"品质名称"、"品质编号"
        fieldKeys.add("qualitydim");
        fieldKeys.add("qualityname");
        fieldKeys.add("qualitynumber");
        fieldKeys.add("source");
        fieldKeys.add("createorg");
        fieldKeys.add("hidekeyandvalue");
        fieldKeys.add("hidetypekeyandvalue");
        fieldKeys.add("costsegstore");
        fieldKeys.add("costtypesegstore");
        fieldKeys.add("source");
        //成本薪资档案配置 引用人员字段
        fieldKeys.add("creatorobj.person.name");
        fieldKeys.add("creatorobj.person.number");
        fieldKeys.add("creatorobj.employee.empnumber");
        //成本项目配置对应的卡片类型字段
        fieldKeys.add("cardtypename");
        //十一个基础数据字段
        for (int i = 1; i <= CostCfgConstants.COST_QUALITY_CFG_NUM; i++) {
            String baseDataKey = "basedataid" + i;
            fieldKeys.add(baseDataKey);
        }
    }

    /**
     * 保存前生成段存储数据，非导入的单据同时设置名称和编码
     *
     * @param e
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        OperateOption option = this.getOption();
        Map<String, String> variables = option.getVariables();
        //带有bill_list标记的单据直接跳过
        String billList = variables.get("bill_list");
        if ("true".equals(billList)) {
            return;
        }
        String importType = variables.get("isimport");
        boolean isImport = "1".equals(importType);
        // Imported entities read the adapter id through costadapter, others through
        // costadapter.id; both are read as a long id.
        String costAdapterKey = isImport ? "costadapter" : "costadapter.id";
        List<Long> costAdapterIdList = new ArrayList<>(10);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dynamicObject : dataEntities) {
            Long costAdapterId = dynamicObject.getLong(costAdapterKey);
            costAdapterIdList.add(costAdapterId);
        }
        // Two lookups: adapter id to structure id, then structure id to a map of dimension id to
        // storage number. Bills whose adapter or structure has no entry later get a null map and
        // produce no segment records.
        Map<Long, Long> costAdaptionAndStruIdMap = CostCfgHelper.getCostAdaptionAndStruIdMap(costAdapterIdList);
        Map<Long, Map<Long, Integer>> costStruDimensionIdMaps = CostCfgHelper.getCostStruDimensionIdStorageNumberMap(new ArrayList<>(costAdaptionAndStruIdMap.values()));
        //保存成本配置及成本类型配置的段信息
        saveImportCostCfgSegmentInfo(dataEntities, costAdapterKey, costStruDimensionIdMaps, costAdaptionAndStruIdMap);
        saveImportCostCfgTypeSegmentInfo(dataEntities, costAdapterKey, costStruDimensionIdMaps, costAdaptionAndStruIdMap);
        // Imported bills keep the name and number they came with.
        if (!isImport) {
            for (DynamicObject dynamicObject : dataEntities) {
                setNameAndNumber(dynamicObject);
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Guard needed because the entity type name is taken from dataEntities[0].
        if (dataEntities.length == 0) {
            return;
        }
        OperateOption option = this.getOption();
        Map<String, String> variables = option.getVariables();
        String importType = variables.get("isimport");
        boolean isImport = "1".equals(importType);
        // 非导入则进入到此逻辑中，将缓存中的信息覆盖到对应的实体中
        if (isImport) {
            return;
        }
        DynamicObject dynamicObject = dataEntities[0];
        // All entities in one call are assumed to share the first entity's type, which decides
        // whether type entries are also processed.
        String billName = dynamicObject.getDataEntityType().getName();
        updateHistoryInfo(dataEntities, billName);
    }

    private void updateHistoryInfo( DynamicObject[] dataEntities, String billName) {
        for (DynamicObject data : dataEntities) {
            setCostSegStoreInfo(data, "costcfgentryentity", "costsegstore");
            // Only dept, item and group configurations carry the type entry; other bill types get
            // only the main entry restored.
            if (SWCStringUtils.equals("pcs_costdeptcfg", billName)
                    || SWCStringUtils.equals("pcs_costitemcfg", billName)
                || "pcs_costgroupcfg".equals(billName)) {
                setCostSegStoreInfo(data, "costcfgtypeentryentity", "costtypesegstore");
            }
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper(billName);
        // A second write after the main save persists the segment-store ids just copied from the
        // cache onto the entries.
        helper.update(dataEntities);
    }

    private void setCostSegStoreInfo(DynamicObject data, String entryEntityKey, String segStoreKey) {
        DynamicObjectCollection dynamicObjectCollection = data.getDynamicObjectCollection(entryEntityKey);
        IAppCache appCache = AppCache.get("pcs");
        // The key names the segment-store id the entry was linked to, as saveSegmentInfo did when it
        // filled the cache, so rows of other bills in the same save or of other saves are not mixed up.
        for (int i = 0; i < dynamicObjectCollection.size(); i++) {
            String dimensionKey = "pcs_" + entryEntityKey + dynamicObjectCollection.get(i).getLong(segStoreKey);
            String dimensionValue = appCache.get(dimensionKey, String.class);
            // A missing or empty cached value leaves the entry's field unchanged, but the key is
            // removed either way.
            if (dimensionValue != null && !dimensionValue.isEmpty()) {
                dynamicObjectCollection.get(i).set(segStoreKey, dimensionValue);
            }
            appCache.remove(dimensionKey); //全部覆盖到实体后可以对缓存数据进行清理
        }
    }

    /**
     * @Description: 保存成本类型分录的段信息
     * @param:
     * @return:
     */
    private void saveImportCostCfgTypeSegmentInfo(DynamicObject[] dataEntities, String costAdapterKey, Map<Long, Map<Long, Integer>> costStruDimensionIdMaps, Map<Long, Long> costAdaptionAndStruIdMap) {
        // Records from all bills are collected into one list and saved in a single call at the
        // end.
        SWCDataServiceHelper costSegStoreHelper = new SWCDataServiceHelper("pcs_costsegstore");
        DynamicObjectCollection costSegTypeStoreDyList = new DynamicObjectCollection();
        for (DynamicObject costCfgDy : dataEntities) {
            String name = costCfgDy.getDataEntityType().getName();
            // Same three bill types as in updateHistoryInfo; for any other type the type entries
            // are ignored.
            if (SWCStringUtils.equals("pcs_costdeptcfg", name)
                    || SWCStringUtils.equals("pcs_costitemcfg", name)
                    || "pcs_costgroupcfg".equals(name)) {
                // costsourcetype for type entries comes from getCostType: 3 for dept and group, 2
                // for item.
                String costSourceType = getCostType(name);
                long costAdapterId = costCfgDy.getLong(costAdapterKey);
                Long costStruId = costAdaptionAndStruIdMap.get(costAdapterId);
                Map<Long, Integer> costStruDimensionIdMap = costStruDimensionIdMaps.get(costStruId);
                saveSegmentInfo(costStruDimensionIdMap, costSegTypeStoreDyList, costSegStoreHelper, costCfgDy, "costCfgType", costSourceType);
            }
        }
        // save runs only when at least one record was built.
        if (!CollectionUtils.isEmpty(costSegTypeStoreDyList)) {
            costSegStoreHelper.save(costSegTypeStoreDyList);
        }
    }

    private void saveImportCostCfgSegmentInfo(DynamicObject[] dataEntities, String costAdapterKey, Map<Long, Map<Long, Integer>> costStruDimensionIdMaps, Map<Long, Long> costAdaptionAndStruIdMap) {
        DynamicObjectCollection costSegStoreDyList = new DynamicObjectCollection();
        SWCDataServiceHelper costSegStoreHelper = new SWCDataServiceHelper("pcs_costsegstore");
        for (DynamicObject costCfgDy : dataEntities) {
            long costAdapterId = costCfgDy.getLong(costAdapterKey);
            Long costStruId = costAdaptionAndStruIdMap.get(costAdapterId);
            Map<Long, Integer> costStruDimensionIdMap = costStruDimensionIdMaps.get(costStruId);
            // Main entries always use costsourcetype 1, whatever the bill type.
            saveSegmentInfo(costStruDimensionIdMap, costSegStoreDyList, costSegStoreHelper, costCfgDy, "costCfg", "1");
        }
        if (!CollectionUtils.isEmpty(costSegStoreDyList)) {
            costSegStoreHelper.save(costSegStoreDyList);
        }
    }

    /**
     * @Description: 保存段的数值
     * @param:
     * @return: void
     */
    private void saveSegmentInfo(Map<Long, Integer> costStruDimensionIdMap, DynamicObjectCollection costSegStoreDyList, SWCDataServiceHelper costSegStoreHelper, DynamicObject costCfgDy, String costCfg, String costCfgType) {
        // No dimension map (unknown adapter or structure, or an empty structure) means no records
        // and no cache entries for this bill.
        if (CollectionUtils.isEmpty(costStruDimensionIdMap)) {
            return;
        }
        // costCfg selects the main entry keys; any other value selects the type-entry keys. The
        // last parameter is the costsourcetype value written to the record.
        boolean isCostCfg = "costCfg".equals(costCfg);
        String entityKey = isCostCfg ? "costcfgentryentity" : "costcfgtypeentryentity";
        String hideKey = isCostCfg ? "hidekeyandvalue" : "hidetypekeyandvalue";
        String costSegStoreKey = isCostCfg ? "costsegstore" : "costtypesegstore";
        DynamicObjectCollection dynamicObjectCollection = costCfgDy.getDynamicObjectCollection(entityKey);
        // One id is generated per entry so genLongIds[i] lines up with entry i. An entry that is
        // skipped leaves its id unused.
        long[] genLongIds = ORM.create().genLongIds("pcs_costsegstore", dynamicObjectCollection.size());
        for (int i = 0; i < dynamicObjectCollection.size(); i++) {
            DynamicObject costEntryDy = dynamicObjectCollection.get(i);
            String hideKeyAndValueStr = costEntryDy.getString(hideKey);
            // Entries without hidden JSON get no record and keep their current segment-store
            // value.
            if (SWCStringUtils.isEmpty(hideKeyAndValueStr)) {
                continue;
            }
            DynamicObject costSegStoreDy = costSegStoreHelper.generateEmptyDynamicObject();
            // The JSON is keyed by dimension id as a string, so lookups below convert each Long id
            // with String.valueOf.
            Map<String, Object> hideKeyAndValueMap = JSON.parseObject(hideKeyAndValueStr, Map.class);
            for (Map.Entry<Long, Integer> next : costStruDimensionIdMap.entrySet()) {
                Long dimensionId = next.getKey();
                Integer storageSetNumber = next.getValue();
                // For example, with map {1001→3, 1002→5} and JSON {"1001":"X"}, segment3 is set to
                // X. segment5 stays unset because key 1002 is absent.
                Object dimensionValue = hideKeyAndValueMap.get(String.valueOf(dimensionId));
                if (dimensionValue == null) {
                    continue;
                }
                String propertyName = "segment" + storageSetNumber;
                costSegStoreDy.set(propertyName, dimensionValue);
            }
            costSegStoreDy.set("id", genLongIds[i]);
            costSegStoreDy.set("costsourcetype", costCfgType);
            costSegStoreDyList.add(costSegStoreDy);
            // The entry is linked to the new record before the main save; the cached copy lets
            // afterExecuteOperationTransaction set it again. Imported bills are not set again, so
            // nothing is cached for them.
            costEntryDy.set(costSegStoreKey, genLongIds[i]);
            //将段存储id放入缓存, 在afterExecuteOperationTransaction中写回对应的实体
            if (!"1".equals(getOption().getVariables().get("isimport"))) {
                AppCache.get("pcs").put("pcs_" + entityKey + genLongIds[i], String.valueOf(genLongIds[i]));
            }
        }
    }

    /**
     * Maps bill type to costsourcetype: dept and group give 3, item gives 2, anything else gives
     * 1.
     */
    private String getCostType(String name) {
        String costType;
        if (SWCStringUtils.equals("pcs_costdeptcfg", name)
            || "pcs_costgroupcfg".equals(name)) {
            costType = "3";
        } else if (SWCStringUtils.equals("pcs_costitemcfg", name)) {
            costType = "2";
        } else {
            costType = "1";
        }
        return costType;
    }

    private void setNameAndNumber(DynamicObject dynamicObject) {
        String billName = dynamicObject.getDataEntityType().getName();
        //把项目自动设置为名称和编码
        String sourceName;
        String sourceNumber;
        // Employee and salary-file configs take name and number from the person behind source.
        if ("pcs_costempcfg".equals(billName) || "pcs_costsalaryfilecfg".equals(billName)) {
            //成本人员配置\成本薪资档案配置的 项目财务人员
            sourceName = dynamicObject.getString("source.person.name");
            sourceNumber = dynamicObject.getString("source.person.number");
        } else if ("pcs_costitemcfg".equals(billName)) {
            //成本费用项目配置的显示
            String qualityName = dynamicObject.getString("qualityname");
            String qualityNumber = dynamicObject.getString("qualitynumber");
            // Item configs prefer the quality name and number and fall back to the source's own
            // name or number independently for each field.
            sourceName = SWCStringUtils.isEmpty(qualityName) ? dynamicObject.getString("source.name") : qualityName;
            sourceNumber = SWCStringUtils.isEmpty(qualityNumber) ? dynamicObject.getString("source.number") : qualityNumber;
        } else if ("pcs_costsalaryitemcfg".equals(billName)) {
            //成本薪酬项目配置
            sourceName = dynamicObject.getString("creatorobj.person.name");
            sourceNumber = dynamicObject.getString("creatorobj.person.number");
            // When the creator's person number is empty, the employee number is used instead.
            if (SWCStringUtils.isEmpty(sourceNumber)) {
                sourceNumber = dynamicObject.getString("creatorobj.employee.empnumber");
            }
        } else {
            // All other bill types use the source's own name and number.
            sourceName = dynamicObject.getString("source.name");
            sourceNumber = dynamicObject.getString("source.number");
        }
        dynamicObject.set("name", sourceName);
        dynamicObject.set("number", sourceNumber);
    }
}
