package pl.com.galmelix.transport;

import java.net.HttpURLConnection;

/**
 * Class : ConnectionOpenerThread.java
 * Description : a thread opening connections for the
 * connection pool
 * 
 *
 */
class ConnectionOpenerThread extends Thread {

  final ConnectionPool pool;

  public ConnectionOpenerThread(ConnectionPool p) {
    pool = p;
  }

  public void run() {
    ConnectionPool.setConnecting(pool, ConnectionPool.getConnecting(pool) + 1);
    try {
      // open a new connection
      HttpURLConnection uc = (HttpURLConnection)ConnectionPool
        .getUrl(pool).openConnection();
      // add it to the pool
      DelegatingHttpConnection abc = new DelegatingHttpConnection(pool, uc);
      synchronized (ConnectionPool.getConnections(pool)) {
        ConnectionPool.getConnections(pool).add(abc);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    ConnectionPool.setConnecting(pool, ConnectionPool.getConnecting(pool) - 1);
  }
}
