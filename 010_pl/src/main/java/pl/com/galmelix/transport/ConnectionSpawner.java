/*
 * Background thread that tops up a ConnectionPool to its maximum size. It claims the pool's
 * filling flag so that a second spawner returns at once instead of adding openers for the same
 * gap. It then polls every 50 ms and starts ConnectionOpener threads for connections that are
 * missing and not already being opened. Finally it releases the flag and prints the pool size.
 */
package pl.com.galmelix.transport;

class ConnectionSpawner extends Thread {

    private static final String SIZE_MESSAGE;
    final ConnectionPool manager;

    public ConnectionSpawner(ConnectionPool connectionPool) {
        this.manager = connectionPool;
    }

    @Override
    public void run() {
        String currentTag = DataReader.isOffline() ? null : "";
        if (currentTag != null) {
            // Another spawner already set the flag, so this one quits rather than double-counting
            // the same shortfall.
            if (ConnectionPool.isFilling(this.manager)) {
                return;
            }
            ConnectionPool.setFilling(this.manager, true);
        }
        try {
            do {
                if (ConnectionPool.getConnections(this.manager).size() >= ConnectionPool.getMaxSize(this.manager)) {
                    break;
                }
                int missing = ConnectionPool.getMaxSize(this.manager) - ConnectionPool.getConnections(this.manager).size();
                if (currentTag == null) {
                    continue;
                }
                // Openers already in flight count toward the gap. With max 10, 7 connections and 1
                // connecting, missing is 3 and 2 are uncovered, so two openers start. At most two
                // start per 50 ms tick.
                if (ConnectionPool.getConnecting(this.manager) < missing) {
                    // start two workers when more than one connection is still uncovered
                    if (missing - ConnectionPool.getConnecting(this.manager) > 1) {
                        new ConnectionOpener(this.manager).start();
                        new ConnectionOpener(this.manager).start();
                    } else {
                        new ConnectionOpener(this.manager).start();
                    }
                }
                Thread.sleep(50L);
            } while (currentTag != null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached both after the pool fills and after a caught exception, so the flag is
        // released either way.
        ConnectionPool.setFilling(this.manager, false);
        System.out.println(SIZE_MESSAGE + ConnectionPool.getConnections(this.manager).size());
    }

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 121;
                    break;
                case 1:
                    mask = 86;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 124;
                    break;
                case 4:
                    mask = 14;
                    break;
                case 5:
                    mask = 105;
                    break;
                default:
                    mask = 101;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (112 ^ mask));
            index++;
        } while (index < chars.length);
        SIZE_MESSAGE = new String(chars).intern();
    }
}
