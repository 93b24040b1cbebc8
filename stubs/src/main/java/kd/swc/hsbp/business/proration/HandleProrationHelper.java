// Stand-in for the sibling module, written from the project's calls: the child calculation tables of
// prorated ones: the hsas_calperson rows whose prorationparent is among the given ids.
package kd.swc.hsbp.business.proration;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ObjectStore;
import kd.bos.orm.query.QFilter;

public class HandleProrationHelper {

    public static DynamicObject[] getProrationChildDataList(List<Long> calTableIds) {
        return ObjectStore.query("hsas_calperson", new QFilter[] {new QFilter("prorationparent", "in", calTableIds)}, null)
            .toArray(new DynamicObject[0]);
    }
}
