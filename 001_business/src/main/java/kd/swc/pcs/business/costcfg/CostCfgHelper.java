/*
 * Static helpers for cost configuration forms. They read cost structures, cost dimensions, cost
 * adaptions and salary files through SWCDataServiceHelper and turn the rows into maps and sorted
 * lists keyed by id. openCostCfgByType fills the custom parameters sourceid, costadapterid,
 * coststruid and orgid, and setCostCfgInfo later reads them back into the opened form's model.
 * Other helpers add F7 selection filters and build the dotted display text of a segment store row.
 * Apart from the app cache read in isOpenFinance and the parent page cache read in setCostCfgInfo,
 * every helper queries afresh and keeps no state of its own.
 */
package kd.swc.pcs.business.costcfg;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.constants.SWCCostConstants;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costcommon.CostCommonHelper;

/**
 * The raw Map casts in openCostCfgByType and the appCache.get(..., Map.class) call in
 * isOpenFinance are what need these suppressions.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class CostCfgHelper {
    // isOpenFinance uses this as both the app cache region and the key inside it.
    private static final String HSBS_FINANCE_PARAM = "hsbs_finance_param";
    // Parameter name passed to SWCSalaryParameterServiceHelper when the cache holds no finance
    // map.
    private static final String FINANCE_SWC = "finance_swc";
    /**
     * 获取维度id和排序序号map
     *
     * @param costStruId 成本结构id
     */
    private static Map<Long, Integer> getDimensionIdRefSeqMap(Long costStruId, Long costBizObjId, String costType) {
        // Only the dimension id, the entry seq and the sub-entry cost business object are loaded,
        // because those are all the loop below reads.
        String properties = "dimensionentry.costdimension,dimensionentry.seq,subentryentity.costbizobj";
        DynamicObject costStru = getCostStruObj(properties, costStruId);
        Map<Long, Integer> dimensionIdRefSeqMap = new HashMap<>(16);
        // A structure that is not found gives an empty map, and getSortedDimensionList turns that
        // into an empty list.
        if (costStru == null){
            return dimensionIdRefSeqMap;
        }
        DynamicObjectCollection entryEntity = costStru.getDynamicObjectCollection("dimensionentry");
        for (DynamicObject dimensionObj : entryEntity) {
            DynamicObjectCollection subEntryEntity = dimensionObj.getDynamicObjectCollection("subentryentity");
            Long dimensionalityId = dimensionObj.getLong("costdimension.id");
            int seq = dimensionObj.getInt("seq");
            // For "COST" a dimension is kept only if one of its sub-entries references
            // costBizObjId. With A(seq 1, subs [5]), B(seq 2, subs [7]) and costBizObjId 5 the map
            // is {A:1}. Any other costType keeps every dimension.
            if ("COST".equals(costType)) {
                for (DynamicObject subEntity : subEntryEntity) {
                    long subCostBizObjId = subEntity.getLong("costbizobj.id");
                    if (costBizObjId.longValue() == subCostBizObjId) {
                        dimensionIdRefSeqMap.put(dimensionalityId, seq);
                        // One matching sub-entry is enough to include the dimension, so the scan
                        // stops here.
                        break;
                    }
                }
            } else {
                dimensionIdRefSeqMap.put(dimensionalityId, seq);
            }
        }
        return dimensionIdRefSeqMap;
    }

    // Loads a single lcs_coststru row by id with only the requested properties. Callers treat a
    // null result as not found.
    private static DynamicObject getCostStruObj(String properties, Long costStruId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("lcs_coststru");
        QFilter idFilter = new QFilter("id", "=",costStruId);
        return serviceHelper.queryOne(properties, new QFilter[]{idFilter});
    }


    // For each dimension entry, picks the first default-rule sub-entry whose defcostbizobj equals
    // costBizObjId and whose defaultrule text is non-empty, and maps the dimension id to that text
    // parsed as a JSON array. Dimensions with no match are left out, and a null costBizObjId gives
    // an empty map. Example: dimension 10 with subs (3,"") and (3,"[..]") and costBizObjId 3 skips
    // the first sub-entry for its empty rule and parses the second.
    public static Map<Long, JSONArray> getDimensionEntIdIdRefDefRuleMap(Long costStruId, Long costBizObjId) {
        final String properties = "dimensionentry.costdimension,defsubentryentity.defcostbizobj,defsubentryentity.defaultrule";
        DynamicObject costStru = getCostStruObj(properties, costStruId);
        if (costStru == null){
            return new HashMap<>(16);
        }
        DynamicObjectCollection costStruEnt = costStru.getDynamicObjectCollection("dimensionentry");
        Map<Long, JSONArray> costDimensionEntIdIdRefDefRuleMap = new HashMap<>(16);
        costStruEnt.forEach(costStruEntObj -> {
            Long costDimensionId = costStruEntObj.getLong("costdimension.id");
            DynamicObjectCollection subEntryEntity = costStruEntObj.getDynamicObjectCollection("defsubentryentity");

            for (DynamicObject subEntryEntityObj : subEntryEntity) {
                long subCostBizObjId = subEntryEntityObj.getLong("defcostbizobj.id");
                String defaultRule = subEntryEntityObj.getString("defaultrule");
                if (costBizObjId != null && costBizObjId.longValue() == subCostBizObjId && SWCStringUtils.isNotEmpty(defaultRule)) {
                    // fastjson throws if the stored text is not a JSON array, so a bad rule aborts
                    // the whole map.
                    JSONArray defaultRuleArr = JSONObject.parseArray(defaultRule);
                    costDimensionEntIdIdRefDefRuleMap.put(costDimensionId, defaultRuleArr);
                    break;
                }
            }
        });
        return costDimensionEntIdIdRefDefRuleMap;
    }

    /**
     * 根据ids获取维度信息 lcs_costdimension
     *
     * @param dimensionIds 维度Ids
     */
    private static List<DynamicObject> getDimensionListByIds(Object dimensionIds) {
        // dimensionIds can be any collection an "in" filter accepts; here it is the seq map's key
        // set. Rows come back in query order, which is why the caller sorts them.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("lcs_costdimension");
        QFilter idFilter = new QFilter("id", "in", dimensionIds);
        DynamicObject[] dimensionObjArr = serviceHelper.query("name,valuetype,valuesource,dentityid,displayproperty", new QFilter[]{idFilter});
        List<DynamicObject> dimensionList= new ArrayList<>(dimensionObjArr.length);
        Collections.addAll(dimensionList,dimensionObjArr);

        return dimensionList;
    }

    /**
     * 获取成本结构维度按照seq排序集合
     *
     * @param costStruId 成本结构id
     */
    public static List<DynamicObject> getSortedDimensionList(Long costStruId, Long costBizObjId, String costType) {
        // The seq map decides both which dimensions are fetched and the order they are returned
        // in.
        Map<Long, Integer> dimensionIdRefSeqMap = getDimensionIdRefSeqMap(costStruId, costBizObjId, costType);
        if (dimensionIdRefSeqMap == null || dimensionIdRefSeqMap.isEmpty()) {
            return new ArrayList<>();
        }
        List<DynamicObject> dimensionList = getDimensionListByIds(dimensionIdRefSeqMap.keySet());

        //排序
        dimensionList.sort(new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                // The long id is boxed to Long so it matches the map's keys.
                return dimensionIdRefSeqMap.get(o1.getLong("id")).compareTo(dimensionIdRefSeqMap.get(o2.getLong("id")));
            }
        });
        return dimensionList;
    }

    /**
     * 生成动态字段
     *
     * @param key
     */
    public static FieldAp createFieldAp(String name, String key) {
        // id and key are both set to key so the control can be found by that key.
        // setFireUpdEvt(true) makes value changes raise update events on the form.
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(key);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setKey(key);
        fieldAp.setBackColor("");
        fieldAp.setLock("");
        fieldAp.setHidden(false);
        fieldAp.setHyperlink(false);
        fieldAp.setFireUpdEvt(true);
        fieldAp.setWidth(new LocaleString("100"));
        fieldAp.setTextAlign("left");
        fieldAp.setQuickAddNew(false);
        fieldAp.setFieldForeColor("#000000");
        return fieldAp;
    }


    // Copies the four custom parameters that openCostCfgByType puts on the show parameter into the
    // model, and also writes the given source type.
    public static void setCostCfgInfo(IFormView view, long sourceTypeId) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        //来源ID
        Object sourceId = formShowParameter.getCustomParam("sourceid");
        //适配模型ID
        Object costAdapterId = formShowParameter.getCustomParam("costadapterid");
        //成本结构ID
        Object costStruId = formShowParameter.getCustomParam("coststruid");
        //组织ID
        Object orgId = formShowParameter.getCustomParam("orgid");
        view.getModel().setValue("costadapter", costAdapterId);
        view.getModel().setValue("coststru", costStruId);
        view.getModel().setValue("sourcetype", sourceTypeId);
        view.getModel().setValue("source", sourceId);
        view.getModel().setValue("createorg", orgId);
        // The default effective date is read from the parent view's page cache, so it is whatever
        // the opening form stored under defaultbsed. Without one, today's date with the time
        // cleared is used.
        SWCPageCache pageCache=new SWCPageCache(view.getParentView());
        Date date=pageCache.get("defaultbsed",Date.class);
        if(date==null){
            view.getModel().setValue("bsed", SWCDateTimeUtils.getTodayDateWithoutTime());
        }else{
            view.getModel().setValue("bsed", date);
        }
    }


    // Acts only for the employee source type. It looks up an hrpi_empposorgrel row of that
    // employee and writes its id to the given row, or to the model header field when dynamicObject
    // is null. No matching row means nothing is written. sourceTypeId is unboxed, so it must not
    // be null once sourceId is set.
    public static void setEmpPosOrgRelId(Long sourceTypeId, Long sourceId, DynamicObject dynamicObject, IDataModel model) {
        if (sourceId == null) {
            return;
        }
        if (SWCCostConstants.COST_TYPE_EMP.longValue() == sourceTypeId.longValue()) {
            SWCDataServiceHelper empHelper = new SWCDataServiceHelper("hrpi_empposorgrel");
            QFilter empFilter = new QFilter("employee.id", "=", sourceId);
            DynamicObject empPosRelDy = empHelper.queryOne("id", new QFilter[]{empFilter});
            if (empPosRelDy != null) {
                long empPosOrgRelId = empPosRelDy.getLong("id");
                if (dynamicObject == null) {
                    model.setValue("empposorgrel", empPosOrgRelId);
                } else {
                    dynamicObject.set("empposorgrel", empPosOrgRelId);
                }
            }
        }
    }

    /**
     * 显示新增成本项弹窗
     *
     * @param view
     * @param className 回调类名
     */
    public static void clickCostCfgAdd(IFormView view, String className) {
        // Opens the add form via openCostCfgAddForm; see that method.
        openCostCfgAddForm(view, className);
    }

    private static void openCostCfgAddForm(IFormView view, String className) {
        // view must be a ListView, or the cast throws ClassCastException.
        String billFormId = ((ListView) view).getBillFormId();

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("pcs_costcfgadd");
        // The close callback is registered with className and with billFormId as its action id, so
        // the closed-form handler can tell which bill opened the dialog.
        showParameter.setCloseCallBack(new CloseCallBack(className, billFormId));
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(billFormId);
        // A caption is set only when the bill's metadata is found; it is the bill's display name
        // put into the localized "新增%s" template.
        if (mainEntityType != null) {
            String displayName = mainEntityType.getDisplayName().getLocaleValue();
            showParameter.setCaption(String.format(ResManager.loadKDString("新增%s", "CostCfgHelper_3", "swc-pcs-business", new Object[0]), displayName));
        }
        view.showForm(showParameter);

    }


    /**
     * 获取成本项配置的来源id
     *
     * @param billFormId     单据标识
     * @param costAdapterId
     */
    public static List<Long> getCostCfgTypeIds(String billFormId, Long costAdapterId) {
        // Looks up the source type id for billFormId in CostCommonHelper's map, then selects rows
        // of that bill with that source type and the given cost adapter.
        SWCDataServiceHelper costCfgHelper = new SWCDataServiceHelper(billFormId);

        Map<String, Long> costCfgTypeMap = CostCommonHelper.getCostCfgTypeMap();
        Long costCfgTypeId = costCfgTypeMap.get(billFormId);

        QFilter qFilter = new QFilter("sourcetype", "=", costCfgTypeId);
        qFilter.and(new QFilter("costadapter", "=", costAdapterId));

        String queryField = getQueryField(billFormId);
        //查询出所有的配置记录
        DynamicObject[] dynamicObjects = costCfgHelper.query(queryField, new QFilter[]{qFilter});

        // Checking contains before each add drops duplicate source ids and keeps them in the order
        // first seen.
        List<Long> sourceIds = new ArrayList<>(10);
        for (DynamicObject dynamicObject : dynamicObjects) {
            // For pcs_costitemcfg only rows with an empty qualityname count. Example: rows (5,""),
            // (5,""), (6,"x") give [5]. Rows of pcs_costsalaryitemcfg add no ids, and any other
            // bill adds every row's source id.
            if ("pcs_costitemcfg".equals(billFormId)) {
                String qualityName = dynamicObject.getString("qualityname");
                if (SWCStringUtils.isEmpty(qualityName)) {
                    long sourceId = dynamicObject.getLong("source.id");
                    if (!sourceIds.contains(sourceId)) {
                        sourceIds.add(sourceId);
                    }
                }
            } else if (!"pcs_costsalaryitemcfg".equals(billFormId)) {
                long sourceId = dynamicObject.getLong("source.id");
                if (!sourceIds.contains(sourceId)) {
                    sourceIds.add(sourceId);
                }
            }
        }
        return sourceIds;
    }

    // The selected fields match what getCostCfgTypeIds reads for each bill: qualityname for cost
    // item config and creatorobj.id for salary item config.
    private static String getQueryField(String billFormId) {
        String filed;
        if ("pcs_costitemcfg".equals(billFormId)) {
            filed = "id,source.id,qualityname";
        } else if ("pcs_costsalaryitemcfg".equals(billFormId)) {
            filed = "id,source.id,creatorobj.id";
        } else {
            filed = "id,source.id";
        }
        return filed;
    }


    // Returns the adaption's createorg id, or 0 when no adaption has that id.
    public static long getAdaptionOrgId(Long adaptionId) {
        SWCDataServiceHelper adaptionHelper = new SWCDataServiceHelper("lcs_costadaption");
        QFilter qFilter = new QFilter("id", "=", adaptionId);
        DynamicObject adaptionDy = adaptionHelper.queryOne("id,createorg", new QFilter[]{qFilter});
        return adaptionDy == null ? 0L : adaptionDy.getLong("createorg.id");
    }

    // Only return data that is a Map is used; anything else is ignored. key names the map entry
    // that holds the source id. Note that the map's "costadaption" entry is passed on as the
    // "costadapterid" parameter that setCostCfgInfo reads. The form opens in a new main tab in
    // add-new status.
    public static void openCostCfgByType(Object returnData, String costCfgType, String costCfgName, IFormView view, String key) {
        if (returnData == null) {
            return;
        }
        if (returnData instanceof Map) {
            Map<String, Object> returnDataMap = (Map) returnData;
            //源单id
            Object primaryKeyValue = returnDataMap.get(key);
            //适配模型ID
            Object costAdapterId = returnDataMap.get("costadaption");
            //成本结构ID
            Object costStruId = returnDataMap.get("coststruid");
            //组织ID
            Object orgId = returnDataMap.get("orgid");
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setCustomParam("sourceid", primaryKeyValue);
            showParameter.setCustomParam("costadapterid", costAdapterId);
            showParameter.setCustomParam("coststruid", costStruId);
            showParameter.setCustomParam("orgid", orgId);

            // The salary file id is passed only to the salary item config form.
            if ("pcs_costsalaryitemcfg".equals(costCfgType)) {
                Object salaryFileId = returnDataMap.get("salaryfile");
                showParameter.setCustomParam("salaryfile", salaryFileId);
            }
            showParameter.setFormId(costCfgType);
            showParameter.setCaption(costCfgName);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.ADDNEW);
            view.showForm(showParameter);
        }
    }

    // Loads the person, the employee position info id and the employee of one salary file.
    public static DynamicObject querySalaryFileObjById(Long salaryFileId) {
        SWCDataServiceHelper salaryFileHelper = new SWCDataServiceHelper("hsas_salaryfile");
        QFilter qFilter = new QFilter("id", "=", salaryFileId);
        return salaryFileHelper.queryOne("person,empposinfo.id,employee", new QFilter[]{qFilter});
    }

    // dimensionId must be numeric text; Long.valueOf throws NumberFormatException otherwise.
    public static DynamicObject queryDimensionById(String dimensionId) {
        SWCDataServiceHelper dimensionHelper = new SWCDataServiceHelper("lcs_costdimension");
        QFilter qFilter = new QFilter("id", "=", Long.valueOf(dimensionId));
        return dimensionHelper.queryOne("displayproperty,valuesource,valuetype,assistant", new QFilter[]{qFilter});
    }



    // The caller's JSON goes to the pcs_showdimension modal under the custom parameter
    // "paramData".
    public static FormShowParameter getDimensionFormShowParameter(JSONObject paramJSONObject) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pcs_showdimension");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(true);
        parameter.setCustomParam("paramData", paramJSONObject);
        return parameter;
    }

    // Checks the app cache first and falls back to the salary parameter service; the cache is not
    // filled here. The result is true only when enablefinance is Boolean.TRUE, so a string "true"
    // gives false.
    public static boolean isOpenFinance() {
        ISWCAppCache appCache = SWCAppCache.get(HSBS_FINANCE_PARAM);
        Map<String, Object> paramMap = appCache.get(HSBS_FINANCE_PARAM, Map.class);
        if (paramMap == null) {
            paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(FINANCE_SWC);
        }
        return paramMap!=null&&Boolean.TRUE.equals(paramMap.get("enablefinance"));
    }

    // Maps each adaption id to its cost structure id. Ids with no matching adaption are absent
    // from the map.
    public static Map<Long, Long> getCostAdaptionAndStruIdMap(List<Long> costAdapterIdList) {
        final SWCDataServiceHelper helper = new SWCDataServiceHelper("lcs_costadaption");
        final QFilter filter = new QFilter("id", "in", costAdapterIdList);
        final DynamicObject[] queryDbResults = helper.query("id,name,number,coststru", new QFilter[]{filter});
         final Map<Long,Long> costAdaptionAndStruIdMap=new HashMap<>(16);
        for (DynamicObject costAdaptionDy:queryDbResults) {
            final long costAdaptionId = costAdaptionDy.getLong("id");
            final long costStruId = costAdaptionDy.getLong("coststru.id");
            costAdaptionAndStruIdMap.put(costAdaptionId, costStruId);
        }
        return  costAdaptionAndStruIdMap;
    }

    // Builds cost structure id -> (dimension id -> storage set number). The storage set number is
    // the suffix of the segment field that setCostCfgValue reads.
    public static Map<Long, Map<Long,Integer>> getCostStruDimensionIdStorageNumberMap(List<Long> costStruIdList) {
        final SWCDataServiceHelper costStruHelper = new SWCDataServiceHelper("lcs_coststru");
        final QFilter costStruIdsFilter = new QFilter("id", "in", costStruIdList);
        final DynamicObject[] costStruQueryDbResults = costStruHelper.query("dimensionentry,costdimension,storageset", new QFilter[]{costStruIdsFilter});
        final Map<Long,Map<Long,Integer>> costStruDimensionIdMaps=new HashMap<>(16);
        for(final DynamicObject costStruQueryDbResult:costStruQueryDbResults){
            final Map<Long,Integer> costStruDimensionIdMap=new HashMap<>(16);
            final DynamicObjectCollection dimensionEntryCol = costStruQueryDbResult.getDynamicObjectCollection("dimensionentry");
            final long costStruId = costStruQueryDbResult.getLong("id");
            for(final DynamicObject dimensionEntry:dimensionEntryCol){
                final long dimensionId = dimensionEntry.getLong("costdimension.id");
                final int storageSetNumber = dimensionEntry.getInt("storageset.number");
                costStruDimensionIdMap.put(dimensionId, storageSetNumber);
            }
            costStruDimensionIdMaps.put(costStruId, costStruDimensionIdMap);
        }
        return costStruDimensionIdMaps;
    }
    // Value type "1" uses the entity id of the dimension's value source; any other type uses a
    // fixed entity id.
    public static String getDentityId(DynamicObject dimensionObj){
        final String valueType = dimensionObj.getString("valuetype");
        return "1".equals(valueType)?dimensionObj.getString("valuesource.dentityid"):"b649c83f00000aac";
    }
    // Value type "1" uses the value source's form number; any other type uses
    // bos_assistantdata_detail.
    public static String getFormNumber(DynamicObject dimensionObj){
        final String valueType = dimensionObj.getString("valuetype");
        return "1".equals(valueType)?dimensionObj.getString("valuesource.number"):"bos_assistantdata_detail";
    }

    // key is "basedata" followed by a dimension id, so "basedata123" gives dimension 123. Only
    // value type "2" returns a filter, group.id equal to the dimension's assistant id. Every other
    // case returns null, meaning no filter.
    public static QFilter setAssistantQFilter(String key) {
        final String dimensionId = key.replace("basedata", "");
        final DynamicObject dimensionObj = CostCfgHelper.queryDimensionById(dimensionId);
        if(dimensionObj!=null){
            final String valueType = dimensionObj.getString("valuetype");
            if("2".equals(valueType)){
                final Long assistantId = dimensionObj.getLong("assistant.id");
                return new QFilter("group.id","=", assistantId);
            }
        }
        return null;
    }


    // A null permission list adds "1 != 1", which matches no rows, so the F7 list shows nothing.
    // An empty list adds no filter at all.
    public static void addCalPayRollTaskFilter(BeforeF7SelectEvent args) {
        List<QFilter> filterList = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter("/UHMBBGZQ65X",
                "hsas_calpayrolltask", "47150e89000000ac");
        if (filterList == null) {
            args.addCustomQFilter(new QFilter("1", "!=", 1));
        } else {
            for (QFilter filter : filterList) {
                args.addCustomQFilter(filter);
            }
        }
    }

    // An org id of 0 means no organization is chosen yet; the user gets a tip and the F7 is
    // cancelled. Otherwise only cost adaptions the org may use as base data are offered.
    public static void addOrgFilter(BeforeF7SelectEvent event, IFormView view) {
        long hrOrgId = view.getModel().getDataEntity().getLong("org.id");
        if (hrOrgId == 0){
            String errorMsg = ResManager.loadKDString("请先选择人力成本管理组织。", "CostCfgHelper_5", "swc-pcs-business", new Object[0]);
            view.showTipNotification(errorMsg);
            event.setCancel(true);
            return;
        }
        QFilter  baseDataFilter=BaseDataServiceHelper.getBaseDataFilter("lcs_costadaption", hrOrgId);
        event.addCustomQFilter(baseDataFilter);
    }

    // Uses the same rule as getDimensionIdRefSeqMap, but on entries already loaded, and keeps
    // their input order.
    public static DynamicObjectCollection getNeedShowDimensionColl(Long costTypeId, String costType, DynamicObjectCollection dimensionEntryColl) {
        DynamicObjectCollection needShowDimensionEntryColl = new DynamicObjectCollection();
        for (DynamicObject dimensionObj : dimensionEntryColl) {
            DynamicObjectCollection subEntryEntity = dimensionObj.getDynamicObjectCollection("subentryentity");
            if ("COST".equals(costType)) {
                for (DynamicObject subEntity : subEntryEntity) {
                    long subCostBizObjId = subEntity.getLong("costbizobj.id");
                    if (subCostBizObjId == costTypeId.longValue()) {
                        needShowDimensionEntryColl.add(dimensionObj);
                        break;
                    }
                }
            } else {
                needShowDimensionEntryColl.add(dimensionObj);
            }
        }
        return needShowDimensionEntryColl;
    }

    // The entry key decides which segment store reference is read. One id is returned per row,
    // including 0 for rows with no reference.
    public static List<Long> getSegmentStoreIds(String entityKey, IFormView view) {
        String segmentIdKey="costcfgentryentity".equals(entityKey)?"costsegstore.id":"costtypesegstore.id";
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity(entityKey);
        List<Long> segmentStoreIds=new ArrayList<>(10);
        for (DynamicObject costCfgEntry:entryEntity){
            long segmentStoreId = costCfgEntry.getLong(segmentIdKey);
            segmentStoreIds.add(segmentStoreId);
        }
        return segmentStoreIds;
    }

    // Builds one dot-separated part per shown dimension and writes the text to costCfgKey on
    // costCfgEntry. Value type "3" uses the stored text as is. Type "2" looks up assistant data,
    // and other types look up the map entry keyed by the value source id. A missing part becomes a
    // single space.
    public static void setCostCfgValue(DynamicObjectCollection needShowDimensionEntryColl, Map<String, HashMap<String, DynamicObject>> baseDataValueMap, DynamicObject costCfgEntry, DynamicObject costSegStoreDy, String costCfgKey) {
        StringBuilder builder=new StringBuilder();
        for(DynamicObject dimensionEntryDy:needShowDimensionEntryColl){
            String storageSetNumber = dimensionEntryDy.getString("storageset.number");
            String valueType = dimensionEntryDy.getString("costdimension.valuetype");
            String baseDataNumber=dimensionEntryDy.getString("costdimension.valuesource.id");
            String displayProperty=dimensionEntryDy.getString("costdimension.displayproperty");
            // The field is chosen by storage set number, so number 2 reads "segment2".
            String baseDataStr = costSegStoreDy.getString("segment"+storageSetNumber);
            if("3".equals(valueType)){
                if(SWCStringUtils.isEmpty(baseDataStr)){
                    builder.append(' ').append('.');
                }else {
                    builder.append(baseDataStr).append('.');
                }
            }else{
                if("2".equals(valueType)){
                    baseDataNumber = "bos_assistantdata_detail";
                }
                HashMap<String, DynamicObject> baseDataResult = baseDataValueMap.get(baseDataNumber);
                if(SWCStringUtils.isEmpty(baseDataStr)|| CollectionUtils.isEmpty(baseDataResult)){
                    builder.append(' ').append('.');
                }else{
                    // Only the part before "||" is used as the lookup key: "1001||x" gives "1001".
                    if(baseDataStr.contains("||")){
                        baseDataStr = baseDataStr.substring(0,baseDataStr.indexOf("||"));
                    }
                    DynamicObject dynamicObject = baseDataResult.get(baseDataStr);
                    if(dynamicObject==null){
                        builder.append(' ').append('.');
                    }else {
                        String value;
                        // Display property "1" shows the record's number; any other value shows
                        // its name.
                        if ("1".equals(displayProperty)) {
                            value = dynamicObject.getString("number");
                        } else {
                            value = dynamicObject.getString("name");
                        }
                        if(SWCStringUtils.isEmpty(value)){
                            builder.append(' ').append('.');
                        }else{
                            builder.append(value).append('.');
                        }
                    }
                }
            }
        }
        // Drops the last dot. Example: parts "A" and a missing one build "A. .", which becomes "A.
        // ". With no dimensions the value is "".
        costCfgEntry.set(costCfgKey, builder.length() > 0? builder.substring(0, builder.lastIndexOf(".")) : "");
    }
}
