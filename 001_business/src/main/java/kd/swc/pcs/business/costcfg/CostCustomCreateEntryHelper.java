/*
 * Builds a grid of entries whose columns are decided at run time by the dimensions of a cost
 * structure. It produces the column descriptors: three fixed columns, then the structure's
 * dimensions, then a currency column. It registers a runtime property for each column on the
 * "entryentity" entity, builds a matching layout field, supplies edit controls when the form asks
 * for them, and packages each row's display values. Property, layout field and control must all
 * use the same key, a type prefix plus the column id, so that the three stay bound. Row packaging
 * needs the page cache to hold "salaryitemid" and "calcurrencyid", and the parent page's app cache
 * to hold the cost structure id.
 */
package kd.swc.pcs.business.costcfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.BindingContext;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.IntegerEdit;
import kd.bos.form.field.LargeTextOtherEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.pcs.business.costcfg.strategy.constants.StrategyConstants;
import kd.swc.pcs.business.costcommon.CostCommonHelper;

/**
 * Static helpers with no state of their own. The "entryentity" key and the prefix-plus-id field
 * keys used here must agree with each other across the property, layout and control methods.
 */
public class CostCustomCreateEntryHelper {

	/**
	 * Alignment for fields made by createEntryFieldAp. createEntryFieldRightAp writes "right"
	 * directly instead of using a constant.
	 */
	public static final String TEXT_ALIGN_LEFT = "left";

    /**
     * 构建动态表头
     *
     * @param dimensionObjList
     * @return
     */
    public static List<DynamicObject> addNewFixColumn(List<DynamicObject>  dimensionObjList ) {
        // The fixed columns share the dimensions' dynamic object type, so fixed and dimension
        // columns sit in one list and are read through the same id, name, valuetype and
        // displayproperty keys. The list order is the column order that dynamicCreateEntryApItem
        // lays out.
        DynamicObjectType dynamicObjectType = CostCommonHelper.getDynamicObjectType(dimensionObjList);
        List<DynamicObject> newColumnList = new ArrayList<>();

        /**
         * 兜底
         */
        DynamicObject newRowCheckBox = new DynamicObject(dynamicObjectType);
        // Id "10006" with valuetype "6" routes to the checkbox builders, giving the field key
        // "checkbox10006".
        newRowCheckBox.set("id", "10006");
        newRowCheckBox.set("name", ResManager.loadKDString("兜底", "CostCustomCreateEntryHelper_0", "swc-pcs-business", new Object[0]));
        newRowCheckBox.set("valuetype", "6");
        newColumnList.add(newRowCheckBox);

        /**
         * 百分比
         */
        DynamicObject newRowInteger = new DynamicObject(dynamicObjectType);
        // Valuetype "7" routes to the decimal builders, so this column becomes "decimal10007":
        // scale 6, precision 23, value range [0,100].
        newRowInteger.set("id", "10007");
        newRowInteger.set("name", ResManager.loadKDString("百分比(%)", "CostCustomCreateEntryHelper_1", "swc-pcs-business", new Object[0]));
        newRowInteger.set("valuetype", "7");
        newColumnList.add(newRowInteger);

        /**
         * 薪酬项目
         */
        DynamicObject newRowBaseData = new DynamicObject(dynamicObjectType);
        // Id "10001" is special-cased in createBasePro and createBaseEntryFieldAp. Its field key
        // "basedata10001" is also matched in getRowBindValue, which fills it from the cached
        // salary item instead of the row data.
        newRowBaseData.set("id", "10001");
        newRowBaseData.set("name", ResManager.loadKDString("薪酬项目", "CostCustomCreateEntryHelper_2", "swc-pcs-business", new Object[0]));
        newRowBaseData.set("valuetype", "1");
        newRowBaseData.set("displayproperty", "2");
        newColumnList.add(newRowBaseData);

        /**
         * 核算维度
         */
        if (!dimensionObjList.isEmpty()) {
        	newColumnList.addAll(dimensionObjList );
        }

        /**
         * 承担币别
         */
        DynamicObject bdCurrencyBaseData = new DynamicObject(dynamicObjectType);
        // Id "10008" resolves to "bd_currency". Its key "basedata10008" is the currency field that
        // createAmountEntryFiledAp points amount columns at.
        bdCurrencyBaseData.set("id", "10008");
        bdCurrencyBaseData.set("name", ResManager.loadKDString("承担币别", "CostCustomCreateEntryHelper_4", "swc-pcs-business", new Object[0]));
        bdCurrencyBaseData.set("valuetype", "1");
        bdCurrencyBaseData.set("displayproperty", "2");
        newColumnList.add(bdCurrencyBaseData);

        return newColumnList;
    }


