// Stand-in for the host platform, written from the project's calls: the base-data sharing filter of an
// organisation; the stand-in lets an organisation use the records it created.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityNumber, long orgId) {
        return new QFilter("createorg", "=", orgId);
    }
}
