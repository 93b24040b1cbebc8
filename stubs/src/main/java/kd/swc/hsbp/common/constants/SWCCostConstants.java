// Stand-in for the sibling module, written from the project's calls: ids of the cost business objects
// (lcs_costbizobj) and of the payroll-group mapping object (pcs_mapobj).
package kd.swc.hsbp.common.constants;

public class SWCCostConstants {

    public static final Long COST_TYPE_DEPT = 1010L;
    public static final Long COST_TYPE_ITEM = 1020L;
    public static final Long COST_TYPE_POST = 1030L;
    public static final Long COST_TYPE_EMP = 1040L;
    public static final Long COST_TYPE_SALARYFILE = 1050L;
    public static final Long COST_TYPE_SALARYFILEITEM = 1060L;
    public static final Long COST_TYPE_PAYROLLGRP = 1070L;
    public static final Long COST_TYPE_JOB = 1080L;
    public static final Long MAPOBJ_PAYROLLGROUP = 2010L;
}
