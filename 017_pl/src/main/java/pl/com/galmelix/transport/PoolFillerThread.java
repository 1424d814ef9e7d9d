package pl.com.galmelix.transport;

/**
 * Class : PoolFillerThread.java
 * Description : a thread filling the pool with connections
 * when called
 * 
 *
 */
class PoolFillerThread extends Thread {

  // repeating key used to unmask the text below
  private static final int[] MASK = {118, 88, 25, 59, 33};

  // printed in front of the pool size
  private static final String POOL_SIZE_LABEL = unmask("");

  final ConnectionPool pool;

  // each character is XOR-ed with the key value at its position
  private static String unmask(String masked) {
    char[] chars = masked.toCharArray();
    for (int pos = 0; pos < chars.length; pos++) {
      chars[pos] ^= MASK[pos % 5];
    }
    return new String(chars).intern();
  }

  public PoolFillerThread(ConnectionPool p) {
    pool = p;
  }

  public void run() {
    if (ConnectionPool.isFilling(pool)) {
      return;
    } else {
      ConnectionPool.setFilling(pool, true);
    }

    try {
      // wait for connections to generate
      while (ConnectionPool.getConnections(pool).size() < ConnectionPool.getMaxSize(pool)) {
        int still_to_go = ConnectionPool.getMaxSize(pool) - ConnectionPool.getConnections(pool).size();
        if (ConnectionPool.getConnecting(pool) < still_to_go) {
          // adjust needed threads number with lag factored in
          if ((still_to_go - ConnectionPool.getConnecting(pool)) > 1) {
            new ConnectionOpenerThread(pool).start();
            new ConnectionOpenerThread(pool).start();
          } else 

          new ConnectionOpenerThread(pool).start();

        }
        Thread.sleep(50);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    ConnectionPool.setFilling(pool, false);
    System.out.println(POOL_SIZE_LABEL +
      ConnectionPool.getConnections(pool).size());
  }
}
