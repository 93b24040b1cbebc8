/*
 * Static lookups for a cost-configuration import: they query cost adapters, cost structures,
 * dimensions, base data and existing cost configs through SWCDataServiceHelper and return maps
 * keyed by name, number or composite strings, so that import rows can be matched in bulk. The
 * adapter-to-structure map feeds getCostStruDimensionMap, which fills a caller-supplied list of
 * dimension ids as a side effect; that list is then passed to getDimensionEntryIdMap.
 * getCostCfgBySourceTypeId builds string keys for existing configs so incoming rows can be checked
 * against them. Localized type names map to cost-type constants through getCostCfgTypeNameIdMap.
 * No state is shared apart from the static logger.
 */
package kd.swc.pcs.business.costcfg.dataimport.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.constants.SWCCostConstants;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costcfg.CostCfgHelper;
import kd.swc.pcs.business.costcfg.dataimport.ImportRowInfo;
import kd.swc.pcs.business.costcommon.CostCommonHelper;

/**
 * Holds only static methods and the logger, so callers never need an instance.
 */
public class CostCfgImportHelper {
    private static final Log LOGGER = LogFactory.getLog(CostCfgImportHelper.class);

    /**
     * Keys are adapter names, so if two enabled, status C adapters share a name, the one read
     * later overwrites the earlier.
     */
    public static Map<String, Long> getCostAdapterNameStruIdMap(List<String> costAdapterNameList) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("lcs_costadaption");
        QFilter filter = new QFilter("name", "in", costAdapterNameList);
        addCommonFilter(filter);

