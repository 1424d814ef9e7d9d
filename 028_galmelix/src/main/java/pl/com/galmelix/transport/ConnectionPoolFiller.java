/*
 * Tops up a ConnectionPool on its own thread until the pool's connection list reaches its maximum
 * size, then prints the resulting size. Each round it starts ConnectionOpener threads and sleeps
 * 50 ms. It reads a pool-level filling flag first, so a filler that finds the flag set returns
 * without doing anything.
 */
package pl.com.galmelix.transport;

class ConnectionPoolFiller extends Thread {

    final ConnectionPool pool;

    public ConnectionPoolFiller(ConnectionPool pool) {

        this.pool = pool;
    }

    @Override
    public void run() {

        // do not allow multiple connections fillers to work concurrently
        if (!ConnectionPool.isFilling(pool)) {

            ConnectionPool.setFilling(pool, true);

            try {

                while (ConnectionPool.getConnections(pool).size() < ConnectionPool.getMaxSize(pool)) {

                    int connsToThrowIn = ConnectionPool.getMaxSize(pool) - ConnectionPool.getConnections(pool).size();
                    // Only missing slots not already covered by openers in flight count. With max
                    // 10, 6 connections and 1 connecting, 4 are missing and 3 uncovered, so two
                    // openers start; with 1 uncovered one starts, and with none this round starts
                    // nothing.
                    if (ConnectionPool.getConnecting(pool) < connsToThrowIn) {
                        if ((connsToThrowIn - ConnectionPool.getConnecting(pool)) > 1) {

                            // more than one connection missing: open two at once

                            new ConnectionOpener(pool).start();
                            new ConnectionOpener(pool).start();
                        } else {
                            new ConnectionOpener(pool).start();
                        }
                    }

                    // give the openers time before checking the pool again
                    Thread.sleep(50L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after a normal exit or a caught exception, so the flag is cleared either way.
            ConnectionPool.setFilling(pool, false);
            System.out.println(new StringBuilder(logPrefix).append(ConnectionPool.getConnections(pool).size()).toString());
        }
    }

    private static final String logPrefix;
    static {
        char data[] = "".toCharArray();
        char data2[];
        int length = (data2 = data).length;
        for (int i = 0; i < length; i++) {
            char c = data2[i];
            data2[i] = (char) (c ^ (i % 5 == 0 ? 'r' : i % 5 == 1 ? '\'' : i % 5 == 2 ? 'n' : i % 5 == 3 ? '*' : ']'));
        }
        logPrefix = new String(data).intern();
    }
}
