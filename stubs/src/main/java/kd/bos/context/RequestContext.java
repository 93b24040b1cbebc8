// Stand-in for the host platform, written from the project's calls: who the current request runs for
// (user, tenant, account), held per thread; a new thread starts with the default user.
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private long currUserId = Long.getLong("pcs.user", 1L);
    private String tenantId = System.getProperty("pcs.tenant", "tenant");
    private String accountId = System.getProperty("pcs.account", "account");

    public static RequestContext get() {
        return CURRENT.get();
    }

    /** Makes a copy of the context the current one on this thread. */
    public static void copyAndSet(RequestContext context) {
        RequestContext copy = new RequestContext();
        copy.currUserId = context.currUserId;
        copy.tenantId = context.tenantId;
        copy.accountId = context.accountId;
        CURRENT.set(copy);
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }
}
