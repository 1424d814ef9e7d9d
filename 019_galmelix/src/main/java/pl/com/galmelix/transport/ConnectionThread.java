/*
 * Worker thread that opens one HTTP connection to the owning pool's URL, wraps it in a
 * DelegatingHttpConnection and appends it to the pool's shared connection list, holding the pool's
 * in-progress counter up while it works.
 */
package pl.com.galmelix.transport;

import java.net.HttpURLConnection;

class ConnectionThread extends Thread {

    final ConnectionPool owner;

    public ConnectionThread(ConnectionPool cp) {
        owner = cp;
    }

    @Override
    public void run() {
        ConnectionPool.setConnecting(owner, ConnectionPool.getConnecting(owner) + 1);
        try {
            HttpURLConnection conn = (HttpURLConnection) ConnectionPool.getUrl(owner).openConnection();
            DelegatingHttpConnection pc = new DelegatingHttpConnection(owner, conn);
            synchronized (ConnectionPool.getConnections(owner)) {
                ConnectionPool.getConnections(owner).add(pc);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached after success or after a caught exception, so the counter is restored either
        // way.
        ConnectionPool.setConnecting(owner, ConnectionPool.getConnecting(owner) - 1);
    }
}
