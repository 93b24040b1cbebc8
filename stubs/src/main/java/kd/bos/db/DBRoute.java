// Stand-in for the host platform, written from the project's calls: a database route. Every route
// reaches the one in-process store.
package kd.bos.db;

public class DBRoute {

    private DBRoute(String routeKey) {
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }
}