    // 动态创建属性
    public static void createPropByType(MainEntityType newMainType, DynamicObject dimensionObj) {
        // valuetype must not be null, because a switch on a null String throws
        // NullPointerException. A value with no matching case registers nothing.
        String valueType = dimensionObj.getString("valuetype");
        // Properties are added to the child entity named "entryentity". That name matches the
        // entry key set by createDynamicEntryAp and by every set*Control method.
        EntityType entityType = newMainType.getAllEntities().get("entryentity");
        switch (valueType) {
            case "1":
            case "2":
                createBasePro(dimensionObj, entityType);
                break;
            case "3":
                createTextPro(dimensionObj, entityType);
                break;
            case "4":
                createIntegerPro(dimensionObj, entityType);
                break;
            case "5":
                createAmountPro(dimensionObj, entityType);
                break;
            case "6":
                createCheckBoxPro(dimensionObj, entityType);
                break;
			case "7":
				createDecimalPro(dimensionObj, entityType);
				break;
            default:
                break;
        }
    }

    /**
     * The layout id and key are both the field key, for example "text123". Width defaults to 120,
     * text is left-aligned, and update events fire on change.
     */
    public static EntryFieldAp createEntryFieldAp(String name, String key) {
        EntryFieldAp fieldAp = new EntryFieldAp();
		fieldAp.setId(key);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setKey(key);
        fieldAp.setBackColor("");
        fieldAp.setLock("");
        fieldAp.setHidden(false);
        fieldAp.setHyperlink(false);
        fieldAp.setFireUpdEvt(true);
        fieldAp.setWidth(new LocaleString("120"));
        fieldAp.setTextAlign(TEXT_ALIGN_LEFT);
        fieldAp.setQuickAddNew(false);
        return fieldAp;
    }
    
	/**
	 * Same as createEntryFieldAp except for right alignment. It is used for the amount and decimal
	 * columns so numbers line up.
	 */
	public static EntryFieldAp createEntryFieldRightAp(String name, String key) {
		EntryFieldAp fieldAp = new EntryFieldAp();
		fieldAp.setId(key);
		fieldAp.setName(new LocaleString(name));
		fieldAp.setKey(key);
		fieldAp.setBackColor("");
		fieldAp.setLock("");
		fieldAp.setHidden(false);
		fieldAp.setHyperlink(false);
		fieldAp.setFireUpdEvt(true);
		fieldAp.setWidth(new LocaleString("120"));
		fieldAp.setTextAlign("right");
		fieldAp.setQuickAddNew(false);
		return fieldAp;
	}

    /**
     * Entry layout keyed "entryentity", the same entity that createPropByType fills with
     * properties. getControls builds its runtime controls from it.
     */
    public static EntryAp createDynamicEntryAp() {
        EntryAp entryAp = new EntryAp();
        entryAp.setKey("entryentity");
        entryAp.setOrderAndFilter(1);
        entryAp.setWidth(new LocaleString("50%"));
        entryAp.setGrow(0);
        entryAp.setShrink(0);
        entryAp.setRowHeight("40px");
        return entryAp;
    }


