// Stand-in for the host platform, written from the project's calls: the row a grid cell is bound to.
package kd.bos.form;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BindingContext {

    private final DynamicObjectType entityEntityType;
    private final Object dataEntity;
    private final int rowIndex;

    public BindingContext(DynamicObjectType entityEntityType, Object dataEntity, int rowIndex) {
        this.entityEntityType = entityEntityType;
        this.dataEntity = dataEntity;
        this.rowIndex = rowIndex;
    }

    public DynamicObjectType getEntityEntityType() {
        return entityEntityType;
    }

    public Object getDataEntity() {
        return dataEntity;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
