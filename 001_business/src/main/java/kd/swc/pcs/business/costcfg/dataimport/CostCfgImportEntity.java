/*
 * One cost configuration being imported: the sheet-1 main row and every sheet-2 entry row that
 * shares its key. groupRows sets the main row and then adds entries through the live list that
 * getCostCfgEntryInfo returns.
 */
package kd.swc.pcs.business.costcfg.dataimport;

import java.util.ArrayList;
import java.util.List;

/**
 * 成本核算设置引入-一条成本核算设置：一行主信息及其成本设置类型分录行
 */
public class CostCfgImportEntity {

    /**
     * 主信息行（sheet1）
     */
    private ImportRowInfo costCfgMainInfo;

    /**
     * 分录行（sheet2），含成本设置、优先成本设置、兜底成本设置
     */
    private List<ImportRowInfo> costCfgEntryInfo = new ArrayList<>(10);

    public ImportRowInfo getCostCfgMainInfo() {
        return costCfgMainInfo;
    }

    public void setCostCfgMainInfo(ImportRowInfo costCfgMainInfo) {
        this.costCfgMainInfo = costCfgMainInfo;
    }

    public List<ImportRowInfo> getCostCfgEntryInfo() {
        return costCfgEntryInfo;
    }
}
