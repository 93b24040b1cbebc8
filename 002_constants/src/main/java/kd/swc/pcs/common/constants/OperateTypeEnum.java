/*
 * Enumerates four operation types. Each carries an int code from 0 to 3 and an SWCI18NParam built
 * from three strings: a label, a key ending in that code, and the shared "swc-pcs-common" string.
 * Callers read both through the getters.
 */
package kd.swc.pcs.common.constants;

import kd.swc.hsbp.common.entity.SWCI18NParam;

public enum OperateTypeEnum {
    CREATE_SETUP(0, new SWCI18NParam("生成规划", "OperateTypeEnum_0","swc-pcs-common")),
    CREATE_ALLOTDETAIL(1, new SWCI18NParam("生成分摊明细","OperateTypeEnum_1","swc-pcs-common")),
    COST_ADJUSTMENT(2, new SWCI18NParam("成本调整","OperateTypeEnum_2","swc-pcs-common")),
    CREATE_ALLOTBILL(3, new SWCI18NParam("生成分配单","OperateTypeEnum_3","swc-pcs-common"));

    /**
     * The default of 0 is always overwritten by the constructor for every constant.
     */
    private int code = 0;
    private SWCI18NParam param;

    /**
     * Enum constructors are implicitly private. Codes match ordinal() only because of the
     * declaration order, so reordering the constants would change ordinal() but not getCode().
     */
    private OperateTypeEnum(int code, SWCI18NParam param) {
        this.code = code;
        this.param = param;
    }


    public int getCode() {
        return this.code;
    }


    public SWCI18NParam getParam() {
        return this.param;
    }
}
