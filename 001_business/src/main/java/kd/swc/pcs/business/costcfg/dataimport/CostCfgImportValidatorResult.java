/*
 * Gathers everything one validate call produces. That covers the grouped import data in sheet-1
 * order, the per-sheet and per-row error log, the scheme segment structures, and a cache of
 * looked-up segment values. AbstractCostCfgImportValidator creates one result per call and passes
 * it down its steps: groupRows replaces the data list, validateSegment fills the structure and
 * value maps, and every check writes to the log map. Later steps read that log map, for example to
 * skip main rows that already have errors, so the collections returned by the getters are shared
 * rather than copied.
 */
package kd.swc.pcs.business.costcfg.dataimport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 成本核算设置引入-校验结果：按key分组的引入数据、错误信息及查询过的基础资料
 */
public class CostCfgImportValidatorResult {

    /**
     * 按引入顺序：分组key -> 一条成本核算设置
     */
    private List<Map.Entry<String, CostCfgImportEntity>> allCostCfgImportData = new ArrayList<>(10);

    /**
     * 错误信息：sheet序号(1|2) -> 行号 -> 该行错误信息
     */
    private Map<Integer, Map<Integer, CostCfgImportLogger>> logCache = new HashMap<>(16);

    /**
     * 查询过的基础资料：人力成本维度方案名称 -> "segment"+段号 -> 单元格值 -> 基础资料
     */
    private Map<String, Map<String, Map<String, DynamicObject>>> queryDbAllResult = new HashMap<>(16);

    /**
     * 人力成本维度方案名称 -> 成本维度结构信息
     */
    private Map<String, CostAdapterStruEntity> costAdapterNameStruEntityMap = new HashMap<>(16);

    public List<Map.Entry<String, CostCfgImportEntity>> getAllCostCfgImportData() {
        return allCostCfgImportData;
    }

    public void setAllCostCfgImportData(List<Map.Entry<String, CostCfgImportEntity>> allCostCfgImportData) {
        this.allCostCfgImportData = allCostCfgImportData;
    }

    public Map<Integer, Map<Integer, CostCfgImportLogger>> getLogCache() {
        return logCache;
    }

    public void setLogCache(Map<Integer, Map<Integer, CostCfgImportLogger>> logCache) {
        this.logCache = logCache;
    }

    public Map<String, Map<String, Map<String, DynamicObject>>> getQueryDbAllResult() {
        return queryDbAllResult;
    }

    public Map<String, CostAdapterStruEntity> getCostAdapterNameStruEntityMap() {
        return costAdapterNameStruEntityMap;
    }
}
