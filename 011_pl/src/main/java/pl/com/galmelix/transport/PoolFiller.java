/*
 * Runs as a background thread that tops up a ConnectionPool by starting ConnectionWorker threads
 * until the pool holds its configured number of connections. It shares the pool's filling flag
 * with other fillers, so a new filler returns at once while another one is active. Each round
 * compares connections plus pending workers against the pool size, starts one or two workers, and
 * then waits 50 ms. It ends by clearing the flag and printing the connection count.
 */
package pl.com.galmelix.transport;

class PoolFiller extends Thread {
    public PoolFiller(ConnectionPool cp) {
        this.cp = cp;
    }

    /**
     * The pool whose static accessors this thread reads and updates.
     */
    final ConnectionPool cp;

    @Override
    public void run() {
        // When DataReader.b() is true, the filling guard is skipped. The loop then runs only one
        // check, because continue jumps straight to the while test, which is false.
        boolean flag = DataReader.b();
        if (!flag) {
            // Another filler is already running
            if (ConnectionPool.isFilling(cp)) {
                return;
            }
            ConnectionPool.setFilling(cp, true);
        }
        try {
            do {
                // Stops as soon as the connection list reaches the pool size.
                if (ConnectionPool.getConnections(cp).size() >= ConnectionPool.getPoolSize(cp)) {
                    break;
                }
                int needed = ConnectionPool.getPoolSize(cp)
                        - ConnectionPool.getConnections(cp).size();
                if (flag) {
                    continue;
                }
                // Workers that are still pending count toward the need, so connections already
                // being opened are not started twice.
                if (ConnectionPool.getPendingCount(cp) < needed) {
                    // At most two new workers per round
                    if (needed
                            - ConnectionPool.getPendingCount(cp) > 1) {
                        new ConnectionWorker(cp).start();
                        new ConnectionWorker(cp).start();
                    } else {
                        new ConnectionWorker(cp).start();
                    }
                }
                // The pause lets the workers add connections before the need is worked out again.
                Thread.sleep(50);
            } while (!flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after a normal exit or a caught exception, such as an interrupted sleep, so
        // the guard is always released on those paths.
        ConnectionPool.setFilling(cp, false);
        System.out.println(logPrefix + ConnectionPool.getConnections(cp).size());
    }
    /**
     * Built in the static block by XORing each char with one of seven values chosen by its index
     * mod 7.
     */
    private static final String logPrefix;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            char current = chars[index];
            switch (index % 7) {
                case 0:
                    current = (char) (current ^ (94 ^ 0xB));
                    break;
                case 1:
                    current = (char) (current ^ (94 ^ 0x7F));
                    break;
                case 2:
                    current = (char) (current ^ (94 ^ 0x35));
                    break;
                case 3:
                    current = (char) (current ^ (94 ^ 0x33));
                    break;
                case 4:
                    current = (char) (current ^ (94 ^ 0x77));
                    break;
                case 5:
                    current = (char) (current ^ (94 ^ 0x55));
                    break;
                default:
                    current = (char) (current ^ (94 ^ 0x60));
                    break;
            }
            chars[index] = current;
            index++;
        } while (index < chars.length);
        logPrefix = new String(chars).intern();
    }
}
