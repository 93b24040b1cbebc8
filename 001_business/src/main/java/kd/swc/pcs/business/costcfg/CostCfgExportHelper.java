/*
 * Builds the ordered export column layouts (field key to localized title) for the cost setting
 * bill types, and runs the queries an export needs: it counts matching rows, loads cost segments
 * by id and finds the cost structure behind a cost dimension scheme. Column order comes from
 * insertion order into LinkedHashMaps. First come the fixed leading columns, then the columns for
 * the bill type, then effective time. For entry rows, the header columns are followed by cost
 * type, proportion and the segment columns. Titles are looked up through ResManager with a
 * per-column key.
 */
package kd.swc.pcs.business.costcfg;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.pcs.business.costcommon.CostCommonHelper;

/**
 * <p>成本设置导出处理辅助类
 */
public class CostCfgExportHelper {

    /**
     * Resource project passed to every ResManager.loadKDString call here; each title is looked up
     * by this project plus its own CostCfgExportHelper_n key, with the Chinese text as the
     * default.
     */
    public static final String SWC_PCS_BUSINESS = "swc-pcs-business";

    /**
     * 获取导出列信息
     *
     * @param billFormId 单据类型id
     * @return key=字段名；value=列标题
     */
    public static Map<String, String> getExportColumnMap(String billFormId) {
        // Insertion order is the export column order. For example, pcs_costdeptcfg gives 7
        // columns: rowSeq, costCfgType, org, costAdapter, costCfgObjNumber, deptName, bsed.
        LinkedHashMap<String, String> map = new LinkedHashMap<>(16);
        map.put("rowSeq", ResManager.loadKDString("序号", "CostCfgExportHelper_1", SWC_PCS_BUSINESS, new Object[0]));
        map.put("costCfgType", ResManager.loadKDString("成本设置类型", "CostCfgExportHelper_2", SWC_PCS_BUSINESS, new Object[0]));

        // 人力成本管理组织
        map.put("org", ResManager.loadKDString("人力成本管理组织", "CostCfgExportHelper_14", SWC_PCS_BUSINESS, new Object[0]));
        // 成本维度方案
        map.put("costAdapter", ResManager.loadKDString("人力成本维度方案", "CostCfgExportHelper_3", SWC_PCS_BUSINESS, new Object[0]));
        // 单据头字段
        getExportHeaderByBillName(billFormId, map);

        // 生效时间
        map.put("bsed", ResManager.loadKDString("生效时间", "CostCfgExportHelper_4", SWC_PCS_BUSINESS, new Object[0]));
        // The declared type is Map, but the returned object is the LinkedHashMap, so the column
        // order built above reaches the caller.
        return map;
    }

