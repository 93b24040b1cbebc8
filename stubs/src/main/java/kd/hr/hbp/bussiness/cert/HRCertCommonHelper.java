// Stand-in for the sibling module, written from the project's calls: the licence check. The stand-in
// holds no licence, so it always refuses: there is never a group id, whatever is asked or set.
package kd.hr.hbp.bussiness.cert;

public final class HRCertCommonHelper {

    private HRCertCommonHelper() {
    }

    public static String getGroupIdByBizObjID(String appId, String bizObjId) {
        return null;
    }
}
