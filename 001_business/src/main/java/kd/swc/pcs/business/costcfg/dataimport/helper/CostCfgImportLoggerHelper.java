/*
 * Reads error messages into a shared two-level cache keyed first by sheet index and then by row
 * index. Each entry is a CostCfgImportLogger holding the row and its set of messages. The
 * single-message methods add one message to the row's set. The set-based methods merge a whole set
 * with whatever the row already holds. Every entry point changes the caller's logCache in place
 * and writes the sheet map back after each row, so later calls see earlier errors.
 */
package kd.swc.pcs.business.costcfg.dataimport.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costcfg.dataimport.CostCfgImportLogger;
import kd.swc.pcs.business.costcfg.dataimport.ImportRowInfo;

public class CostCfgImportLoggerHelper {

    /**
     * 一行多个问题，单个填充
     */
    public static void putRowError(Integer sheetIndex, String msg, ImportRowInfo importRowInfo,
                                   Map<Integer, Map<Integer, CostCfgImportLogger>> logCache) {
        // An empty message returns before any sheet map or row entry is created.
        if (SWCStringUtils.isEmpty(msg)) {
            return;
        }
        Map<Integer, CostCfgImportLogger> loggerMap = logCache.get(sheetIndex);
        int rowIndex = importRowInfo.getRowIndex();
        // On the first error for a sheet, a new row map is built that holds only this row.
        if (null == loggerMap) {//sheet是否为空
            loggerMap = new HashMap<>(16);
            Set<String> msgSet = new HashSet<>(1);
            msgSet.add(msg);
            loggerMap.put(rowIndex, new CostCfgImportLogger(sheetIndex, msgSet, importRowInfo));
        } else {
            CostCfgImportLogger costCfgImportLogger = loggerMap.get(rowIndex);
            if (null == costCfgImportLogger) {//该行是否有错误
                Set<String> msgSet = new HashSet<>(1);
                msgSet.add(msg);
                loggerMap.put(rowIndex, new CostCfgImportLogger(sheetIndex, msgSet, importRowInfo));
            } else {
                // The message goes into the set returned by the getter, and a null set counts as
                // empty. Because it is a HashSet, adding "A" twice leaves one "A". The old logger
                // is then replaced by a new one wrapping that set.
                Set<String> errorMessageSet = costCfgImportLogger.getErrorMessageSet();
                if (errorMessageSet == null){
                    errorMessageSet = new HashSet<>(1);
                }
                errorMessageSet.add(msg);
                loggerMap.put(rowIndex,new CostCfgImportLogger(sheetIndex,errorMessageSet,importRowInfo));
            }
        }
        logCache.put(sheetIndex, loggerMap);
    }


    /**
     * This applies putRowError's merge to each row in list order. The sheet map is re-read from
     * logCache on every pass, so a map created for the first row is reused by later rows. An empty
     * list changes nothing.
     */
    public static void putRowsError(Integer sheetIndex, String msg, List<ImportRowInfo> importRowInfoList,
                                   Map<Integer, Map<Integer, CostCfgImportLogger>> logCache) {
        if (SWCStringUtils.isEmpty(msg)) {
            return;
        }
        for (ImportRowInfo importRowInfo:importRowInfoList){
            Map<Integer, CostCfgImportLogger> loggerMap = logCache.get(sheetIndex);
            int rowIndex = importRowInfo.getRowIndex();
            if (null == loggerMap) {//sheet是否为空
                loggerMap = new HashMap<>(16);
                Set<String> msgSet = new HashSet<>(1);
                msgSet.add(msg);
                loggerMap.put(rowIndex, new CostCfgImportLogger(sheetIndex, msgSet, importRowInfo));
            } else {
                CostCfgImportLogger costCfgImportLogger = loggerMap.get(rowIndex);
                if (null != costCfgImportLogger) {//该行是否有错误
                    Set<String> errorMessageSet = costCfgImportLogger.getErrorMessageSet();
                    if (errorMessageSet == null){
                        errorMessageSet = new HashSet<>(1);
                    }
                    errorMessageSet.add(msg);
                    loggerMap.put(rowIndex,new CostCfgImportLogger(sheetIndex,errorMessageSet,importRowInfo));
                } else {
                    Set<String> msgSet = new HashSet<>(1);
                    msgSet.add(msg);
                    loggerMap.put(rowIndex, new CostCfgImportLogger(sheetIndex, msgSet, importRowInfo));
                }
            }
            logCache.put(sheetIndex, loggerMap);
        }
    }

    /**
     * 一行多个问题，覆盖填充
     */
    public static void putRowErrors(Integer sheetIndex, Set<String> msgSet, ImportRowInfo importRowInfo,
                                    Map<Integer, Map<Integer, CostCfgImportLogger>> logCache) {
        // An empty message set returns before the cache is touched.
        if (CollectionUtils.isEmpty(msgSet)) {
            return;
        }
        putOneRowErrors(sheetIndex, msgSet, logCache, importRowInfo);
    }

    /**
     * The same incoming set is applied to every row. putOneRowErrors copies it per row, so merging
     * one row's older messages never leaks into another row.
     */
    public static void putRowsErrors(Integer sheetIndex, Set<String> msgSet,List<ImportRowInfo> importRowInfoList,
                                    Map<Integer, Map<Integer, CostCfgImportLogger>> logCache){
        if (CollectionUtils.isEmpty(msgSet)) {
            return;
        }
        for (ImportRowInfo importRowInfo:importRowInfoList){
            putOneRowErrors(sheetIndex, msgSet, logCache, importRowInfo);
        }
    }

    private static void putOneRowErrors(Integer sheetIndex, Set<String> msgSet,
                                        Map<Integer, Map<Integer, CostCfgImportLogger>> logCache,ImportRowInfo importRowInfo) {
        // 每行使用独立的集合，避免多行之间共享错误信息
        Set<String> rowMsgSet = new HashSet<>(msgSet);
        // For a sheet with no map yet, a new map is created, and the row's entry holds only the
        // copied messages.
        Map<Integer, CostCfgImportLogger> loggerMap = logCache.get(sheetIndex);
        int rowIndex = importRowInfo.getRowIndex();
        if (null == loggerMap) {//sheet是否为空
            loggerMap = new HashMap<>(16);
        } else {
            CostCfgImportLogger costCfgImportLogger = loggerMap.get(rowIndex);
            // Existing messages are merged into the row's copy. For example, incoming {A, B} with
            // stored {B, C} gives {A, B, C}.
            if (null != costCfgImportLogger) {//该行是否有错误
                Set<String> errorMessageSet = costCfgImportLogger.getErrorMessageSet();
                if (errorMessageSet == null){
                    errorMessageSet = new HashSet<>(1);
                }
                rowMsgSet.addAll(errorMessageSet);
                loggerMap.put(rowIndex,new CostCfgImportLogger(sheetIndex,rowMsgSet,importRowInfo));
            }
        }
        // Whether or not the row had errors before, the final entry wraps rowMsgSet and replaces
        // any earlier logger for this row.
        loggerMap.put(rowIndex, new CostCfgImportLogger(sheetIndex, rowMsgSet, importRowInfo));
        logCache.put(sheetIndex, loggerMap);
    }

}
