/*
 * Static lookup tables keyed by cost-config entity id (such as "pcs_costitemcfg") tell the import
 * code which validator to run, which columns must be filled, which columns need a database lookup
 * and which base-data entity a column value converts to. The maps are filled once in the static
 * initializer, and the getters return those same live map instances to every caller.
 * Required-column lists are instead built fresh on each call, so callers may append to them
 * freely.
 */
package kd.swc.pcs.business.costcfg.dataimport.strategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.swc.pcs.business.costcfg.dataimport.validator.CostDeptCfgImportValidator;
import kd.swc.pcs.business.costcfg.dataimport.validator.CostEmpCfgImportValidator;
import kd.swc.pcs.business.costcfg.dataimport.validator.CostItemCfgImportValidator;
import kd.swc.pcs.business.costcfg.dataimport.validator.CostPostCfgImportValidator;
import kd.swc.pcs.business.costcfg.dataimport.validator.CostSalaryFileCfgImportValidator;
import kd.swc.pcs.business.costcfg.dataimport.validator.ICostCfgImportValidator;

/**
 * 成本配置引入策略工厂
 *
 */
public class CostCfgImportStrategy {
    /**
     * Private constructor, since only the static members are used.
     */
    private CostCfgImportStrategy() {
    }

    /**
     * 数据添加校验策略
     */
    private static Map<String, ICostCfgImportValidator> COST_CFG_VALIDATOR_MAP = new HashMap<>(16);
    /**
     * 所需查询数据库存在数据的字段
     */
    private static Map<String, List<String>> NEED_QUERY_DB_COLUMN_MAP;
    /**
     * 指定字段值转换为基础资料
     */
    private static Map<String, String> IMPORT_BASE_DATA_COLUMN_BILL_NAME_MAP;
    /**
     * 指定字段引入值转换为基础资料--转换基础资料id
     */
    private static Map<String, String> CONVERT_COLUMN_KEY_MAP;

    /**
     * 将对应的实现添加到实现类容器中
     */
    static {
        // One validator instance per entry, shared by every lookup; the salary-file and
        // salary-item configs each get a separate CostSalaryFileCfgImportValidator instance.
        COST_CFG_VALIDATOR_MAP.put("pcs_costitemcfg", new CostItemCfgImportValidator());
        COST_CFG_VALIDATOR_MAP.put("pcs_costdeptcfg", new CostDeptCfgImportValidator());
        COST_CFG_VALIDATOR_MAP.put("pcs_costpostcfg", new CostPostCfgImportValidator());
        COST_CFG_VALIDATOR_MAP.put("pcs_costempcfg", new CostEmpCfgImportValidator());
        COST_CFG_VALIDATOR_MAP.put("pcs_costsalaryfilecfg", new CostSalaryFileCfgImportValidator());
        COST_CFG_VALIDATOR_MAP.put("pcs_costsalaryitemcfg", new CostSalaryFileCfgImportValidator());

        NEED_QUERY_DB_COLUMN_MAP = new HashMap<>(16);
        // Each put calls the builder again, so every entity holds its own list object; only
        // pcs_costsalaryitemcfg gets the extended list [costAdapter, costCfgObjNumber,
        // creatorObj].
        NEED_QUERY_DB_COLUMN_MAP.put("pcs_costitemcfg", getCostItemCfgNeedQueryDbColumn());
        NEED_QUERY_DB_COLUMN_MAP.put("pcs_costdeptcfg", getCostItemCfgNeedQueryDbColumn());
        NEED_QUERY_DB_COLUMN_MAP.put("pcs_costpostcfg", getCostItemCfgNeedQueryDbColumn());
        NEED_QUERY_DB_COLUMN_MAP.put("pcs_costempcfg", getCostItemCfgNeedQueryDbColumn());
        NEED_QUERY_DB_COLUMN_MAP.put("pcs_costsalaryfilecfg", getCostItemCfgNeedQueryDbColumn());
        NEED_QUERY_DB_COLUMN_MAP.put("pcs_costsalaryitemcfg", getCostFileCfgNeedQueryDbColumn());

        IMPORT_BASE_DATA_COLUMN_BILL_NAME_MAP = new HashMap<>(16);
        // Only the costAdapter column has a target bill here, so a lookup for any other column key
        // returns null.
        IMPORT_BASE_DATA_COLUMN_BILL_NAME_MAP.put("costAdapter", "lcs_costadaption");

        CONVERT_COLUMN_KEY_MAP = new HashMap<>(16);
        // Maps each config entity to the base-data entity its object values are converted to;
        // salary-file and salary-item configs share hsas_salaryfile.
        CONVERT_COLUMN_KEY_MAP.put("pcs_costitemcfg", "hsbs_salaryitem");
        CONVERT_COLUMN_KEY_MAP.put("pcs_costdeptcfg", "haos_adminorghr");
        CONVERT_COLUMN_KEY_MAP.put("pcs_costpostcfg", "hbpm_positionhr");
        CONVERT_COLUMN_KEY_MAP.put("pcs_costempcfg", "hrpi_employee");
        CONVERT_COLUMN_KEY_MAP.put("pcs_costsalaryfilecfg", "hsas_salaryfile");
        CONVERT_COLUMN_KEY_MAP.put("pcs_costsalaryitemcfg", "hsas_salaryfile");
    }

