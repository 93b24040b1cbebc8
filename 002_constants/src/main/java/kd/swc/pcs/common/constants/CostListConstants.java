/*
 * Holds two filter keys whose values match the same-named constants in CalListConstants.
 */
package kd.swc.pcs.common.constants;

public class CostListConstants {
    public static final String FILTER_ALLOTBILLSTATUS = "allotbillStatus";//分配单状态
    public static final String FILTER_ALLOTBILL = "allotbill";//分配单
}