    /**
     * Follows the same valuetype cases as createPropByType, so each property gets a matching
     * layout field. It returns null for an unmatched valuetype, or when a base data column's
     * entity cannot be resolved, and dynamicCreateEntryApItem skips null results. Only the base
     * data and text builders consult mustInputFieldMap, which is keyed by field key such as
     * "basedata123".
     */
    public static EntryFieldAp createEntryFieldByType(EntityMetadata entityMetadata, DynamicObject dimensionObj, Map<String, String> mustInputFieldMap) {
        String valueType = dimensionObj.getString("valuetype");
        String dimensionName = dimensionObj.getString("name");
        String dimensionId = dimensionObj.getString("id");
        String displayProp = dimensionObj.getString("displayproperty");
        EntryFieldAp dyCreateEntryFieldAp = null;
        switch (valueType) {
            case "1":
            case "2":
                dyCreateEntryFieldAp = createBaseEntryFieldAp(entityMetadata, dimensionObj, dimensionName, dimensionId, displayProp, mustInputFieldMap);
                break;
            case "3":
                dyCreateEntryFieldAp = createTextEntryFiledAp(entityMetadata, dimensionName, dimensionId , mustInputFieldMap);
                break;
            case "4":
                dyCreateEntryFieldAp = createIntegerEntryFiledAp(dimensionName, dimensionId);
                break;
            case "5":
                dyCreateEntryFieldAp = createAmountEntryFiledAp(entityMetadata, dimensionName, dimensionId);
                break;
            case "6":
                dyCreateEntryFieldAp = createCheckBoxEntryFiledAp(entityMetadata, dimensionName, dimensionId);
                break;
			case "7":
				dyCreateEntryFieldAp = createDecimalEntryFiledAp(dimensionName, dimensionId);
				break;
            default:
                break;
        }
        return dyCreateEntryFieldAp;
    }

    /**
     * The base entity id comes from one of three places: a fixed id for the salary item column, a
     * number lookup for "bd_currency" for the currency column, or CostCfgHelper for any dimension.
     */
    private static EntryFieldAp createBaseEntryFieldAp(EntityMetadata entityMetadata, DynamicObject dimensionObj, String dimensionName, String dimensionId, String displayProp, Map<String, String> mustInputFieldMap) {
        EntryFieldAp entryFieldAp = createEntryFieldAp(dimensionName, "basedata" + dimensionId);
        BasedataField basedataField = new BasedataField();
        String dEntityId ;
        if("10001".equals(dimensionId)) {
            dEntityId = "0/MC8E0/PCUW";
        } else if("10008".equals(dimensionId)) {
            dEntityId = MetadataDao.getIdByNumber("bd_currency", MetaCategory.Entity);
        } else {
            dEntityId = CostCfgHelper.getDentityId(dimensionObj);
        }
        // An unresolved entity id drops the whole column, since a null return is skipped by
        // dynamicCreateEntryApItem.
        if (SWCStringUtils.isEmpty(dEntityId)) {
            return null;
        }
        basedataField.setBaseEntityId(dEntityId);
        basedataField.setEntityMetadata(entityMetadata);
        if (!SWCStringUtils.isEmpty(displayProp)) {
        	// The displayproperty code is translated through StrategyConstants' map. Both fixed
        	// base data columns pass "2".
        	basedataField.setDisplayProp(StrategyConstants.getDisplayPropMap().get(displayProp));
        }
        // The field key "basedata" plus id equals the property name registered by createBasePro,
        // which is what binds the layout field to that property.
        basedataField.setKey(entryFieldAp.getKey());
        // The column is required only if the cost structure's must-input map contains its exact
        // key. Example: the map holds "basedata55", so dimension id 55 becomes required.
        if (mustInputFieldMap.containsKey("basedata" + dimensionId)) {
            basedataField.setMustInput(true);
        }
        entryFieldAp.setField(basedataField);
        return entryFieldAp;
    }

