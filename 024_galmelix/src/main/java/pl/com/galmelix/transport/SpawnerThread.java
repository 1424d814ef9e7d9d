/*
 * Tops a ConnectionPool up to its maximum size by starting ConnectionOpener threads and polling
 * every 50 ms until the connection count reaches the maximum. It returns at once if the pool's
 * filling flag is already set; otherwise it sets the flag, runs the loop, and clears the flag at
 * the end. All pool state is read and written through ConnectionPool's static accessors. After
 * filling, it prints logPrefix followed by the final connection count.
 */
package pl.com.galmelix.transport;

class SpawnerThread extends Thread {

    /**
     * Built once by the static block and printed before the final pool size.
     */
    private static final String logPrefix;

    // Decodes the obfuscated log prefix.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buf = chars;
        // Each character is XORed with 33 ^ mask for its position; for example, position 0 uses 33
        // ^ 48 = 17.
        int seed = 33;
        int more;
        if (length <= 1) {
            more = 0;
        } else {
            more = 1;
        }
        while (true) {
            if (more == 0) {
                int seed2 = seed;
                char[] buf2 = buf;
                int index2 = index;
                while (true) {
                    char[] out = buf2;
                    int outIndex = index2;
                    int seed3 = seed2;
                    char ch = buf2[index2];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 48;
                            break;
                        case 1:
                            mask = 110;
                            break;
                        case 2:
                            mask = 120;
                            break;
                        case 3:
                            mask = 42;
                            break;
                        case 4:
                            mask = 104;
                            break;
                        case 5:
                            mask = 110;
                            break;
                        default:
                            mask = 92;
                            break;
                    }
                    out[outIndex] = (char) (ch ^ (seed3 ^ mask));
                    index++;
                    // seed stays 33, so each pass transforms exactly one character before the
                    // length check.
                    if (seed != 0) {
                        break;
                    }
                    seed2 = seed;
                    buf2 = buf;
                    index2 = seed;
                }
                more = 1;
                continue;
            }
            int limit2 = limit;
            char[] buf3 = buf;
            int seed4 = seed;
            limit = limit2;
            // When every character is done, the result is interned and stored as the prefix.
            if (limit2 <= index) {
                String s = new String(buf).intern();
                int unusedLimit = limit;
                logPrefix = s;
                break;
            }
            more = 0;
        }
    }

    /**
     * The pool being filled; it is passed to each ConnectionOpener started by run.
     */
    final ConnectionPool manager;

    public SpawnerThread(ConnectionPool connectionManager) {
        super();
        this.manager = connectionManager;
    }

    @Override
    public void run() {
        // Check first, then set: a spawner that finds filling already true does nothing.
        boolean trigger = ConnectionPool.isFilling(manager);
        if (!trigger) {
            ConnectionPool.setFilling(manager, true);
        } else
            return;
        boolean done = false;
        try {
            while (!done) {
                // Deficit example: maximum 10, 6 connections and 1 connecting give neededWorkers
                // 4; 4 - 1 = 3 > 1, so two openers start this round.
                if (ConnectionPool.getConnections(manager).size() < ConnectionPool
                        .getMaxSize(manager)) {
                    int neededWorkers = ConnectionPool
                            .getMaxSize(manager)
                            - ConnectionPool.getConnections(manager)
                            .size();
                    // Openers still connecting count toward the deficit, and at most two new ones
                    // start per poll.
                    if (ConnectionPool.getConnecting(manager) < neededWorkers) {
                        if (neededWorkers - ConnectionPool
                                .getConnecting(manager) > 1) {
                            new ConnectionOpener(manager).start();
                            new ConnectionOpener(manager).start();
                        } else {
                            new ConnectionOpener(manager).start();
                        }
                    }

                    // The pause lets openers progress before the counts are read again.
                    SpawnerThread.sleep(50);
                } else {
                    done = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after a normal finish or any Exception, so the flag is reset and a later spawner
        // can run.
        ConnectionPool.setFilling(manager, false);

        // Logs the pool size at the moment filling stops.
        System.out.println(logPrefix + ConnectionPool.getConnections(manager).size());
    }
}
