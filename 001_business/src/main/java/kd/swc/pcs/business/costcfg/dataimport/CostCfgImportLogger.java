package kd.swc.pcs.business.costcfg.dataimport;

import java.util.Set;

/**
 * 成本核算设置引入-某个sheet中一行的错误信息
 */
public class CostCfgImportLogger {

    /**
     * sheet序号：1主信息，2成本设置类型分录
     */
    private Integer sheetIndex;

    /**
     * 错误信息（可修改的集合）
     */
    private Set<String> errorMessageSet;

    /**
     * 出错的行
     */
    private ImportRowInfo importRowInfo;

    public CostCfgImportLogger(Integer sheetIndex, Set<String> errorMessageSet, ImportRowInfo importRowInfo) {
        this.sheetIndex = sheetIndex;
        this.errorMessageSet = errorMessageSet;
        this.importRowInfo = importRowInfo;
    }

    public Integer getSheetIndex() {
        return sheetIndex;
    }

    public Set<String> getErrorMessageSet() {
        return errorMessageSet;
    }

    public ImportRowInfo getImportRowInfo() {
        return importRowInfo;
    }
}