    private static EntryFieldAp createCheckBoxEntryFiledAp(EntityMetadata entityMetadata, String dimensionName, String dimensionId) {
        EntryFieldAp entryFieldAp = createEntryFieldAp(dimensionName, "checkbox" + dimensionId);
        String checkBoxKey = "checkbox" + dimensionId;
        CheckBoxField checkBoxField = new CheckBoxField();
        checkBoxField.setId(checkBoxKey);
        checkBoxField.setKey(checkBoxKey);
        checkBoxField.setEnableNull(false);
        checkBoxField.setDefValue(false);
        checkBoxField.setEntityMetadata(entityMetadata);
        entryFieldAp.setField(checkBoxField);
        // Overrides the 120 width from createEntryFieldAp, because a checkbox needs only a narrow
        // column.
        entryFieldAp.setWidth(new LocaleString("50px"));
        return entryFieldAp;
    }

    private static EntryFieldAp createIntegerEntryFiledAp(String dimensionName, String dimensionId) {
        EntryFieldAp entryFieldAp = createEntryFieldAp(dimensionName, "integer" + dimensionId);
        String integerKey = "integer" + dimensionId;
        IntegerField field = new IntegerField();
        field.setKey(integerKey);
        // Zero is displayed rather than left blank, and input is limited to 0 through 100.
        field.setZeroShow(true);
        field.setDataScope("[0,100]");
        entryFieldAp.setField(field);
        return entryFieldAp;
    }
    
	private static EntryFieldAp createDecimalEntryFiledAp(String dimensionName, String dimensionId) {
		EntryFieldAp entryFieldAp = createEntryFieldRightAp(dimensionName, "decimal" + dimensionId);
		String decimalKey = "decimal" + dimensionId;
		DecimalField decimalField = new DecimalField();
		decimalField.setKey(decimalKey);
		// Scale 6 and precision 23 match createDecimalPro, so the field and the property agree on
		// format. The range is [0,100].
		decimalField.setScale(6);
		decimalField.setPrecision(23);
		decimalField.setDataScope("[0,100]");
		entryFieldAp.setField(decimalField);
		return entryFieldAp;
	}

    private static EntryFieldAp createTextEntryFiledAp(EntityMetadata entityMetadata, String dimensionName, String dimensionId, Map<String, String> mustInputFieldMap ) {
        EntryFieldAp entryFieldAp = createEntryFieldAp(dimensionName, "text" + dimensionId);
        String textKey = "text" + dimensionId;
        TextField field = new TextField();
        field.setId(textKey);
        field.setKey(textKey);
        // The column name doubles as the placeholder shown in an empty cell.
        field.setEmptyText(new LocaleString(dimensionName));
        field.setEnableNull(false);
        field.setLockedEmptyTip(new LocaleString(""));
        field.setDefValue("");
        field.setEntityMetadata(entityMetadata);
        if (mustInputFieldMap.containsKey("text" + dimensionId)) {
            field.setMustInput(true);
        }
        entryFieldAp.setField(field);
        return entryFieldAp;
    }

    private static EntryFieldAp createAmountEntryFiledAp(EntityMetadata entityMetadata, String dimensionName, String dimensionId) {
		EntryFieldAp entryFieldAp = createEntryFieldRightAp(dimensionName, "amount" + dimensionId);
        String amountKey = "amount" + dimensionId;
        AmountField amountField = new AmountField();
        amountField.setKey(amountKey);
        amountField.setEntityMetadata(entityMetadata);
        // Amounts take their currency from the "basedata10008" column, which addNewFixColumn
        // always appends as the last column. Precision 23 and scale 10 match createAmountPro.
        amountField.setCurrencyFieldId("basedata10008");
        amountField.setPrecision(23);
		amountField.setScale(10);
        entryFieldAp.setField(amountField);
        return entryFieldAp;
    }

