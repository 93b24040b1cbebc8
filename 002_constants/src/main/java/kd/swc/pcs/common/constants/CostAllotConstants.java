/*
 * Holds constants for cost allocation and allocation detail generation. They cover status letters
 * for allocation and bill states, a bill number prefix, per-task cache key patterns formatted with
 * one %s, a page size, amount field keys, parameter and id list keys for generation, and array
 * index names. Several values repeat those in CalListConstants, CostAllotBillConstants and
 * CostListConstants.
 */
package kd.swc.pcs.common.constants;

public class CostAllotConstants {

    public static final String HR_ADMINORG_DEPARTMENT="1040_S";
    /**
     * Letters are reused across sets: "A" means not created for ALLOTSTATUS and not pushed for
     * ALLOTBILL. Compare a value only within its own set.
     */
    public static final String ALLOTSTATUS_NOCREATED = "A";// 未生成分配单
    public static final String ALLOTSTATUS_CREATED = "B";  // 已生成分配单

    public static final String BAR_CODE_PREFIX = "FTFP";

    public static final String ALLOTBILL_NOT_BUILD = "A";// 待推送
    public static final String ALLOTBILL_BUILDED = "B";// 已生成

    public static final String KEY_ALLOTBILLNO = "allotBillNo";

    /**
     * 缓存成本分摊明细的Key
     */
    public static final String CACHE_COSTALLOTDETAIL_KEY = "cache_costallotdetail_key_%s";

    /**
     * 缓存成本分摊明细方案终止的Key
     */
    public static final String CACHE_COSTDETAILTERMINATION_KEY = "isdetailtermination_%s";

    /**
     * With a page size of 1000, 2500 rows split into three pages of 1000, 1000 and 500.
     */
    public static final int PAGE_SIZE = 1000;

    /**
     * "E" is also STATUS_POST in CostAllotBillConstants. "D", "F" and "E" form a third status set
     * apart from the A/B codes above.
     */
    public static final String STATUS_ABANDON = "D";// 作废
    public static final String STATUS_NOCREATE = "F";// 未生成
    public static final String STATUS_POST = "E";// 已生成
    public static final String FILTER_ALLOTBILLSTATUS = "allotbillStatus";


    /**
     * Two keys hold original amounts and two hold actual amounts. Each pair is an amount to
     * allocate and an amount already allocated.
     */
    public static final String KEY_ASSUAMOUNT = "assuamount";//需分摊金额
    public static final String KEY_CALAMOUNT = "calamount";//已分摊原始金额
    public static final String KEY_REALASSAMOUNT = "realassamount";//实际分摊金额
    public static final String KEY_REALCALAMOUNT = "realcalamount";//已分摊实际金额

    public static final String KEY_ALLOTDETAILENT = "allotdetailent";
    public static final String KEY_ALLOTBILLSTATUS = "allotbillstatus";

    public static final String GENERATECOSTDETAIL = "generatecostdetail";//生成成本明细
    public static final String COSTGENERATE_CALTASK = "caltask";
    public static final String COSTGENERATE_STRATEGY = "generatestrategy";
    public static final String COSTGENERATE_SALARYFILE = "salaryfile";
    /**
     * Task status "1" sits beside "2" used here for COSTGENERATE_PART and in
     * CostAllocationConstants for COST_TASK_STATUS_ING. The same string therefore carries
     * different names.
     */
    public static final String COST_TASK_STATUS_FINSH = "1";
    public static final String COSTGENERATE_PART = "2";//进行中 暂不执行
    public static final String KEY_CALPERSONIDLIST = "calPersonIdList";
    public static final String KEY_FEEDBACKCALIDLIST = "feedBackCalIdList";
    public static final String KEY_SALARYFILEIDLIST = "salaryfileIdList";
    public static final String KEY_CALTABLEIDLIST = "calTableIdList";
    /**
     * Index names for the first and second element of a zero-based array or list.
     */
    public static final int ARR_ZERO = 0;
    public static final int ARR_ONE = 1;
}
