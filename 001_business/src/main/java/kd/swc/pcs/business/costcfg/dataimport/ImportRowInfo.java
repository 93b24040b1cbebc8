/*
 * One Excel row as read for the import, fixed once constructed. The row index keys the row's
 * errors inside its sheet's log map. The key decides which main row an entry row joins in
 * groupRows.
 */
package kd.swc.pcs.business.costcfg.dataimport;

import com.alibaba.fastjson.JSONObject;

/**
 * 成本核算设置引入-Excel中的一行数据
 */
public class ImportRowInfo {

    /**
     * 行号，从0开始的sheet行号
     */
    private int rowIndex;

    /**
     * 分组key：成本设置类型+人力成本维度方案+对象编码（档案项目成本设置再加薪资档案编码），主信息和分录行相同
     */
    private String key;

    /**
     * 列标识 -> 单元格值
     */
    private JSONObject data;

    public ImportRowInfo(int rowIndex, String key, JSONObject data) {
        this.rowIndex = rowIndex;
        this.key = key;
        this.data = data;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public String getKey() {
        return key;
    }

    public JSONObject getData() {
        return data;
    }
}
