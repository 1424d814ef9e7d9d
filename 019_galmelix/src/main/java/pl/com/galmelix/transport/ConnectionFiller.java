/*
 * Runs as a thread that tops up a ConnectionPool by starting ConnectionThread instances, checking
 * every 50 ms until the pool's connection list reaches its maximum size. A filling flag on the
 * pool makes a second filler return at once, and the flag is cleared even when an exception ends
 * the loop.
 */
package pl.com.galmelix.transport;

class ConnectionFiller extends Thread {

	final ConnectionPool pool;
	
	private final static String logLabel;
	static {
		logLabel = "";
	}
	
	public ConnectionFiller(ConnectionPool pool) {
		this.pool = pool;
	}
	
	@Override
	public void run() {
		
		if( ConnectionPool.isFilling(pool) )
			return;
		ConnectionPool.setFilling(pool, true);
		
		try {

			while (ConnectionPool.getConnections(pool).size() < ConnectionPool.getMaxSize(pool)) {
					
				int missing = ConnectionPool.getMaxSize(pool) - ConnectionPool.getConnections(pool).size();
				// start at most two new connection threads per round, only for connections not already pending
				if (ConnectionPool.getConnecting(pool) < missing) {
					// Example: missing 3 with 1 connecting gives 3 - 1 = 2, so two threads start;
					// missing 2 with 1 connecting gives 1, so one starts.
					if (missing - ConnectionPool.getConnecting(pool) > 1) {
						new ConnectionThread(pool).start();
						new ConnectionThread(pool).start();
					} else {
						new ConnectionThread(pool).start();
					}
				}
				Thread.sleep(50);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		ConnectionPool.setFilling(pool, false);
		
		System.out.println(this.logLabel + ConnectionPool.getConnections(pool).size());
	}

}
