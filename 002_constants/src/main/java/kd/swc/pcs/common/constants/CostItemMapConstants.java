/*
 * Lists the field keys of cost item mapping: calculation, source, cost item, HR org, salary item
 * and new value, plus a ".id" suffix that turns "costitem" into "costitem.id". It also holds a
 * long code, MONEY.
 */
package kd.swc.pcs.common.constants;

/**
 * Description: 成本项目映射常量
 */
public class CostItemMapConstants {

    public static final String PAY_ROLL_CAL = "payrollcal";
    public static final String SOURCE = "source";
    public static final String COST_ITEM ="costitem";
    public static final String HR_ORG="hrorg";
    public static final String SALARY_ITEM ="salaryitem";
    public static final String NEW_VALUE ="newValue";
    public static final String ID_SUFFIX =".id";


    //金额
    public static final long MONEY = 1020L;

}
