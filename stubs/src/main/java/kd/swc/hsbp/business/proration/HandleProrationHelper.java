// Stand-in for the sibling module, written from the project's calls: the child calculation tables of
// prorated ones; the stand-in has none.
package kd.swc.hsbp.business.proration;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HandleProrationHelper {

    public static DynamicObject[] getProrationChildDataList(List<Long> calTableIds) {
        return null;
    }
}
