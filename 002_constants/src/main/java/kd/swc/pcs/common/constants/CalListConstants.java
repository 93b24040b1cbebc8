/*
 * Holds string keys shared by payroll calculation list code. They cover task data identifiers,
 * page parameter names for editing, paging and column display, allocation bill status codes and
 * filter keys, keys for a deletion result, rounding mode codes, an entry entity key and a data
 * status code. All are compile-time constants, so each value must match whatever data or page uses
 * it.
 */
package kd.swc.pcs.common.constants;

/**
 * Description: 薪酬核算常量类
 */
public class CalListConstants {

    public static final String PAYROLLTASK_DATA_ID = "payrolltaskdataid";
    public static final String PAYROLLTASK_DATA_NUMBER = "payrolltaskdatanumber";
    public static final String ORG = "org";
    public static final String NAME = "name";
    public static final String STARTDATE = "startdate";
    public static final String ENDDATE = "enddate";

    public static final String PARAM_ISEDIT = "isEdit";
    public static final String PARAM_ISSPLITPAGE = "isSplitPage";
    public static final String PARAM_ISSHOWNOTCOVER = "isShowNotCover";
    public static final String PARAM_NOTSHOWCOLUMNS = "notShowColumns";
    public static final String PARAM_EDITCOLUMNS = "editColumns";
    public static final String PARAM_ISSHOWSALARYITEM = "isShowSalaryItem";

    /**
     * "A" and "B" are also declared as ALLOTSTATUS_NOCREATED and ALLOTSTATUS_CREATED in
     * CostAllotConstants, so callers of either class match the same stored values only while both
     * copies agree.
     */
    public static final String ALLOTSTATUS_NOCREATED = "A";// 未生成分配单
    public static final String ALLOTSTATUS_CREATED = "B";  // 已生成分配单

    /**
     * The same two filter key strings also appear in CostListConstants, and FILTER_ALLOTBILLSTATUS
     * appears in CostAllotConstants.
     */
    public static final String FILTER_ALLOTBILLSTATUS = "allotbillStatus";//分配单状态
    public static final String FILTER_ALLOTBILL = "allotbill";//分配单

    public static final String KEY_CALTASK_NAME = "caltaskName";
    public static final String KEY_PAGEID = "pageId";
    public static final String KEY_TOTALCOUNT = "totalCount";
    public static final String KEY_SUCCEESSCOUNT = "succeessCount";
    public static final String KEY_FAILLIST = "failList";
    public static final String CACHE_DELALLOTRESULT = "delAllotResult";

    /**
     * The three rounding codes differ only in their digits and share the "_S" suffix, so the full
     * string must be kept verbatim.
     */
    public static final String ROUND_HALF_DOWN = "1010_S";//四舍五入
    public static final String ROUND_FLOOR = "1020_S";//向下取整
    public static final String ROUND_CEILING = "1030_S";//向上取整

    public static final String CAL_ENTRY = "hsas_caltableentry";

    /**
     * "A" is the same letter as ALLOTSTATUS_NOCREATED but belongs to a different status set, so
     * the two must never be compared interchangeably.
     */
    public static final String DATASTATUS_NOSAVE = "A";//暂存
}