    /**
     * The base entity number is resolved the same way as in createBaseEntryFieldAp, but uses form
     * numbers instead of metadata ids. An empty result registers no property.
     */
    private static void createBasePro(DynamicObject dimensionObj, EntityType entityType) {
        String dimensionId = dimensionObj.getString("id");
        String dimensionName = dimensionObj.getString("name");
        String displayProp = dimensionObj.getString("displayproperty");
        String number ;
        if("10001".equals(dimensionId)) {
            number = "hsbs_salaryitem";
        } else if("10008".equals(dimensionId)) {
            number = "bd_currency";
        } else {
            number = CostCfgHelper.getFormNumber(dimensionObj);
        }
        if (SWCStringUtils.isEmpty(number)) {
            return;
        }
        // create ref property
        String propName = "basedata" + dimensionId;
        // A long property named "basedata" plus id plus "_id" holds the referenced record's id. It
        // is registered before the base data property, which links to it through setRefIdProp and
        // setRefIdPropName.
        LongProp refProp = new LongProp(true);
        refProp.setName(propName + "_id");
        // Both properties are excluded from the database, so these columns exist only in the
        // runtime model.
        refProp.setDbIgnore(true);
        entityType.registerSimpleProperty(refProp);
        // basedata property
        BasedataProp basedataProp = new BasedataProp();
        basedataProp.setName("basedata" + dimensionId);
        basedataProp.setDisplayName(new LocaleString(dimensionName));
        basedataProp.setBaseEntityId(number);
        if (!SWCStringUtils.isEmpty(displayProp)) {
        	basedataProp.setDisplayProp(StrategyConstants.getDisplayPropMap().get(displayProp));
        }
        basedataProp.setRefIdProp(refProp);
        basedataProp.setRefIdPropName(propName + "_id");
        basedataProp.setDbIgnore(true);
        basedataProp.setAlias("");
        // The complex type is loaded from the metadata cache using the same number set as the base
        // entity id, so the reference and its type describe one entity.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(number);
        basedataProp.setComplexType(dataEntityType);
        entityType.registerComplexProperty(basedataProp);
    }

    private static void createTextPro(DynamicObject dimensionObj, EntityType entityType) {
        String dimensionId = dimensionObj.getString("id");
        String dimensionName = dimensionObj.getString("name");
        TextProp textProp = new TextProp();
        // The property name "text" plus id matches the key built by createTextEntryFiledAp.
        textProp.setName("text" + dimensionId);
        textProp.setDisplayName(new LocaleString(dimensionName));
        textProp.setDefaultValue("");
        textProp.setDbIgnore(true);
        textProp.setDefValue("");
        textProp.setAlias(null);
        entityType.registerSimpleProperty(textProp);
    }

    private static void createCheckBoxPro(DynamicObject dimensionObj, EntityType entityType) {
        String dimensionId = dimensionObj.getString("id");
        String dimensionName = dimensionObj.getString("name");
        BooleanProp booleanProp = new BooleanProp();
        // The property name "checkbox" plus id matches the key built by
        // createCheckBoxEntryFiledAp.
        booleanProp.setName("checkbox" + dimensionId);
        booleanProp.setDisplayName(new LocaleString(dimensionName));
        booleanProp.setDefaultValue("");
        booleanProp.setDbIgnore(true);
        booleanProp.setDefValue("");
        booleanProp.setAlias(null);
        entityType.registerSimpleProperty(booleanProp);
    }

    private static void createAmountPro(DynamicObject dimensionObj, EntityType entityType) {
        String dimensionId = dimensionObj.getString("id");
        String dimensionName = dimensionObj.getString("name");
        AmountProp amountProp = new AmountProp();
        // The property name "amount" plus id matches the amount field key. Scale 10 and precision
        // 23 repeat the layout field's settings.
        amountProp.setName("amount" + dimensionId);
        amountProp.setDisplayName(new LocaleString(dimensionName));
        amountProp.setDbIgnore(true);
        amountProp.setAlias("");
        amountProp.setControlPropName("currencyfield");
		amountProp.setScale(10);
        amountProp.setPrecision(23);
        entityType.registerSimpleProperty(amountProp);
    }

    private static void createIntegerPro(DynamicObject dimensionObj, EntityType entityType) {
        String dimensionId = dimensionObj.getString("id");
        String dimensionName = dimensionObj.getString("name");
        IntegerProp prop = new IntegerProp();
        // The property name "integer" plus id matches the integer field key. The default of 0 fits
        // the zero-showing [0,100] field.
        prop.setName("integer" + dimensionId);
        prop.setDisplayName(new LocaleString(dimensionName));
        prop.setControlPropName("integerfield");
        prop.setDbIgnore(true);
        prop.setDefaultValue(0);
        entityType.registerSimpleProperty(prop);
    }
    
