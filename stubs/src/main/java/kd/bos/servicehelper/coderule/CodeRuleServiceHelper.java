// Stand-in for the host platform, written from the project's calls: the next number of an entity's
// code rule (the same counters as kd.bos.servicehelper.CodeRuleServiceHelper).
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    public static String getNumber(String entityName, DynamicObject record, String orgId) {
        return kd.bos.servicehelper.CodeRuleServiceHelper.getNumber(entityName, record, orgId);
    }
}