    /**
     * Returns the live map, so a put by a caller changes lookups for everyone.
     */
    public static Map<String, ICostCfgImportValidator> getCostCfgValidatorMap() {
        return COST_CFG_VALIDATOR_MAP;
    }

    /**
     * Returns null for an entity id not registered above.
     */
    public static ICostCfgImportValidator getCostCfgValidatorMapByType(String entityId) {
        return getCostCfgValidatorMap().get(entityId);
    }

    /**
     * Builds a new list per call: five columns, or six ending in creatorObj for
     * pcs_costsalaryitemcfg; a null billName gives five because equals is called on the literal.
     */
    public static List<String> getCostItemCfgMustInputColumn(String billName) {
        List<String> costItemCfgList = new ArrayList<>();
        costItemCfgList.add("costCfgType");
        costItemCfgList.add("costAdapter");
        costItemCfgList.add("bsed");
        costItemCfgList.add("costCfgObjNumber");
        costItemCfgList.add("org");
        if ("pcs_costsalaryitemcfg".equals(billName)) {
            costItemCfgList.add("creatorObj");
        }
        return costItemCfgList;
    }

    /**
     * Appends to the fresh list from getCostItemCfgMustInputColumn, so pcs_costsalaryitemcfg
     * yields eight columns: the six above plus costType and proportion.
     */
    public static List<String> getCostCfgAllMustInputColumn(String billName) {
        List<String> costCfgMustInputColumn = getCostItemCfgMustInputColumn(billName);
        costCfgMustInputColumn.add("costType");
        costCfgMustInputColumn.add("proportion");
        return costCfgMustInputColumn;
    }

    public static Map<String, List<String>> getNeedQueryDbColumn() {
        return NEED_QUERY_DB_COLUMN_MAP;
    }

    /**
     * Returns the stored list itself, not a copy, or null for an unknown type.
     */
    public static List<String> getNeedQueryDbColumnByType(String costCfgType) {
        return getNeedQueryDbColumn().get(costCfgType);
    }

    public static List<String> getCostItemCfgNeedQueryDbColumn() {
        List<String> costItemCfgList = new ArrayList<>();
        costItemCfgList.add("costAdapter");
        costItemCfgList.add("costCfgObjNumber");
        return costItemCfgList;
    }

    /**
     * Safe to append creatorObj only because getCostItemCfgNeedQueryDbColumn returns a new list
     * each call, so the two-column lists of other entities stay unchanged.
     */
    public static List<String> getCostFileCfgNeedQueryDbColumn() {
        List<String> costItemCfgNeedQueryDbColumn = getCostItemCfgNeedQueryDbColumn();
        costItemCfgNeedQueryDbColumn.add("creatorObj");
        return costItemCfgNeedQueryDbColumn;
    }

    public static Map<String, String> getImportBaseDataColumnBillNameMap() {
        return IMPORT_BASE_DATA_COLUMN_BILL_NAME_MAP;
    }

    /**
     * Returns null when the column has no base-data bill mapped.
     */
    public static String getImportBaseDataColumnBillNameByType(String columnKey) {
        return getImportBaseDataColumnBillNameMap().get(columnKey);
    }

    public static Map<String, String> getConvertColumnKeyMap() {
        return CONVERT_COLUMN_KEY_MAP;
    }

    /**
     * Returns null for a form id missing from CONVERT_COLUMN_KEY_MAP.
     */
    public static String getConvertColumnKeyByType(String billFormId) {
        return getConvertColumnKeyMap().get(billFormId);
    }
}
