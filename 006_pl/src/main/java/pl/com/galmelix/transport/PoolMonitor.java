/*
 * Runs as a background thread that tops up a ConnectionPool until it holds its maximum number of
 * connections. It returns at once if the pool's filling flag is already set, and otherwise sets
 * it. Every 50 ms it starts ConnectionOpener threads for the part of the shortfall not already
 * being connected, at most two per pass, and on exit it clears the flag and prints the connection
 * count.
 */
package pl.com.galmelix.transport;

class PoolMonitor extends Thread {
    final ConnectionPool owner;

    public PoolMonitor(ConnectionPool connectionpool) {
        owner = connectionpool;
    }

    @Override
    public void run() {
        if (!ConnectionPool.isFilling(owner))
            ConnectionPool.setFilling(owner, true);
        else
            return;
        try {
            while (ConnectionPool.getConnections(owner).size() < ConnectionPool.getMaxSize(owner)) {
                int i;
                i = ConnectionPool.getMaxSize(owner) - ConnectionPool.getConnections(owner).size();
                // Openers already connecting count against the shortfall: max 10, 4 open and 5
                // connecting gives i = 6, and since 6 - 5 = 1, only one opener starts.
                if (ConnectionPool.getConnecting(owner) < i) {
                    if (i - ConnectionPool.getConnecting(owner) > 1) {
                        (new ConnectionOpener(owner)).start();
                        (new ConnectionOpener(owner)).start();
                    } else {
                        (new ConnectionOpener(owner)).start();
                    }
                }
                // The pause lets openers started in this pass make progress before the shortfall
                // is measured again.
                Thread.sleep(50L);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached after a normal finish or a caught exception, so a later monitor can fill the
        // pool again.
        ConnectionPool.setFilling(owner, false);
        System.out.println(logPrefix + ConnectionPool.getConnections(owner).size());
    }

    private static final String logPrefix;
    static {
        logPrefix = decode("", 116);
    }

    private static String decode(String s, int seed) {
        char[] chars = s.toCharArray();
        int ix = 0;
        do {
            chars[ix] = (char) (chars[ix] ^ (seed ^ keyFor(ix)));
            ix++;
        } while (ix < chars.length);
        return new String(chars).intern();
    }

    private static int keyFor(int ix) {
        switch (ix % 7) {
            case 0:
                return 28;
            case 1:
                return 62;
            case 2:
                return 78;
            case 3:
                return 19;
            case 4:
                return 71;
            case 5:
                return 21;
            default:
                return 79;
        }
    }

}
