// Stand-in for the host platform, written from the project's calls: the data model of a form: its data entity and entries.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObjectCollection getEntryEntity(String entryKey);

    Object getValue(String key);

    /** The value of an entry field in the given row of its entry. */
    Object getValue(String key, int rowIndex);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);

    void setDataChanged(boolean dataChanged);
}
