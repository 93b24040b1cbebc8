// Stand-in for the host platform, written from the project's calls: the data model of a form over one data entity of the
// form's entity type; an entry field is read and written in a row of the entry that holds it.
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class BillModel implements IDataModel {

    private final MainEntityType dataEntityType;
    private volatile DynamicObject dataEntity;

    public BillModel(MainEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
        this.dataEntity = new DynamicObject(dataEntityType);
    }

    public MainEntityType getDataEntityType() {
        return dataEntityType;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** Makes the stored record of this model's entity with this id the data entity. */
    public void load(Object pk) {
        DynamicObject record = new SWCDataServiceHelper(dataEntityType.getName()).queryOne(pk);
        if (record == null) {
            throw new IllegalArgumentException("no " + dataEntityType.getName() + " record with id " + pk);
        }
        dataEntity = record;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        return entryRow(key, rowIndex).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        entryRow(key, rowIndex).set(key, value);
    }

    private DynamicObject entryRow(String key, int rowIndex) {
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperty(key) != null) {
                return getEntryEntity(property.getName()).get(rowIndex);
            }
        }
        throw new IllegalArgumentException("no entry of " + dataEntityType.getName() + " has the field " + key);
    }

    /** Nothing here reads whether the data changed. */
    @Override
    public void setDataChanged(boolean dataChanged) {
    }
}