	private static void createDecimalPro(DynamicObject dimensionObj, EntityType entityType) {
		String dimensionId = dimensionObj.getString("id");
		String dimensionName = dimensionObj.getString("name");
		DecimalProp decimalProp = new DecimalProp();
		// The property name "decimal" plus id matches the decimal field key. Precision 23 and
		// scale 6 repeat the layout field's settings.
		decimalProp.setName("decimal" + dimensionId);
		decimalProp.setDisplayName(new LocaleString(dimensionName));
		decimalProp.setDbIgnore(true);
		decimalProp.setAlias("");
		decimalProp.setPrecision(23);
		decimalProp.setScale(6);
		entityType.registerSimpleProperty(decimalProp);
	}


    /**
     * Supplies a single-select picker with no batch fill, bound to "entryentity", in reply to the
     * form's control request for key. CostCfgHelper may return a filter for this key; when it
     * returns null, no filter is set.
     */
    public static void setBaseDataControl(OnGetControlArgs e, String key, IFormView view) {
        BasedataEdit basedataEdit = new BasedataEdit();
        basedataEdit.setKey(key);
        basedataEdit.setView(view);
        basedataEdit.setEntryKey("entryentity");
        basedataEdit.setEntryControlKey("entryentity");
        basedataEdit.setF7BatchFill(false);
        basedataEdit.setF7MultipleSelect(false);
        // The filter is chosen by field key, so each dimension column can limit its own picker.
        QFilter qFilter = CostCfgHelper.setAssistantQFilter(key);
        if (qFilter != null) {
            basedataEdit.setQFilter(qFilter);
        }
        e.setControl(basedataEdit);
    }

    /**
     * The integer, decimal, amount and checkbox editors also receive a lower-cased field key and
     * the view's model. The base data and text editors set neither.
     */
    public static void setIntegerControl(OnGetControlArgs e, String key, IFormView view) {
        IntegerEdit integerEdit = new IntegerEdit();
        integerEdit.setKey(key);
        integerEdit.setView(view);
        integerEdit.setEntryKey("entryentity");
        integerEdit.setEntryControlKey("entryentity");
        integerEdit.setFieldKey(key.toLowerCase());
        integerEdit.setModel(view.getModel());
        e.setControl(integerEdit);
    }
    
	public static void setDecimalControl(OnGetControlArgs e, String key, IFormView view) {
		DecimalEdit decimalEdit = new DecimalEdit();
		decimalEdit.setKey(key);
		decimalEdit.setView(view);
		decimalEdit.setEntryKey("entryentity");
		decimalEdit.setEntryControlKey("entryentity");
		decimalEdit.setFieldKey(key.toLowerCase());
		decimalEdit.setModel(view.getModel());
		e.setControl(decimalEdit);
	}

    public static void setAmountControl(OnGetControlArgs e, String key, IFormView view) {
        AmountEdit amountEdit = new AmountEdit();
        amountEdit.setKey(key);
        amountEdit.setView(view);
        amountEdit.setEntryKey("entryentity");
        amountEdit.setEntryControlKey("entryentity");
        amountEdit.setFieldKey(key.toLowerCase());
        amountEdit.setModel(view.getModel());
        e.setControl(amountEdit);
    }

    /**
     * A plain FieldEdit serves as the checkbox editor.
     */
    public static void setCheckBoxControl(OnGetControlArgs e, String key, IFormView view) {
        FieldEdit checkBoxEdit = new FieldEdit();
        checkBoxEdit.setKey(key);
        checkBoxEdit.setView(view);
        checkBoxEdit.setEntryKey("entryentity");
        checkBoxEdit.setEntryControlKey("entryentity");
        checkBoxEdit.setFieldKey(key.toLowerCase());
        checkBoxEdit.setModel(view.getModel());
        e.setControl(checkBoxEdit);
    }

