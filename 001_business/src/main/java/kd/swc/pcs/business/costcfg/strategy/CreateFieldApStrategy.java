/*
 * Declares the contract for turning one cost dimension record into a form field control
 * (createField) and a registered entity property (createPro), chosen by the dimension's value type
 * code.
 */
package kd.swc.pcs.business.costcfg.strategy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.FieldAp;

/**
 * Description: 动态成本核算维表单：拟制基础成本维类型对应控件接口类
 */
public interface CreateFieldApStrategy {
    String TYPE_BASEDATA = "1";    //基础资料
    String TYPE_ASSIST   = "2";    //辅助资料
    String TYPE_OTHER    = "3";    //文本

    FieldAp createField(EntityMetadata entity, DynamicObject dimensionObj);

    void createPro(DynamicObject dimensionObj, MainEntityType newMainType);
}
