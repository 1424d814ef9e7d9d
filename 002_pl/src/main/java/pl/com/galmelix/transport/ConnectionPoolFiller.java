package pl.com.galmelix.transport;

class ConnectionPoolFiller extends Thread {

    final ConnectionGuard guard;
    private static final String logPrefix;

    // Decodes the log prefix.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 81;
                    break;
                case 1:
                    mask = 90;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 104;
                    break;
                case 4:
                    mask = 108;
                    break;
                case 5:
                    mask = 32;
                    break;
                default:
                    mask = 103;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (108 ^ mask));
            index++;
        } while (index < chars.length);
        logPrefix = new String(chars).intern();
    }

    public ConnectionPoolFiller(ConnectionGuard guard){
        this.guard = guard;
    }

    @Override
    public void run() {
        if(ConnectionGuard.isStopped(guard)){
            return;
        }else{
            ConnectionGuard.setFilling(guard, true);
        }
        try{
            while (ConnectionGuard.getPool(guard).size() < ConnectionGuard.getPoolSize(guard)) {
                int missing = ConnectionGuard.getPoolSize(guard) - ConnectionGuard.getPool(guard).size();
                if (ConnectionGuard.getActiveCount(guard) < missing) {
                    if(missing - ConnectionGuard.getActiveCount(guard)  > 1){
                        new ConnectionWorker(guard).start();
                        new ConnectionWorker(guard).start();
                    }else {
                        new ConnectionWorker(guard).start();
                    }
                }
                sleep(50);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        ConnectionGuard.setFilling(guard, false);
        System.out.println(logPrefix + ConnectionGuard.getPool(guard).size());
    }
}
