/*
 * Supplies the keys and numbers used by cost configuration import. They cover button, panel and
 * progress control keys, parameter and result keys, import field keys, update and insert markers,
 * a date pattern, a path separator, percentage constants and a batch size. Progress and percentage
 * values are kept both as boxed Doubles and as int or BigDecimal, so each is compared in its own
 * type.
 */
package kd.swc.pcs.common.constants;

import java.math.BigDecimal;

/**
 * Description: 成本配置导入常量
 */
public class CostCfgImportConstants {

    public static final String BTN_OK = "btnok";
    public static final String BTN_DOWNLOAD = "btndownload";
    public static final String BTN_RESET_FILE = "btnresetfile";
    public static final String BTN_UPLOAD = "btnupload";
    public static final String FILE_PANEL = "filepanel";
    public static final String UPLOAD_PANEL = "uploadpanel";
    public static final String KEY_FIELDS = "keyfields";
    public static final String TITLE = "title";
    public static final String FILE_NAME = "filename";
    public static final String FILE_PATH = "filepath";
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final String PAGE_ID = "pageId";
    /**
     * Match the output of Boolean.toString, so String.valueOf of a boolean compares equal to one
     * of them.
     */
    public static final String STRING_TRUE = "true";
    public static final String STRING_FALSE = "false";
    public static final String IS_SUCCESS = "issuccess";
    public static final String PROGRESS_BAR_AP = "progressbarap";
    public static final String BTN_DETAILS = "btndetails";
    public static final String ERROR_INFO_PANEL = "errorinfopanel";
    public static final String URL = "url";
    public static final String DOWNLOAD = "download";
    public static final String PROGRESS_KEY = "progress";
    public static final String PROGRESS_BAR_PAGE_KEY = "progressBarPage";
    /**
     * Appended to a progress number, so 45 + "%" gives "45%".
     */
    public static final String PERCENT_SYMBOL = "%";

    public static final String IMPORT_COST_CFG_TYPE = "costCfgType";
    public static final String IMPORT_COST_TYPE = "costType";
    public static final String PROPORTION = "proportion";
    public static final String COST_ADAPTER = "costAdapter";

    public static final String SEGMENT_PREFIX = "segment";
    public static final String CREATOR_OBJ = "creatorObj";
    public static final String SALARY_FILE_ITEM_NUMBER = "salaryfileitemnumber";
    public static final String COST_CFG_OBJ_NUMBER = "costCfgObjNumber";

    public static final String BSED = "bsed";

    /**
     * Markers that tell an update apart from an insert. The names are used as they stand.
     */
    public static final String UPDATE_KRY = "update";
    public static final String INSERT_KRY = "insert";

    public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";

    public static final String IS_CLOSE = "isclose";


    /**
     * A fixed '/' char, not File.separatorChar, so it stays the same on every operating system.
     */
    public static final char FILE_SEPARATOR = '/';

    /**
     * These are boxed Doubles, so == between two Double objects tests identity. Compare with
     * equals or unboxed values.
     */
    public static final Double DOUBLE_HUNDRED = 100.0;

    public static final Double DOUBLE_ZERO = 0.0;

    public static final Double DOUBLE_NINETY_NINE = 99.0D;

    /**
     * This BigDecimal has scale 0, so 0.25 multiplied by it gives 25.00, whose scale is 2 + 0.
     */
    public static final BigDecimal BIG_DECIMAL_HUNDRED = new BigDecimal(100);

    public static final int INT_HUNDRED = 100;

    /**
     * 一次分段事务提交的大小
     * */
    public static final Integer IMPORT_BATCH_SIZE = 500;

}
