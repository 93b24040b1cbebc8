// Stand-in for the host platform, written from the project's calls: a transaction; close() commits it,
// or rolls it back when it or a joined part was marked.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;

import kd.bos.db.DB;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * In this stub the first handle on a thread owns the JDBC commit. An inner requiresNew handle
 * rolls back only to its savepoint, while a mark on any other inner handle rolls back the whole
 * transaction.
 */
public class TXHandle {

    private static final ThreadLocal<boolean[]> ROLLBACK_ONLY = new ThreadLocal<>();

    private final Connection connection;
    private final boolean owner;
    private Savepoint savepoint;
    private boolean rollback;

    TXHandle(boolean requiresNew) {
        connection = DB.getConnection();
        try {
            owner = connection.getAutoCommit();
            if (owner) {
                connection.setAutoCommit(false);
                ROLLBACK_ONLY.set(new boolean[1]);
            } else if (requiresNew) {
                savepoint = connection.setSavepoint();
            }
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }

    public void markRollback() {
        rollback = true;
        if (savepoint == null && ROLLBACK_ONLY.get() != null) {
            ROLLBACK_ONLY.get()[0] = true;
        }
    }

    public void close() {
        try {
            if (owner) {
                if (rollback || ROLLBACK_ONLY.get()[0]) {
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.setAutoCommit(true);
                ROLLBACK_ONLY.remove();
            } else if (savepoint != null) {
                if (rollback) {
                    connection.rollback(savepoint);
                } else {
                    connection.releaseSavepoint(savepoint);
                }
            }
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }
}