    /**
     * 获取导出列信息列标题 - 单据头名称
     *
     * @param billFormId 单据类型id
     * @param map        <导出列名，列标题名称>
     */
    public static void getExportHeaderByBillName(String billFormId, LinkedHashMap<String, String> map) {
        // A switch on a String throws NullPointerException when billFormId is null. Each known
        // bill type adds its object code and name columns between costAdapter and bsed.
        switch (billFormId) {
            // 组织
            case "pcs_costdeptcfg":
                //组织编码
                map.put("costCfgObjNumber", ResManager.loadKDString("组织编码", "CostCfgExportHelper_16", SWC_PCS_BUSINESS, new Object[0]));
                //组织名称
                map.put("deptName", ResManager.loadKDString("组织名称", "CostCfgExportHelper_7", SWC_PCS_BUSINESS, new Object[0]));
                // Each case ends in break; without it the next bill type's columns would also be
                // added, or would overwrite costCfgObjNumber with the wrong title.
                break;

            // 薪酬项目
            case "pcs_costitemcfg":
                //薪酬项目编码
                map.put("costCfgObjNumber", ResManager.loadKDString("薪酬项目编码", "CostCfgExportHelper_15", SWC_PCS_BUSINESS, new Object[0]));
                //薪酬项目名称
                map.put("itemName", ResManager.loadKDString("薪酬项目名称", "CostCfgExportHelper_8", SWC_PCS_BUSINESS, new Object[0]));
                break;

            // 员工
            case "pcs_costempcfg":
                //工号
                map.put("costCfgObjNumber", ResManager.loadKDString("工号", "CostCfgExportHelper_23", SWC_PCS_BUSINESS, new Object[0]));
                //姓名
                map.put("empName", ResManager.loadKDString("姓名", "CostCfgExportHelper_10", SWC_PCS_BUSINESS, new Object[0]));
                break;

            // 岗位
            case "pcs_costpostcfg":
                //岗位编码
                map.put("costCfgObjNumber", ResManager.loadKDString("岗位编码", "CostCfgExportHelper_17", SWC_PCS_BUSINESS, new Object[0]));
                //岗位名称
                map.put("postName", ResManager.loadKDString("岗位名称", "CostCfgExportHelper_11", SWC_PCS_BUSINESS, new Object[0]));
                break;

            // 薪资档案
            case "pcs_costsalaryfilecfg":
                //薪资档案编号
                map.put("costCfgObjNumber", ResManager.loadKDString("薪资档案编号", "CostCfgExportHelper_18", SWC_PCS_BUSINESS, new Object[0]));
                //姓名
                map.put("empName", ResManager.loadKDString("姓名", "CostCfgExportHelper_10", SWC_PCS_BUSINESS, new Object[0]));
                // The salary file and employee cases share the empName key and the same
                // CostCfgExportHelper_10 title.
                break;

            // 薪资档案 + 薪酬项目
            case "pcs_costsalaryitemcfg":
                //薪资档案编号
                map.put("creatorObj", ResManager.loadKDString("薪资档案编号", "CostCfgExportHelper_18", SWC_PCS_BUSINESS, new Object[0]));
                //姓名
                map.put("empName", ResManager.loadKDString("姓名", "CostCfgExportHelper_10", SWC_PCS_BUSINESS, new Object[0]));
                //薪酬项目编码
                map.put("costCfgObjNumber", ResManager.loadKDString("薪酬项目编码", "CostCfgExportHelper_15", SWC_PCS_BUSINESS, new Object[0]));
                //薪酬项目名称
                map.put("itemName", ResManager.loadKDString("薪酬项目名称", "CostCfgExportHelper_8", SWC_PCS_BUSINESS, new Object[0]));
                // This bill type adds four columns. The salary file number goes under creatorObj
                // because costCfgObjNumber holds the payroll item code here, so the header has 9
                // columns in all.
                break;

            // 核算组
            case "pcs_costgroupcfg":
                //薪资核算组编码
                map.put("costCfgObjNumber", ResManager.loadKDString("薪资核算组编码", "CostCfgExportHelper_19", SWC_PCS_BUSINESS, new Object[0]));
                //薪资核算组名称
                map.put("groupName", ResManager.loadKDString("薪资核算组名称", "CostCfgExportHelper_21", SWC_PCS_BUSINESS, new Object[0]));
                break;

            // 职位
            case "pcs_costjobcfg":
                //职位编码
                map.put("costCfgObjNumber", ResManager.loadKDString("职位编码", "CostCfgExportHelper_20", SWC_PCS_BUSINESS, new Object[0]));
                //职位名称
                map.put("jobName", ResManager.loadKDString("职位名称", "CostCfgExportHelper_22", SWC_PCS_BUSINESS, new Object[0]));
                break;

            // An unrecognised form id adds no object columns, so only the five fixed columns
            // remain.
            default:
                break;
        }
    }

    /**
     * 获取成本分段 <key=分段id，value=分段DynamicObject>
     *
     * @param costSegmentIds 需要查询的分段id
     * @return 查询出的分段
     */
    public static Map<Long, DynamicObject> getCostSegmentMap(List<Long> costSegmentIds) {
        // Reads records of the pcs_costsegstore entity by primary key, using the given ids as an
        // Object array.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_costsegstore");
        DynamicObject[] costSegmentQueryResult = helper.query(costSegmentIds.toArray());
        // The map is pre-sized to the number of records returned, which can be fewer than the ids
        // asked for.
        Map<Long, DynamicObject> costSegmentIdMap = new HashMap<>(costSegmentQueryResult.length);
        for (DynamicObject costSegmentDy : costSegmentQueryResult) {
            long costSegmentId = costSegmentDy.getLong("id");
            // Keyed by each record's own id field. An id with no record gets no entry, so callers
            // must handle a null lookup.
            costSegmentIdMap.put(costSegmentId, costSegmentDy);
        }
        return costSegmentIdMap;
    }

