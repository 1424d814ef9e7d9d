package pl.com.galmelix.transport;

import java.net.HttpURLConnection;

class ConnectionThread extends Thread {

    final ConnectionPool owner;

    public ConnectionThread(ConnectionPool cp) {
        owner = cp;
    }

    @Override
    public void run() {
        ConnectionPool.threadStarted(owner);
        try {
            HttpURLConnection conn = (HttpURLConnection) ConnectionPool.getUrl(owner).openConnection();
            PooledConnection pc = new PooledConnection(owner, conn);
            synchronized (ConnectionPool.getConnections(owner)) {
                ConnectionPool.getConnections(owner).add(pc);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ConnectionPool.threadFinished(owner);
    }
}
