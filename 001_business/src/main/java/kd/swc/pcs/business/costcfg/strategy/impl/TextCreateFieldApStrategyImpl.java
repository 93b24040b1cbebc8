/*
 * Builds a plain text field control and a text property for a cost dimension of text type. Both
 * are named "text" plus the dimension id, so the control key and the property name match.
 * createPro registers the property on the main entity type and uses the dimension name as its
 * display name.
 */
package kd.swc.pcs.business.costcfg.strategy.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.FieldAp;
import kd.swc.pcs.business.costcfg.CostCfgHelper;
import kd.swc.pcs.business.costcfg.strategy.CreateFieldApStrategy;

/**
 * Description: 动态成本核算维表单：拟制基础成本维类型对应控件拟制类（文本类型）
 */
public class TextCreateFieldApStrategyImpl implements CreateFieldApStrategy {

    private static final String KEY_PREFIX = "text";

    @Override
    public FieldAp createField(EntityMetadata entity, DynamicObject dimensionObj) {
        String fieldName = dimensionObj.getString("name");
        String id = dimensionObj.getString("id");
        FieldAp field = CostCfgHelper.createFieldAp(fieldName, KEY_PREFIX + id);
        TextField textField = new TextField();
        textField.setEntityMetadata(entity);
        textField.setKey(field.getKey());
        field.setField(textField);
        return field;
    }

    @Override
    public void createPro(DynamicObject dimensionObj, MainEntityType newMainType) {
        TextProp prop = new TextProp();
        String id = dimensionObj.getString("id");
        String name = dimensionObj.getString("name");
        // Uses the same key as the control built in createField, for example text42 for dimension
        // id 42.
        prop.setName(KEY_PREFIX + id);
        prop.setDisplayName(new LocaleString(name));
        newMainType.registerSimpleProperty(prop);
    }
}
