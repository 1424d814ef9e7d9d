/*
 * A background thread that tops a ConnectionPool up to its maximum size by starting
 * ConnectionOpener threads, rechecking every 50 ms, then prints a prefix and the final connection
 * count. When a current tag exists, it returns at once if the pool's filling flag is already set,
 * and otherwise sets the flag. The flag is cleared when run ends, including after an exception.
 */
package pl.com.galmelix.transport;

class PoolMaintainer extends Thread {

    final ConnectionPool pool;
    private static final String logPrefix;

    static {
        // decodes the obfuscated log prefix
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 86;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 10;
                    break;
                case 4:
                    mask = 104;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (79 ^ mask));
            index++;
        } while (index < chars.length);
        logPrefix = new String(chars).intern();
    }

    public PoolMaintainer(ConnectionPool pool) {
        this.pool = pool;
    }

    @Override
    public void run() {
        String tag = DataReader.getCurrentTag();
        // The flag is read before the tag check, but it only matters when a tag exists.
        boolean alreadyFilling = ConnectionPool.isFilling(this.pool);
        if (tag != null) {
            if (alreadyFilling) {
                return;
            }
            ConnectionPool.setFilling(this.pool, true);
        }

        try {
            // start workers until the pool reaches its target size
            do {
                if (ConnectionPool.getConnections(this.pool).size() >= ConnectionPool.getMaxSize(this.pool)) {
                    break;
                }
                // For example, a max size of 10 with 7 connections gives 3 missing.
                int missing = ConnectionPool.getMaxSize(this.pool) - ConnectionPool.getConnections(this.pool).size();
                if (tag == null) {
                    // The continue jumps to the loop condition, which is false here, so the loop
                    // ends.
                    continue;
                }

                if (ConnectionPool.getConnecting(this.pool) < missing) {
                    // With 3 missing and 1 opener connecting, the gap is 2, so two openers start;
                    // with 2 connecting, only one starts.
                    if (missing - ConnectionPool.getConnecting(this.pool) > 1) {
                        (new ConnectionOpener(this.pool)).start();
                        (new ConnectionOpener(this.pool)).start();
                    } else {
                        (new ConnectionOpener(this.pool)).start();
                    }
                }

                Thread.sleep(50L);
            } while (tag != null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs after the loop or a caught exception.
        ConnectionPool.setFilling(this.pool, false);
        System.out.println(logPrefix + ConnectionPool.getConnections(this.pool).size());
    }

    private static Exception passThrough(Exception exception) {
        return exception;
    }
}
