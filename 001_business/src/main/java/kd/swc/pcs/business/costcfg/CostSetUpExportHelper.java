/*
 * Gathers the data for exporting the cost setup results of a payroll calculation task. Callers can
 * fetch the task record and the ordered dimension columns of a cost structure. They can also count
 * the result rows that match the task and any cached filters. For each result row they can then
 * build one ordered map of fixed column values, with localized labels for the status and flag
 * fields. The class has only static members and a private constructor.
 */
package kd.swc.pcs.business.costcfg;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.pcs.business.costcommon.CostCommonHelper;

/**
 * 成本设置结果的导出工具类
 */
public class CostSetUpExportHelper {

    private CostSetUpExportHelper() {
    }

    /**
     * 通过本期任务id获取本期数据
     */
    public static DynamicObject getTaskInfo(Long calTaskId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calpayrolltask");
        String field = "id,name";
        QFilter taskFilter = new QFilter("id", "=", calTaskId);
        QFilter[] filters = {taskFilter};

        return helper.queryOne(field, filters);
    }

    /**
     * 获取成本设置-成本维度的列
     */
    public static Map<String, String> getDynamicColumnMap(Long costStruId) {
        // Insertion order is kept, so the columns come out in the order the shared helper adds
        // them from the dimension entries.
        Map<String, String> dynamicColumnMap = new LinkedHashMap<>(16);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("lcs_coststru");
        QFilter idFilter = new QFilter("id", "=", costStruId);
        DynamicObject costStruDy = serviceHelper.queryOne("dimensionentry,costdimension,storageset,costdimension.valuetype", new QFilter[]{idFilter});
        // An unknown structure id gives an empty map, so the export gets no dimension columns.
        if (costStruDy == null) {
            return dynamicColumnMap;
        }
        DynamicObjectCollection entryEntity = costStruDy.getDynamicObjectCollection("dimensionentry");
        CostCommonHelper.getDynamicColumnMap(dynamicColumnMap, entryEntity);
        return dynamicColumnMap;
    }

    /**
     * 获取成本设置结果的数量
     */
    public static int queryAllCostSetUpListByCalTaskId(Long calTaskId, List<QFilter> costSetUpFilterFromCache) {
        QFilter qFilter = new QFilter("caltask.id", "=", calTaskId);
        // Cached filters are optional. Each one is ANDed onto the task condition, so a row must
        // match the task and every cached filter to be counted.
        if (costSetUpFilterFromCache != null) {
            for (QFilter filterFromCache : costSetUpFilterFromCache) {
                qFilter.and(filterFromCache);
            }
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("pcs_costsetuprst");
        return serviceHelper.count(new QFilter[]{qFilter});
    }

    /**
     * 设置固定列的值
     */
    public static Map<String, Object> setFixColumnValue(int rowSeq, DynamicObject salaryItemEntryDy, DynamicObject costSetUpData) {
        Map<String, Object> valueMap = new LinkedHashMap<>(16);
        valueMap.put("id", costSetUpData.getLong("id"));
        // The exported sequence is one-based, so the row at index 0 gets 1.
        valueMap.put("rowSeq", rowSeq + 1);
        valueMap.put("personName", costSetUpData.getString("salaryfile.person.name"));
        valueMap.put("personNum", costSetUpData.getString("salaryfile.employee.empnumber"));
        valueMap.put("salaryFileNum", costSetUpData.getString("salaryfile.number"));
        valueMap.put("adapterCountryName", costSetUpData.getString("salaryfile.payrollregion.name"));
        String enable = costSetUpData.getString("enable");
        String desc = getEnableDesc(enable);
        valueMap.put("enable", desc);

        valueMap.put("salaryItemName", costSetUpData.getString("salaryitem.name"));
        valueMap.put("costitemName", costSetUpData.getString("costitem.name"));
        // Without a salary item entry, the three entry-based columns are blank strings, so every
        // row keeps the same map keys.
        if (salaryItemEntryDy == null) {
            valueMap.put("percentage", "");
            valueMap.put("defcostsetupconstval", "");
            valueMap.put("isRevealDetail", "");
        } else {
            BigDecimal percentage = salaryItemEntryDy.getBigDecimal("percentage");
            // Zero shows as blank, and other values are set to six decimals, so 12.5 becomes
            // 12.500000.
            valueMap.put("percentage", BigDecimal.ZERO.compareTo(percentage) == 0 ? "" : percentage.setScale(6));
            valueMap.put("defcostsetupconstval", salaryItemEntryDy.getString("defcostsetupconstval"));
            valueMap.put("isRevealDetail", salaryItemEntryDy.getBoolean("isrevealdetail") ? ResManager.loadKDString("是", "CostSetUpExportHelper_1", "swc-pcs-business", new Object[0])
                    : ResManager.loadKDString("否", "CostSetUpExportHelper_2", "swc-pcs-business", new Object[0]));
        }
        return valueMap;
    }

    private static String getEnableDesc(String enable) {
        String desc = "";
        // Status codes map to localized labels: "0" to invalid, "1" to valid and "2" to warning.
        // Any other value, null included, gives an empty string.
        if ("0".equals(enable)) {
            desc = ResManager.loadKDString("无效", "CostSetUpExportHelper_3", "swc-pcs-business", new Object[0]);
        } else if ("1".equals(enable)) {
            desc = ResManager.loadKDString("有效", "CostSetUpExportHelper_4", "swc-pcs-business", new Object[0]);
        } else if ("2".equals(enable)) {
            desc = ResManager.loadKDString("警告", "CostSetUpExportHelper_5", "swc-pcs-business", new Object[0]);
        }
        return desc;
    }
}
