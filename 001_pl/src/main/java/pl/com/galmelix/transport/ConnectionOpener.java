/*
 * Opens one HTTP connection to the pool's URL on its own thread, wraps it in a
 * DelegatingHttpConnection and adds it to the pool's shared list while holding that list's lock,
 * keeping the pool's in-flight count raised meanwhile.
 */
package pl.com.galmelix.transport;

import java.net.HttpURLConnection;

class ConnectionOpener extends Thread {

    final ConnectionPool pool;

    public ConnectionOpener(ConnectionPool pool) {
        this.pool = pool;
    }

    @Override
    public void run() {
        ConnectionPool current = this.pool;
        // Raising the in-flight counter lets PoolFiller count this attempt as pending.
        ConnectionPool.setConnecting(current, ConnectionPool.getConnecting(current) + 1);

        try {
            HttpURLConnection connection = (HttpURLConnection) ConnectionPool.getUrl(this.pool).openConnection();
            DelegatingHttpConnection pooled = new DelegatingHttpConnection(this.pool, connection);
            synchronized (ConnectionPool.getConnections(this.pool)) {
                ConnectionPool.getConnections(this.pool).add(pooled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ConnectionPool after = this.pool;
        // Lowered on both success and failure, because the catch does not rethrow.
        ConnectionPool.setConnecting(after, ConnectionPool.getConnecting(after) - 1);
    }
}
