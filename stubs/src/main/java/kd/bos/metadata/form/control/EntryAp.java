// Stand-in for the host platform, written from the project's calls: the design metadata of an entry grid and its columns.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;
import kd.bos.form.field.FieldEdit;

public class EntryAp {

    private String key;
    private LocaleString width;
    private String rowHeight;
    private int orderAndFilter;
    private int grow;
    private int shrink;
    private final List<EntryFieldAp> items = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<EntryFieldAp> getItems() {
        return items;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public void setRowHeight(String rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setOrderAndFilter(int orderAndFilter) {
        this.orderAndFilter = orderAndFilter;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    /** The grid at run time: a container holding the editor of each column, bound to this entry. */
    public Container buildRuntimeControl() {
        Container grid = new Container();
        grid.setKey(key);
        for (EntryFieldAp item : items) {
            FieldEdit editor = item.buildRuntimeControl();
            editor.setEntryKey(key);
            editor.setEntryControlKey(key);
            grid.getItems().add(editor);
        }
        return grid;
    }
}
