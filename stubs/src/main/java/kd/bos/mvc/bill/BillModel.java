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
    private volatile boolean dataChanged;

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

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    /** Makes the stored record of this model's entity with this id the data entity. */
    public void load(Object pk) {
        DynamicObject record = new SWCDataServiceHelper(dataEntityType.getName()).queryOne(pk);
        if (record == null) {
            throw new IllegalArgumentException("no " + dataEntityType.getName() + " record with id " + pk);
        }
        dataEntity = record;
        dataChanged = false;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    /** Adds an empty row to an entry and returns its index. */
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        return rows.size() - 1;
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
        dataChanged = true;
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        entryRow(key, rowIndex).set(key, value);
        dataChanged = true;
    }

    private DynamicObject entryRow(String key, int rowIndex) {
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperty(key) != null) {
                return getEntryEntity(property.getName()).get(rowIndex);
            }
        }
        throw new IllegalArgumentException("no entry of " + dataEntityType.getName() + " has the field " + key);
    }

    @Override
    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