        DynamicObject[] queryDbResult = helper.query("name,number,coststru",
                new QFilter[]{filter});
        Map<String, Long> costAdapterNameStruIdMap = new HashMap<>(16);
        for (DynamicObject dbResultDy : queryDbResult) {
            String costAdapterName = dbResultDy.getString("name");
            // The id is read through the coststru reference, which is why coststru is in the
            // select list.
            long coststruId = dbResultDy.getLong("coststru.id");
            costAdapterNameStruIdMap.put(costAdapterName, coststruId);
        }
        return costAdapterNameStruIdMap;
    }


    /**
     * Returns each structure's dimension entry collection keyed by structure id, and appends every
     * entry's costdimension id to dimensionIdList, which the caller must pass as a mutable list. A
     * dimension used by several structures is appended once per use; for example, structures 1 and
     * 2 both using dimension 7 add 7 twice, and the in filter in getDimensionEntryIdMap simply
     * matches it once.
     */
    public static Map<Long, DynamicObjectCollection> getCostStruDimensionMap(List<Long> costStruIds, List<Long> dimensionIdList) {
        Map<Long, DynamicObjectCollection> costStruMap = new HashMap<>(16);
        SWCDataServiceHelper costStruHelper = new SWCDataServiceHelper("lcs_coststru");


        QFilter costStruIdsFilter = new QFilter("id", "in", costStruIds);
        DynamicObject[] costStruQueryDbResult = costStruHelper.query(
                "dimensionentry,costdimension,storageset,isrequired,subentryentity,costbizobj", new QFilter[]{costStruIdsFilter});
        for (DynamicObject dbResultDy : costStruQueryDbResult) {
            Long costStruId = dbResultDy.getLong("id");
            DynamicObjectCollection dimensionEntryCol = dbResultDy.getDynamicObjectCollection("dimensionentry");
            for (DynamicObject dimensionEntry : dimensionEntryCol) {
                long dimensionId = dimensionEntry.getLong("costdimension.id");
                dimensionIdList.add(dimensionId);
            }

            costStruMap.put(costStruId, dimensionEntryCol);
        }
        return costStruMap;
    }

    /**
     * Only dimensions for which CostCfgHelper.getFormNumber yields a non-empty form number are
     * kept, so a lookup for any other dimension id returns null.
     */
    public static Map<Long, DynamicObject> getDimensionEntryIdMap(List<Long> dimensionIdList) {
        Map<Long, DynamicObject> dimensionDyMap = new HashMap<>(16);
        SWCDataServiceHelper dimensionHelper = new SWCDataServiceHelper("lcs_costdimension");


        QFilter dimensionIdsFilter = new QFilter("id", "in", dimensionIdList);
        DynamicObject[] dimensionQueryDbResult = dimensionHelper.query("displayproperty,valuesource,valuetype",
                new QFilter[]{dimensionIdsFilter});

        for (DynamicObject dimensionDy : dimensionQueryDbResult) {
            long dimensionId = dimensionDy.getLong("id");
            String valueSourceNumber = CostCfgHelper.getFormNumber(dimensionDy);
            if (SWCStringUtils.isNotEmpty(valueSourceNumber)) {
                dimensionDyMap.put(dimensionId, dimensionDy);
            }

        }

        return dimensionDyMap;
    }

    /**
     * 根据编码批量查找 基础资料数据 key=number，value=基础资料数据
     */
    public static Map<String, DynamicObject> queryDBBillByNumber(String queryDbBillName, List<String> numberList) {
        Map<String, DynamicObject> numberAndDyMap = new HashMap<>(16);
        // A null bill name gives an empty map without querying.
        if (queryDbBillName == null) {
            return numberAndDyMap;
        }
        // 根据编码过滤字段获取对应字段
        String filterQueryField = getNumberFilterQueryField(queryDbBillName);
        // The same field is read back as the map key below, so for hrpi_employee the keys are
        // person numbers rather than own numbers.
        QFilter filter = new QFilter(filterQueryField, "in", numberList);

        //判断有没有“是否当前版本”字段
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(queryDbBillName);
        // The current-version condition is added only when the entity metadata declares
        // iscurrentversion, because filtering on a missing property would not apply.
        if (dataEntityType.getProperty("iscurrentversion") != null) {
            filter.and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        }

        //根据单据确定查询字段
        String queryField;
        // Only cost adapters get the enable and status C conditions here; other bills are filtered
        // by number and version alone.
        if ("lcs_costadaption".equals(queryDbBillName)) {
            queryField = "name,number,coststru";
            addCommonFilter(filter);
        } else if ("hrpi_employee".equals(queryDbBillName)) {
            queryField = "person.name,person.number";
        } else {
            queryField = "name,number";
        }

        SWCDataServiceHelper helper = new SWCDataServiceHelper(queryDbBillName);
        DynamicObject[] queryDbResult = helper.query(queryField, new QFilter[]{filter});
        for (DynamicObject dbResultDy : queryDbResult) {
            // When several rows share a number, the last one read wins.
            String name = dbResultDy.getString(filterQueryField);
            numberAndDyMap.put(name, dbResultDy);
        }

        return numberAndDyMap;
    }

    /**
     * 根据名称批量查找 基础资料数据 key=name,value=基础资料数据
     */
    public static Map<String, DynamicObject> queryDBBillByName(String queryDbBillName, List<String> nameList) {
        // Unlike queryDBBillByNumber, this also returns early for an empty bill name, not only a
        // null one.
        Map<String, DynamicObject> nameAndDyMap = new HashMap<>(16);
        // 单据为空不查询
        if (SWCStringUtils.isEmpty(queryDbBillName)) {
            return nameAndDyMap;
        }
        String queryField = "name,number";

        SWCDataServiceHelper helper = new SWCDataServiceHelper(queryDbBillName);
        QFilter filter = new QFilter("name", "in", nameList);
        // This adds enable and status conditions unconditionally, before the entity's properties
        // are checked below.
        addCommonFilter(filter);
        // An empty object is generated only to read the entity's property list and see whether it
        // has an enable field.
        DynamicObject dynamicObject = helper.generateEmptyDynamicObject();
        DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();
        IDataEntityProperty enable = properties.get("enable");
        if (enable != null) {
            filter.and(new QFilter("enable", "=", "1"));
        }
        //判断有没有“是否当前版本”字段
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(queryDbBillName);
        // As in the number lookup, the version condition depends on the entity metadata.
        if (dataEntityType.getProperty("iscurrentversion") != null) {
            filter.and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        }

        DynamicObject[] queryDbResult = helper.query(queryField, new QFilter[]{filter});
        for (DynamicObject dbResultDy : queryDbResult) {
            // Keys are names, so duplicate names keep the last row read.
            String name = dbResultDy.getString("name");
            nameAndDyMap.put(name, dbResultDy);
        }

        return nameAndDyMap;
    }

    //获取成本规则 key = 成本规则类型名+成本核算方案+编码
    public static Map<String, DynamicObject> getCostCfgBySourceTypeId(String billFormId) {

        // The list covers both the config entry fields and the type entry fields, so each returned
        // object carries both entry sets.
        String selectFields = "number,source,qualityname,qualitynumber,creatorobj,sourcetype,person,costadapter,bsed,status,enable,costcfgentryentity," +
                "calcostproportion,coststrucfgvalue,costsegstore"
                + ",costcfgtypeentryentity,costcfgtypeproportion,coststrutypecfgvalue,costtypesegstore";

        Map<String, DynamicObject> keyCostCfgDyMap = new HashMap<>(16);

        // The salary-file-item form is routed separately because its keys also include the creator
        // object's number.
        if ("pcs_costsalaryitemcfg".equals(billFormId)) {
            packageCostSalaryFileItemCfg(selectFields, keyCostCfgDyMap);

        } else {
            packageCostCfgByBillFormId(billFormId, selectFields, keyCostCfgDyMap);
        }

        return keyCostCfgDyMap;
    }

    private static void packageCostSalaryFileItemCfg(String selectFields, Map<String, DynamicObject> keyCostCfgDyMap) {
        // The localized type name is used as the key prefix, the same label that
        // getCostCfgTypeNameIdMap maps to COST_TYPE_SALARYFILEITEM.
        String costSalaryFileItemCfgTypeName = getCostSalaryFileItemCfgTypeName();

        Long salaryFileItemId = CostCommonHelper.getCostCfgTypeIdByFormId("pcs_costsalaryitemcfg");
        QFilter filter = new QFilter("sourcetype.id", "=", salaryFileItemId);

        // The history helper's filter is applied here and in packageCostCfgByBillFormId, so both
        // paths query the same version slice.
        BaseDataHisHelper.addHisCurrFilter(filter);

        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_costsalaryitemcfg");
        DynamicObject[] queryResult = helper.query(selectFields,
                new QFilter[]{filter});
        for (DynamicObject costCfgDy : queryResult) {

            packageCostSalaryFileItemCfgKeyInfo(keyCostCfgDyMap, costSalaryFileItemCfgTypeName, costCfgDy);
        }
    }

    private static void packageCostCfgByBillFormId(String billFormId, String selectFields, Map<String, DynamicObject> keyCostCfgDyMap) {
        // The source type id is resolved from the form id, so each form only returns configs of
        // its own type.
        Long sourceTypeId = CostCommonHelper.getCostCfgTypeIdByFormId(billFormId);

        QFilter filter = new QFilter("sourcetype.id", "=", sourceTypeId);

        BaseDataHisHelper.addHisCurrFilter(filter);

        SWCDataServiceHelper helper = new SWCDataServiceHelper(billFormId);
        DynamicObject[] queryResult = helper.query(selectFields,
                new QFilter[]{filter});


        for (DynamicObject costCfgDy : queryResult) {
            packageCostCfgKeyInfo(keyCostCfgDyMap, costCfgDy, billFormId);
        }
    }


    /**
     * The key is type name, adapter name, source number and creator object number joined without a
     * separator, e.g. "T"+"A1"+"I01"+"F01" gives "TA1I01F01".
     */
    private static void packageCostSalaryFileItemCfgKeyInfo(Map<String, DynamicObject> keyCostCfgDyMap, String costSalaryFileItemCfgTypeName, DynamicObject costCfgDy) {
        String costAdapter = costCfgDy.getString("costadapter.name");

        String number = costCfgDy.getString("source.number");
        String salaryFileNumber = costCfgDy.getString("creatorobj.number");
        String key = costSalaryFileItemCfgTypeName + costAdapter + number + salaryFileNumber;
        keyCostCfgDyMap.put(key, costCfgDy);
    }

    private static void packageCostCfgKeyInfo(Map<String, DynamicObject> keyCostCfgDyMap, DynamicObject costCfgDy,
                                              String billFormId) {
        String costAdapter = costCfgDy.getString("costadapter.name");

        String number = costCfgDy.getString("number");

        // The entity's localized display name is used as the type part of the key.
        String costCfgType = costCfgDy.getDataEntityType().getDisplayName().getLocaleValue();
        String key;
        // Salary file configs key on the referenced source number instead of the config's own
        // number.
        if ("pcs_costsalaryfilecfg".equals(billFormId)) {
            number = costCfgDy.getString("source.number");
            key = costCfgType + costAdapter + number;

        } else if ("pcs_costsalaryitemcfg".equals(billFormId)) {
            // For this form the source number comes before the config's own number in the key.
            String salaryItemNumber = costCfgDy.getString("source.number");
            key = costCfgType + costAdapter + salaryItemNumber + number;

        } else {
            // Every other form uses type name, adapter name and own number, e.g. "T"+"A1"+"N05"
            // gives "TA1N05".
            key = costCfgType + costAdapter + number;
        }

        keyCostCfgDyMap.put(key, costCfgDy);
    }

    /**
     * 根据编码和名称查找 基础资料
     */
    public static DynamicObject queryDbByNumberAndName(String queryDbBillName, String number, String name) {
        String filterQueryField = getNumberFilterQueryField(queryDbBillName);
        // Matches exactly one number; the name condition is added only when a non-empty name is
        // passed.
        QFilter filter = new QFilter(filterQueryField, "=", number);
        if (SWCStringUtils.isNotEmpty(name)) {
            filter.and(new QFilter("name", "=", name));
        }

        String queryField;
        // Salary files also return position, employee and person references; the other bills share
        // the plain id, name and number fields.
        if ("hsas_salaryfile".equals(queryDbBillName)) {
            queryField = "id,name,number,empposinfo,employee,person";
        } else if ("hrpi_employee".equals(queryDbBillName)) {
            queryField = "id,person.name,person.number";
        } else if ("hbpm_positionhr".equals(queryDbBillName)) {
            queryField = "id,name,number";
        } else {
            queryField = "id,name,number";
        }

        //判断有没有“是否当前版本”字段
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(queryDbBillName);
        if (dataEntityType.getProperty("iscurrentversion") != null) {
            filter.and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        }

        SWCDataServiceHelper helper = new SWCDataServiceHelper(queryDbBillName);
        return helper.queryOne(queryField,
                new QFilter[]{filter});
    }

    private static String getNumberFilterQueryField(String queryDbBillName) {

        // Employees are identified by their person's number; every other bill uses its own number
        // field.
        return "hrpi_employee".equals(queryDbBillName) ? "person.number" : "number";

    }

    public static Map<String, Long> queryCostAdapterIdMap() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("lcs_costadaption");
        // With an empty filter array every adapter is read, with no enable or status condition;
        // the map is sized to the result count.
        DynamicObject[] costAdapterDys = helper.query("id,name,number", new QFilter[]{});
        Map<String, Long> costAdapterNameAndIdMap = new HashMap<>(costAdapterDys.length);
        for (DynamicObject costAdapterDy : costAdapterDys) {
            String costAdapterName = costAdapterDy.getString("name");
            Long costAdapterId = costAdapterDy.getLong("id");
            costAdapterNameAndIdMap.put(costAdapterName, costAdapterId);
        }
        return costAdapterNameAndIdMap;

    }

    public static Map<String, Long> queryCostAdapterStruIdMap() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("lcs_costadaption");
        // Unlike getCostAdapterNameStruIdMap, this reads every adapter regardless of enable or
        // status, keyed by name.
        DynamicObject[] costAdapterDys = helper.query("id,name,number,coststru", new QFilter[]{});
        Map<String, Long> costAdapterStruIdMap = new HashMap<>(costAdapterDys.length);
        for (DynamicObject costAdapterDy : costAdapterDys) {
            String costAdapterName = costAdapterDy.getString("name");
            Long costStruId = costAdapterDy.getLong("coststru.id");
            costAdapterStruIdMap.put(costAdapterName, costStruId);
        }
        return costAdapterStruIdMap;
    }

    /**
     * 查询已经存在的成本规则数据
     */
    public static DynamicObject queryExistCostCfgDy(Long sourceTypeId, String costCfgObjNumber,
                                                    long costAdapterId, SWCDataServiceHelper helper, String salaryFileItemName) {
        // An existing config is identified by adapter id, config object number and source type
        // together.
        QFilter filter = new QFilter("costadapter.id", "=", costAdapterId);
        filter.and(new QFilter("number", "=", costCfgObjNumber));
        filter.and(new QFilter("sourcetype", "=", sourceTypeId));
        // 档案项目成本设置还需按项目编码过滤
        if (SWCCostConstants.COST_TYPE_SALARYFILEITEM.equals(sourceTypeId)) {
            // For salary file item configs the salaryFileItemName argument is matched against
            // source.number, adding the item to the identity.
            filter.and(new QFilter("source.number", "=", salaryFileItemName));
        }

        BaseDataHisHelper.addHisCurrFilter(filter);

        QFilter[] filters = new QFilter[]{filter};
        // Only the id is queried first; the full object is then loaded by id so the caller gets
        // all of its fields.
        DynamicObject dynamicObjectTmp = helper.queryOne("id", filters);
        if (dynamicObjectTmp != null) {
            Object id = dynamicObjectTmp.get("id");
            return helper.queryOne(id);
        }
        return null;
    }

    public static long getCostStruByAdapterName(String costAdapterName) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("lcs_costadaption");
        QFilter filter = new QFilter("name", "=", costAdapterName);
        addCommonFilter(filter);
        DynamicObject queryDbResult = helper.queryOne("name,number,coststru", new QFilter[]{filter});
        // The result is used without a null check, so the name must match an enabled, status C
        // adapter.
        return queryDbResult.getLong("coststru.id");
    }

    /**
     * Adds the conditions to the passed filter in place; it returns nothing.
     */
    private static void addCommonFilter(QFilter filter) {
        filter.and(new QFilter("enable", "=", "1"));
        filter.and(new QFilter("status", "=", "C"));
    }

    /**
     * 获取成本结构的维度分录
     */
    public static DynamicObjectCollection getCostStruDimension(Long costStruId) {
        SWCDataServiceHelper costStruHelper = new SWCDataServiceHelper("lcs_coststru");
        QFilter costStruIdsFilter = new QFilter("id", "=", costStruId);
        // Queried by one id; the structure must exist, since the result is used directly.
        DynamicObject costStruQueryDbResult = costStruHelper.queryOne(
                "dimensionentry,costdimension,storageset,subentryentity,costbizobj", new QFilter[]{costStruIdsFilter});
        return costStruQueryDbResult.getDynamicObjectCollection("dimensionentry");

    }

    /**
     * 查询成本收集对象是否可以拆分单据
     */
    public static boolean queryIsAllowedSplitById(Long id) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("lcs_costbizobj");
        QFilter idFilter = new QFilter("id", "=", id);
        DynamicObject queryResult = serviceHelper.queryOne("isallowedsplit", new QFilter[]{idFilter});
        // The id must match an existing object, since the result is used directly.
        return queryResult.getBoolean("isallowedsplit");
    }

    /**
     * 获取配置对象需要查找的单据
     *
     * @param costBizId              成本收集对象ID
     */
    public static Set<String> getNeedQueryDbSegment(DynamicObjectCollection costStruEntryDimension, Long costBizId) {
        // Collects the storage set number of each dimension entry whose sub-entries reference
        // costBizId; the set removes repeats. For example, entry E1 with storage S1 and
        // sub-entries for objects 5 and 6, and entry E2 with S2 and object 6, give {S1, S2} for
        // costBizId 6.
        Set<String> storageSetNumberList = new HashSet<>(16);
        for (DynamicObject costStruEntryDy : costStruEntryDimension) {
            String storageSetNumber = costStruEntryDy.getString("storageset.number");

            DynamicObjectCollection subEntryEntity = costStruEntryDy.getDynamicObjectCollection("subentryentity");
            for (DynamicObject costStruSubEntryDy : subEntryEntity) {
                long costBizObjId = costStruSubEntryDy.getLong("costbizobj.id");
                // The long from the sub-entry is boxed before the comparison, so equals compares
                // values; costBizId must not be null.
                if (costBizId.equals(costBizObjId)) {
                    storageSetNumberList.add(storageSetNumber);

                }

            }

        }

        return storageSetNumberList;
    }

    /**
     * 将系数进行转换，如果为空赋值为0
     */
    public static int parseProportion(ImportRowInfo importRowInfo) {
        JSONObject data = importRowInfo.getData();
        // A missing proportion comes back as null, which String.valueOf turns into "null".
        Object proportionObj = data.get("proportion");
        int proportion = 0;
        try {
            // Any non-integer text, such as "null", "abc" or "1.5", makes parseInt throw; the
            // error is logged and 0 is returned.
            proportion = Integer.parseInt(String.valueOf(proportionObj));
        } catch (Exception e) {
            LOGGER.error("CostCfgImportHelper parseProportion error" + e);
        }
        return proportion;
    }

    public static String getCostSalaryFileItemCfgTypeName() {
        // Uses the same resource key as the salary-file-item entry in getCostCfgTypeNameIdMap, so
        // the label always matches that map's key.
        return ResManager.loadKDString("档案项目成本设置", "CostCfgImportHelper_1", "swc-pcs-business", new Object[0]);
    }

    public static Map<String, Long> getCostCfgTypeNameIdMap() {
        // A new map of six localized type names is built on every call; the keys depend on the
        // current locale.
        Map<String, Long> costCfgTypeNameMap = new HashMap<>(16);
        costCfgTypeNameMap.put(ResManager.loadKDString(
                "组织薪酬成本设置", "CostCfgImportHelper_2", "swc-pcs-business", new Object[0]),
                SWCCostConstants.COST_TYPE_DEPT);

        costCfgTypeNameMap.put(
                ResManager.loadKDString(
                        "薪酬项目成本设置", "CostCfgImportHelper_3", "swc-pcs-business",
                        new Object[0]),
                SWCCostConstants.COST_TYPE_ITEM);
        costCfgTypeNameMap.put(
                ResManager.loadKDString(
                        "岗位薪酬成本设置", "CostCfgImportHelper_4", "swc-pcs-business",
                        new Object[0]),
                SWCCostConstants.COST_TYPE_POST);

        costCfgTypeNameMap.put(
                ResManager.loadKDString(
                        "人员薪酬成本设置", "CostCfgImportHelper_5", "swc-pcs-business",
                        new Object[0]),
                SWCCostConstants.COST_TYPE_EMP);

        costCfgTypeNameMap.put(
                ResManager.loadKDString(
                        "薪资档案成本设置", "CostCfgImportHelper_6", "swc-pcs-business",
                        new Object[0]),
                SWCCostConstants.COST_TYPE_SALARYFILE);

        costCfgTypeNameMap.put(
                ResManager.loadKDString(
                        "档案项目成本设置", "CostCfgImportHelper_1", "swc-pcs-business",
                        new Object[0]),
                SWCCostConstants.COST_TYPE_SALARYFILEITEM);

        return costCfgTypeNameMap;
    }

    public static Long getCostBizIdByTypeName(String costTypeName) {
        // Rebuilds the whole map for each lookup; an unknown or differently localized name returns
        // null.
        return getCostCfgTypeNameIdMap().get(costTypeName);
    }

}
