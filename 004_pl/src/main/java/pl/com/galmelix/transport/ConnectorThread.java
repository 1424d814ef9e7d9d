/*
 * Keeps a ConnectionPool topped up to its maximum size by starting ConnectionOpener threads and
 * checking every 50 ms until the pool's connection list is full. A filling flag stored on the pool
 * stops a second ConnectorThread from filling at the same time. When DataReader reports offline,
 * the flag is not checked and the loop ends on its first pass. On finishing, the thread clears the
 * flag and prints the connection count after the prefix.
 */
package pl.com.galmelix.transport;

class ConnectorThread extends Thread{

    private static final String logPrefix;
    final ConnectionPool pool;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // decode the obfuscated log prefix
        do {
            int key;
            // The key repeats every 7 positions, and each char is XORed with 102 ^ key.
            switch (index % 7) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 120;
                    break;
                case 4:
                    key = 15;
                    break;
                case 5:
                    key = 84;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (102 ^ key));
            index++;
        } while (index < chars.length);
        logPrefix = new String(chars).intern();
    }

    public ConnectorThread(ConnectionPool pool){
        this.pool = pool;
    }

    @Override
    public void run() {

        // Only null versus non-null matters here: null means offline, and the empty array means
        // fill normally.
        String[] values = DataReader.isOffline() ? null : new String[0];
        if (values != null) {
            // Another thread is already filling, so this one leaves without touching the flag.
            if (ConnectionPool.isFilling(this.pool)) {
                return;
            }
            ConnectionPool.setFilling(this.pool, true);
        }

        try {
            while (ConnectionPool.getConnections(this.pool).size() < ConnectionPool.getMaxSize(this.pool)) {
                // With max 5, size 2 and 1 already connecting, missing is 3 and the gap is 2, so
                // two openers start on this pass.
                int missing = ConnectionPool.getMaxSize(this.pool) - ConnectionPool.getConnections(this.pool).size();
                if (values == null) {
                    break;
                }
                // If the openers in flight already cover the gap, none are started and the thread
                // only waits.
                if (ConnectionPool.getConnecting(this.pool) < missing) {
                    if (missing - ConnectionPool.getConnecting(this.pool) > 1) {
                        new ConnectionOpener(this.pool).start();
                        new ConnectionOpener(this.pool).start();
                    } else {
                        new ConnectionOpener(this.pool).start();
                    }
                }
                // The pause lets openers change the connection and connecting counts before the
                // next check.
                sleep(50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached after the loop ends or an exception, so a later fill is never blocked.
        ConnectionPool.setFilling(this.pool, false);

        System.out.println("" + logPrefix + ConnectionPool.getConnections(this.pool).size());

    }
}
