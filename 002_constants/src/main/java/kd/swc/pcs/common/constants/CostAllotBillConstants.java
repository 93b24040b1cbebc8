/*
 * Supplies constants for cost allocation bills: a bill number prefix, operation keys, status
 * letters, result keys, date patterns, progress percentages and an org id list key.
 * BAR_CODE_PREFIX, STATUS_POST and KEY_ALLOTBILLNO repeat values also declared in
 * CostAllotConstants.
 */
package kd.swc.pcs.common.constants;

/**
 * Description: 成本分配单常量类
 */
public class CostAllotBillConstants {

    public static final String BAR_CODE_PREFIX = "FTFP";

    public static final String DONOTHING_CHECKALLOTDETAIL = "donothing_checkallotdetail";
    
    public static final String DONOTHING_CREATEALLOTBILL = "donothing_createallotbill";
    
    public static final String DELETEVOUCHER = "deletevoucher";

    public static final String DONOTHING_UNSUBMIT = "donothing_unsubmit";

    public static final String SUBMIT = "submit";

    /**
     * "E" equals CostAllotConstants.STATUS_POST, and "A" below equals
     * CostAllotConstants.ALLOTBILL_NOT_BUILD.
     */
    public static final String STATUS_POST = "E";// 审核通过

    public static final String HAS_NOT_BUILD = "A";// 待推送

    public static final String KEY_FINANCINGSTATUS = "financingStatus";

    public static final String KEY_ALLOTBILLNO = "allotBillNo";

    public static final int INT_EIGHT = 9;

    /**
     * In these date patterns, MM is month, mm is minutes and HH is the 24-hour clock, so the
     * letter case matters.
     */
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * Progress is held as a boxed Double on a 0 to 100 scale, which gives start, halfway and done.
     */
    public static final Double PROGRESS_ZERO = 0.00D;

    public static final Double PROGRESS_HALF = 50.00D;

    public static final Double PROGRESS_FINISH = 100.00D;

    public static final String ORGID_LIST = "orgidList";

}
