/*
 * Describes the segment structure of one dimension scheme for the import: segment number to cost
 * dimension id, plus the segments whose values must be looked up in the database. validateSegment
 * fills both through the getters, which hand out the live collections rather than copies.
 */
package kd.swc.pcs.business.costcfg.dataimport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 成本核算设置引入-人力成本维度方案对应的成本维度结构信息
 */
public class CostAdapterStruEntity {

    /**
     * 段号（存储集编号，如"3"） -> 成本维度id
     */
    private Map<String, Long> segmentCostDimensionIdMap = new HashMap<>(16);

    /**
     * 值来源为基础资料或辅助资料、需到数据库查询的段号
     */
    private List<String> needQueryDbColumnList = new ArrayList<>(10);

    public Map<String, Long> getSegmentCostDimensionIdMap() {
        return segmentCostDimensionIdMap;
    }

    public List<String> getNeedQueryDbColumnList() {
        return needQueryDbColumnList;
    }
}
