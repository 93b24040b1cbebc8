// Stand-in for the sibling module, written from the project's calls: a call to a service of another
// application's server. There is no such server here: the stand-in records each call (application,
// service, method, arguments) so a caller can read it back, and does nothing else.
package kd.swc.hsbp.common.util;

import java.util.ArrayList;
import java.util.List;

public class SWCMServiceUtils {

    /** One recorded call. */
    public record Call(String appId, String serviceName, String methodName, Object[] args) {
    }

    private static final List<Call> CALLS = new ArrayList<>();

    public static Object invokeSWCService(String appId, String serviceName, String methodName, Object[] args) {
        synchronized (CALLS) {
            CALLS.add(new Call(appId, serviceName, methodName, args));
        }
        return null;
    }

    /** The calls recorded so far, oldest first. */
    public static List<Call> getCalls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    public static void clearCalls() {
        synchronized (CALLS) {
            CALLS.clear();
        }
    }
}
