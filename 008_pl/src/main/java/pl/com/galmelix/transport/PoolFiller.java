package pl.com.galmelix.transport;

/**
 * {@link PoolFiller} is a {@link Thread} type object which is designed
 * for filling the connection pool of its {@link ConnectionPool}
 *
 * @see Thread
 */
class PoolFiller extends Thread {

    private static final int[] MASK = {61, 79, 14, 119, 113, 79, 32};

    /**
     * Private variable for holding prefix in the console window
     */
    private final static String prefix;

    static {
        prefix = decode("", 86);
    }

    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ (key ^ MASK[index % 7]));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Reference to the owning {@link ConnectionPool} object
     */
    final ConnectionPool owner;

    /**
     * Constructs fully configured {@link PoolFiller} object with actual {@link ConnectionPool} object
     *
     * @param owner owner {@link ConnectionPool} object
     */
    public PoolFiller(ConnectionPool owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.filling)
            return;

        owner.filling = true;

        try {
            while (owner.connections.size() < owner.capacity) {
                int dif = owner.capacity - owner.connections.size();
                if (owner.pendingWorkers < dif) {
                    if (dif - owner.pendingWorkers > 1) {
                        new ConnectionWorker(owner).start();
                        new ConnectionWorker(owner).start();
                    } else new ConnectionWorker(owner).start();
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        owner.filling = false;

        System.out.println(prefix + owner.connections.size());
    }
}
