/*
 * Builds a base data field control and the matching entity properties for a cost dimension whose
 * value type is base data or assist data. createField makes a FieldAp keyed "basedata" plus the
 * dimension id and binds it to the base entity returned by CostCfgHelper. createPro registers a
 * long id property with an "_id" suffix and a base data property that refers to it; both are
 * marked to be ignored by the database. Each method stops early when the helper yields no entity
 * or form number.
 */
package kd.swc.pcs.business.costcfg.strategy.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.form.control.FieldAp;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costcfg.CostCfgHelper;
import kd.swc.pcs.business.costcfg.strategy.CreateFieldApStrategy;
import kd.swc.pcs.business.costcfg.strategy.constants.StrategyConstants;

/**
 * Description: 动态成本核算维表单：拟制基础成本维类型对应控件拟制类(基础资料类型、辅助资料类型)
 */
public class BaseDataCreateFieldApStrategyImpl implements CreateFieldApStrategy {

    private static final String SUFFIX_ID = "_id";
    private static final String KEY_PREFIX = "basedata";

    @Override
    public FieldAp createField(EntityMetadata entity, DynamicObject dimensionObj) {
        String fieldName = dimensionObj.getString("name");
        String id = dimensionObj.getString("id");
        String displayProp = dimensionObj.getString("displayproperty");
        FieldAp field = CostCfgHelper.createFieldAp(fieldName, KEY_PREFIX + id);

        BasedataField basedataField = new BasedataField();
        String dentityId = CostCfgHelper.getDentityId(dimensionObj);
        // Without a base entity the field cannot be bound, so null is returned and no control is
        // produced for this dimension.
        if (SWCStringUtils.isEmpty(dentityId)) {
            return null;
        }
        basedataField.setBaseEntityId(dentityId);
        basedataField.setEntityMetadata(entity);
        if (!SWCStringUtils.isEmpty(displayProp)) {
            // Display codes map through StrategyConstants: 1 gives number, 2 gives name, 3 gives
            // number,name, and any other code yields null.
            basedataField.setDisplayProp(StrategyConstants.getDisplayPropMap().get(displayProp));
        }
        basedataField.setKey(field.getKey());
        field.setField(basedataField);
        return field;
    }

    @Override
    public void createPro(DynamicObject dimensionObj, MainEntityType newMainType) {
        String id = dimensionObj.getString("id");
        String name = dimensionObj.getString("name");
        String formNumber = CostCfgHelper.getFormNumber(dimensionObj);
        if (SWCStringUtils.isEmpty(formNumber)) {
            return;
        }
        String propName = KEY_PREFIX + id;
        // The id property, for example basedata42_id for dimension id 42, is linked to the base
        // data property below as its reference id property.
        LongProp refProp = new LongProp(true);
        refProp.setName(propName + SUFFIX_ID);
        refProp.setDbIgnore(true);
        newMainType.registerSimpleProperty(refProp);

        BasedataProp prop = new BasedataProp();
        prop.setName(KEY_PREFIX + id);
        prop.setDisplayName(new LocaleString(name));
        prop.setBaseEntityId(formNumber);

        prop.setRefIdProp(refProp);
        prop.setRefIdPropName(propName + SUFFIX_ID);
        prop.setDbIgnore(true);
        prop.setAlias("");

        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(formNumber);
        prop.setComplexType(dataEntityType);
        newMainType.registerComplexProperty(prop);
    }
}
