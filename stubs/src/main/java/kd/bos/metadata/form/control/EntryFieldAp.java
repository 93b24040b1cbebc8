// Stand-in for the host platform, written from the project's calls: the design metadata of a column of an entry grid.
package kd.bos.metadata.form.control;

import kd.bos.entity.Tips;

public class EntryFieldAp extends FieldAp {

    private Tips ctlTips;

    public Tips getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }
}
