package pl.com.galmelix.transport;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Written from its callers ({@link PoolFiller}, {@link ConnectionOpener},
 * {@link DelegatingHttpConnection}): a pool of HTTP connections to one URL, kept up to its size by
 * a filler thread that starts openers. It holds the state those threads read and set through its
 * static accessors.
 */
class ConnectionPool {

	private final URL url;
	private final int maxSize;
	private final boolean outputEnabled;
	/**
	 * getConnections returns this list as is, so the filler and the openers change it directly.
	 */
	private final List<DelegatingHttpConnection> connections = new ArrayList<DelegatingHttpConnection>();
	private int connecting;
	private boolean filling;
	private int openCount;

	ConnectionPool(URL url, int maxSize, boolean outputEnabled) {
		this.url = url;
		this.maxSize = maxSize;
		this.outputEnabled = outputEnabled;
	}

	static URL getUrl(ConnectionPool pool) {
		return pool.url;
	}

	static int getMaxSize(ConnectionPool pool) {
		return pool.maxSize;
	}

	static boolean isOutputEnabled(ConnectionPool pool) {
		return pool.outputEnabled;
	}

	static List<DelegatingHttpConnection> getConnections(ConnectionPool pool) {
		return pool.connections;
	}

	/**
	 * The counters and the flag are guarded by the class lock (static synchronized), which is one
	 * lock shared by every pool.
	 */
	static synchronized int getConnecting(ConnectionPool pool) {
		return pool.connecting;
	}

	static synchronized void setConnecting(ConnectionPool pool, int connecting) {
		pool.connecting = connecting;
	}

	static synchronized boolean isFilling(ConnectionPool pool) {
		return pool.filling;
	}

	static synchronized void setFilling(ConnectionPool pool, boolean filling) {
		pool.filling = filling;
	}

	static synchronized int getOpenCount(ConnectionPool pool) {
		return pool.openCount;
	}

	static synchronized void setOpenCount(ConnectionPool pool, int openCount) {
		pool.openCount = openCount;
	}
}