    public static void setTextControl(OnGetControlArgs e, String key, IFormView view) {
        TextEdit textEdit = new TextEdit();
        textEdit.setKey(key);
        textEdit.setView(view);
        textEdit.setEntryKey("entryentity");
        textEdit.setEntryControlKey("entryentity");
        e.setControl(textEdit);
    }


    // 构建分录行的绑定数据
    public static List<Object> getRowBindValue(BindingContext arg ,IFormView view) {
        List<Object> entryRow = new ArrayList<>();
        entryRow.add(arg.getRowIndex());
        entryRow.add(arg.getRowIndex() + 1);
        if (arg.getDataEntity() instanceof DynamicObject && arg.getEntityEntityType() != null && arg
                .getEntityEntityType() instanceof TreeEntryType) {
            DynamicObject obj = (DynamicObject) arg.getDataEntity();
            entryRow.add(obj.getPkValue() + "");
            entryRow.add(obj.get("pid") + "");
            entryRow.add(obj.get("isGroupNode"));
        } else {
            entryRow.add(null);
            entryRow.add(null);
        }
		// Reads the salary item id and calculation currency id from the page cache, then queries
		// both records on every call. The column builders and the salary item and currency columns
		// depend on these keys being cached beforehand.
		SWCPageCache pageCache = new SWCPageCache(view);
		Long salaryItemId = pageCache.get("salaryitemid", Long.class);
		SWCDataServiceHelper salaryItemHelper = new SWCDataServiceHelper("hsbs_salaryitem");
		QFilter filter = new QFilter("id", "=", salaryItemId);
		DynamicObject salaryItemDy = salaryItemHelper.queryOne("id,name,number", new QFilter[] { filter });
		String salaryItemName = salaryItemDy.getString("name");
		String salaryItemNumber = salaryItemDy.getString("number");
		
		Long calCurrencyId = pageCache.get("calcurrencyid", Long.class);
		SWCDataServiceHelper currencyHelper = new SWCDataServiceHelper("bd_currency");
		QFilter currencyFilter = new QFilter("id", "=", calCurrencyId);
		DynamicObject currencyDy = currencyHelper.queryOne("id,name,number", new QFilter[] { currencyFilter });
		String currencyName = currencyDy.getString("name");
		String currencyNumber = currencyDy.getString("number");
		
        // Controls are rebuilt from metadata for each row through getControls, so their order
        // follows the column order from addNewFixColumn.
        for (Control ctl : getControls(view)) {
            Object formatVal = null;
            List<OperationColItem> operationColItems = new ArrayList<OperationColItem>();

            if (ctl instanceof FieldEdit) {
                FieldEdit fldEdit = (FieldEdit) ctl;
                if (fldEdit instanceof LargeTextOtherEdit) {
                    // Large text editors first read the companion "<fieldkey>_tag" value of this
                    // row from the model, and fall back to the bound value when the tag is blank.
                    formatVal = view.getModel().getValue(fldEdit.getFieldKey() + "_tag", arg.getRowIndex());
                    if (StringUtils.isBlank(formatVal) && StringUtils.isNotBlank(fldEdit.getBindingValue(arg))) {
                        formatVal = fldEdit.getBindingValue(arg);
                    }
				} else if ("basedata10001".equals(fldEdit.getKey())) {
					// The salary item column shows the cached salary item as number, name, number,
					// whatever the row's own data holds. The currency column below is filled the
					// same way from the cached currency.
					formatVal = new String[] { salaryItemNumber, salaryItemName, salaryItemNumber };
				} else if ("basedata10008".equals(fldEdit.getKey())) {
					formatVal = new String[] { currencyNumber, currencyName, currencyNumber };
				} else {
                    formatVal = fldEdit.getBindingValue(arg);
                }
            } else if (ctl instanceof OperationColumn) {
                List<OperationColItem> itemList = ((OperationColumn) ctl).getOperationColItems();
                for (OperationColItem operationColItem : itemList) {
                    // Each operation item is copied, so binding it for this row leaves the
                    // control's own item list unchanged.
                    OperationColItem newOperationColItem = new OperationColItem(operationColItem);
                    operationColItems.add(newOperationColItem);
                }
                formatVal = operationColItems;
            }

            // The event wraps the control, the row entity and the raw value, and getFormatValue
            // returns the value that is stored. Flat fields and other control types add nothing to
            // the row.
            PackageDataEvent packageDataEvent = new PackageDataEvent(ctl, (DynamicObject) arg.getDataEntity(), formatVal);
            if (ctl instanceof OperationColumn) {
                entryRow.add(((OperationColumn) ctl).getBindingOperationColItems(operationColItems));
            } else if (ctl instanceof FieldEdit && !((FieldEdit)ctl).isFlatField()) {
                entryRow.add(packageDataEvent.getFormatValue());
            }
        }
        // Four empty maps close the row list after the per-control values.
        entryRow.add(new HashMap<>(0));
        entryRow.add(new HashMap<>(0));
        entryRow.add(new HashMap<>(0));
        entryRow.add(new HashMap<>(0));
        return entryRow;
    }

