/*
 * Tops up a ConnectionPool toward its maximum size on a background thread. The pool's filling flag
 * keeps a second filler from working at once. While the list is short, each 50 ms pass starts
 * ConnectionOpener threads for slots not already covered by in-flight opens, at most two per pass.
 * Finally it prints the prefix with the connection count.
 */
package pl.com.galmelix.transport;

class PoolFiller extends Thread {

    final ConnectionPool pool;

    /**
     * Printed just before the pool size once filling ends.
     */
    private static final String logPrefix;

    // Decodes the log prefix.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int salt;
            switch (index % 7) {
                case 0:
                    salt = 50;
                    break;
                case 1:
                    salt = 66;
                    break;
                case 2:
                    salt = 86;
                    break;
                case 3:
                    salt = 5;
                    break;
                case 4:
                    salt = 108;
                    break;
                case 5:
                    salt = 85;
                    break;
                default:
                    salt = 99;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (55 ^ salt));
            index++;
        } while (index < chars.length);
        logPrefix = new String(chars).intern();
    }

    public PoolFiller(ConnectionPool pool) {
        this.pool = pool;
    }

    @Override
    public void run() {
        // Another filler already owns the flag, so this one leaves without touching it.
        if (ConnectionPool.isFilling(this.pool)) {
            return;
        }

        ConnectionPool.setFilling(this.pool, true);

        try {
            while (ConnectionPool.getConnections(this.pool).size() < ConnectionPool.getMaxSize(this.pool)) {
                int missing = ConnectionPool.getMaxSize(this.pool) - ConnectionPool.getConnections(this.pool).size();
                if (ConnectionPool.getConnecting(this.pool) < missing) {
                    // Example: max 10, 6 open, 1 connecting gives missing 4 and toOpen 3, so two
                    // openers start this pass.
                    int toOpen = missing - ConnectionPool.getConnecting(this.pool);
                    if (toOpen > 1) {
                        (new ConnectionOpener(this.pool)).start();
                        (new ConnectionOpener(this.pool)).start();
                    } else {
                        (new ConnectionOpener(this.pool)).start();
                    }
                }

                // The pause lets started openers add their connections or raise the counter before
                // missing is recomputed.
                Thread.sleep(50L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached even after an exception, so later fillers are not blocked.
        ConnectionPool.setFilling(this.pool, false);
        System.out.println((new StringBuilder(logPrefix).append(ConnectionPool.getConnections(this.pool).size())).toString());
    }
}
