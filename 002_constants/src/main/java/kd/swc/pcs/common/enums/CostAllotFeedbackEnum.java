/*
 * Keeps the localized feedback text for cost allocation details; the single constant wraps an
 * SWCI18NParam whose %s is filled with the salary item name.
 */
package kd.swc.pcs.common.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 成本分摊明细反馈信息
 */
public enum CostAllotFeedbackEnum {
    // %s为薪酬项目名称
    AMT_FORMAT_ERROR(new SWCI18NParam("薪酬项目%s的金额为空或整数部分超过13位。", "CostAllotFeedbackEnum_0", "swc-pcs-common"));

    private SWCI18NParam desc;

    private CostAllotFeedbackEnum(SWCI18NParam desc) {
        this.desc = desc;
    }

    public SWCI18NParam getDesc() {
        return this.desc;
    }
}