    private static List<Control> getControls(IFormView view) {
        // Lays out the same columns as the form by reading the runtime metadata of
        // "pcs_costcustomizescheme". A parent view is required, because its page id forms both the
        // app cache name and the key that hold the cost structure id.
        EntryAp dynamicEntryAp =  createDynamicEntryAp();
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(
                MetadataDao.getIdByNumber("pcs_costcustomizescheme", MetaCategory.Entity),
                MetaCategory.Entity);
        String parentPageId = view.getParentView().getPageId();
		IAppCache appCache = AppCache.get("cache_coststruid_key" + parentPageId);
		Long costStruId = appCache.get("cache_coststruid_key" + parentPageId, Long.class);
        dynamicCreateEntryApItem(dynamicEntryAp, entityMetadata, costStruId);
        // buildRuntimeControl turns the entry layout into a container whose items are the column
        // controls.
        Container container = (Container) dynamicEntryAp.buildRuntimeControl();
        //实际生成的控件在Items中
        return container.getItems();
    }
	

    /**
     * 根据维度动态创建表头
     * 
     * @param dynamicEntryAp
     * @param entityMetadata
     * @param costStruId 
     */
	public static void dynamicCreateEntryApItem(EntryAp dynamicEntryAp, EntityMetadata entityMetadata, Long costStruId) {
		// Dimensions are fetched already sorted for the cost structure, and the fixed columns are
		// wrapped around them. The must-input map from the same structure decides which base data
		// and text columns are required.
		List<DynamicObject> dimensionObjList = CostCfgHelper.getSortedDimensionList(costStruId, null ,"");
		List<DynamicObject> newColumnList = CostCustomCreateEntryHelper.addNewFixColumn(dimensionObjList );
        Map<String, String> mustInputFieldMap = CostAllocationHelper.queryCostStruMustInputField(costStruId);

		for (DynamicObject dynamicObject : newColumnList) {
		    EntryFieldAp groupAp = CostCustomCreateEntryHelper.createEntryFieldByType(entityMetadata, dynamicObject,mustInputFieldMap);
			// Columns whose layout could not be built are skipped, so the grid can have fewer
			// columns than newColumnList.
			if (groupAp != null) {
			    dynamicEntryAp.getItems().add(groupAp);
			}
		}
	}
	

	/**
	 * Same layout settings as createDynamicEntryAp, keyed "calresultentity" instead. Nothing here
	 * adds items or properties to it.
	 */
	public static EntryAp createCalDynamicEntryAp() {
		EntryAp entryAp = new EntryAp();
		entryAp.setKey("calresultentity");
		entryAp.setOrderAndFilter(1);
		entryAp.setWidth(new LocaleString("50%"));
		entryAp.setGrow(0);
		entryAp.setShrink(0);
		entryAp.setRowHeight("40px");
		return entryAp;
	}


}
