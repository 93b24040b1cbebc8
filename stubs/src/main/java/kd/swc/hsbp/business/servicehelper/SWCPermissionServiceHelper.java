// Stand-in for the sibling module, written from the project's calls: permissions. It grants
// everything and adds no data rule: every permission is held, every organisation is permitted, the
// data-rule filters are none (null, or an empty list where a null list means "no access"), and the
// permitted payroll sets are null, which the callers read as "not restricted".
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class SWCPermissionServiceHelper {

    public static boolean hasPerm(long userId, String appId, String entityNumber, String permItemId) {
        return true;
    }

    public static HasPermOrgResult getPermOrgs(String appId, String entityNumber) {
        return new HasPermOrgResult(true, new ArrayList<>());
    }

    public static List<QFilter> getAuthorizedDataRuleQFilter(String appId, String entityNumber, String permItemId) {
        return new ArrayList<>();
    }

    public static QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propKey,
        String permItemId) {
        return null;
    }

    public static Set<Long> getPayrollCalSetByPermItem(String appId, String entityNumber, String permItemId) {
        return null;
    }

    public static Set<Long> getPayrollGrpSetByPermItem(String appId, String entityNumber, String permItemId) {
        return null;
    }
}
