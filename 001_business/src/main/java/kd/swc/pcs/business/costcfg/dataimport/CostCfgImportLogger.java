/*
 * Holds the error messages of one row in one sheet. The set passed in is stored as is, so callers
 * add messages to it through getErrorMessageSet.
 */
package kd.swc.pcs.business.costcfg.dataimport;

import java.util.Set;

/**
 * 成本核算设置引入-某个sheet中一行的错误信息
 */
public class CostCfgImportLogger {

    /**
     * 错误信息（可修改的集合）
     */
    private Set<String> errorMessageSet;

    public CostCfgImportLogger(Integer sheetIndex, Set<String> errorMessageSet, ImportRowInfo importRowInfo) {
        this.errorMessageSet = errorMessageSet;
    }

    public Set<String> getErrorMessageSet() {
        return errorMessageSet;
    }
}