    /**
     * 查询导出数据的总量
     *
     * @param billFormId 单据类型id
     * @param sourceTypeId 成本设置类型id
     * @param filters    导出自定义查询条件
     * @return 导出的总数量
     */
    public static int getExportTotalSize(String billFormId,Long sourceTypeId, List<QFilter> filters) {
        // The source-type condition is always applied, so counts never mix cost setting types.
        QFilter sourceIdQFilter = new QFilter("sourcetype.id", "=", sourceTypeId);
        if (!CollectionUtils.isEmpty(filters)) {
            for (QFilter filter : filters) {
                // Each custom filter is ANDed onto the source-type filter; a null or empty list
                // leaves only the source-type condition.
                sourceIdQFilter.and(filter);
            }
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(billFormId);
        // Counts rows of the entity named by billFormId under the combined filter.
        return serviceHelper.count(new QFilter[]{sourceIdQFilter});
    }

    //region 成本项表头字段
    /**
     * 创建成本项的列名
     *
     * @param headerMap   头部列信息
     * @param isShowDetailName 是否分段名称
     */
    public static Map<String, String> getEntryExportColumnMap(Map<String, String> headerMap, boolean isShowDetailName,Long costAdapterId) {
        // The header columns are copied in first, so entry-specific columns always come after
        // them, and the caller's map is not modified.
        LinkedHashMap<String, String> entryHeadMap = new LinkedHashMap<>(16);
        entryHeadMap.putAll(headerMap);
        //成本类型
        entryHeadMap.put("costType", ResManager.loadKDString("成本类型", "CostCfgExportHelper_12", SWC_PCS_BUSINESS, new Object[0]));
        //百分比
        entryHeadMap.put("proportion", ResManager.loadKDString("百分比", "CostCfgExportHelper_13", SWC_PCS_BUSINESS, new Object[0]));

        // 分段
        putEntryHeaderForSegment(entryHeadMap,isShowDetailName,costAdapterId);
        return entryHeadMap;
    }

    /**
     * 创建成本项分段列
     *
     * @param isShowDetailName 是否分段名称
     */
    private static void putEntryHeaderForSegment(LinkedHashMap<String, String> entryHeadMap, boolean isShowDetailName,Long costAdapterId) {
        // Segment columns come from one of two sources: the segments of the scheme's cost
        // structure, or the global segment list.
        if (isShowDetailName) {
            Long costStruId = queryCostStruByAdapter(costAdapterId);
            // Maps each segment key to its dimension name for the structure, and that name becomes
            // the column title.
            Map<String, String> segmentAndDimNameMap = CostCommonHelper.queryCostStruSegmentAndDimNameMap(costStruId);
            for (Map.Entry<String, String> next : segmentAndDimNameMap.entrySet()) {
                String key = next.getKey();
                String value = next.getValue();
                // The "segment" prefix keeps segment keys apart from the fixed field keys; for
                // example, key 3 becomes "segment3".
                entryHeadMap.put("segment" + key, value);
            }
        } else {
            SWCDataServiceHelper helper = new SWCDataServiceHelper("lcs_segement");
            // Only segments whose status is "C" become columns.
            QFilter filter = new QFilter("status", "=", "C");
            // Sorting by index ascending fixes the left-to-right order of the segment columns.
            DynamicObject[] query = helper.query(new QFilter[]{filter},"index asc");

            for (DynamicObject dynamicObject : query) {
                String number = dynamicObject.getString("number");
                String name = dynamicObject.getString("name");
                // If a number repeats, the later name replaces the title but the column keeps its
                // first position, because LinkedHashMap keeps the original insertion slot when a
                // key is put again.
                entryHeadMap.put("segment" + number, name);
            }
        }
    }
    //endregion

    /**
     * 根据成本维度方案获取成本结构id
     * @param costAdapterId 成本维度方案id
     * @return 成本结构id
     */
    public static Long queryCostStruByAdapter(Long costAdapterId){
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("lcs_costadaption");
        QFilter idFilter = new QFilter("id", "=",costAdapterId);
        // Loads only the id and coststru fields of the single scheme that matches the id.
        DynamicObject costAdaptionDy = serviceHelper.queryOne("id,coststru", new QFilter[]{idFilter});
        // Reads the id of the coststru reference, which putEntryHeaderForSegment passes on to find
        // the structure's segments.
        return costAdaptionDy.getLong("coststru.id");
    }
}
