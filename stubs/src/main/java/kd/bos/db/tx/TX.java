// Stand-in for the host platform, written from the project's calls: transactions on this thread's
// connection. required() joins a running transaction; requiresNew() inside one works on a savepoint.
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle(false);
    }

    public static TXHandle requiresNew() {
        return new TXHandle(true);
    }
}
