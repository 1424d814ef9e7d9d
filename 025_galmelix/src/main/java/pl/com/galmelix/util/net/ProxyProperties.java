package pl.com.galmelix.util.net;

import pl.com.galmelix.util.StringUtils;

/**
 * Simple class to keep the settings of a single proxy entity. Each
 * proxy entity has the same properties: proxy host, proxy port,
 * proxy user name, proxy password and no proxy host names. Used by
 * the {@link ProxyManager} to group all proxy settings.
 */
public class ProxyProperties {

	/**
	 * Proxy server IP address or its name.
	 */
	private String host;

	/**
	 * Proxy server port number.
	 */
	private String port;

	/**
	 * Proxy user login.
	 */
	private String username;

	/**
	 * Proxy user password.
	 */
	private String password;

	/** Hosts reached without the proxy. */
	private String nonProxyHosts;

	/**
	 * Constructor. Sets up object with a default null values.
	 */
	public ProxyProperties() {
		// Every field starts null. The setters store null for an empty string, so no field keeps
		// an empty string.
		host = null;
		port = null;
		nonProxyHosts = null;
		username = null;
		password = null;
	}

	/**
	 * Copy constructor.
	 * 
	 * @param source
	 *            proxy settings to be copied.
	 */
	public ProxyProperties(ProxyProperties source) {
		host = null;
		port = null;
		nonProxyHosts = null;
		username = null;
		password = null;
		// A null source gives an all-null copy rather than throwing.
		if (source != null) {
			host = source.host;
			port = source.port;
			nonProxyHosts = source.nonProxyHosts;
			username = source.username;
			password = source.password;
		}
	}

	/**
	 * Gets proxy server IP address or its name replaced with
	 * <code>null</code> for the empty string.
	 * 
	 * @return the {@link #host}
	 */
	public String getHost() {
		// The getters apply nullIfEmpty as well, so callers see null for unset and empty values
		// alike.
		return nullIfEmpty(host);
	}

	/**
	 * Gets proxy server port number replaced with <code>null</code> for
	 * the empty string.
	 * 
	 * @return the {@link #port}
	 */
	public String getPort() {
		return nullIfEmpty(port);
	}

	/**
	 * Gets no proxy host names list replaced with <code>null</code> for
	 * the empty string.
	 * 
	 * @return the {@link #nonProxyHosts}
	 */
	public String getNonProxyHosts() {
		return nullIfEmpty(nonProxyHosts);
	}

	/**
	 * Gets proxy user login replaced with <code>null</code> for the
	 * empty string.
	 * 
	 * @return the {@link #username}
	 */
	public String getUsername() {
		return nullIfEmpty(username);
	}

	/**
	 * Gets proxy user password replaced with <code>null</code> for the
	 * empty string.
	 * 
	 * @return the {@link #password}
	 */
	public String getPassword() {
		return nullIfEmpty(password);
	}

	/**
	 * Sets proxy server no proxy hosts list.
	 * 
	 * @param nonProxyHosts
	 *            the {@link #nonProxyHosts} to set
	 */
	public void setNonProxyHosts(String nonProxyHosts) {
		this.nonProxyHosts = nullIfEmpty(nonProxyHosts);
	}

	/**
	 * Sets proxy server IP address or it's name.
	 * 
	 * @param host
	 *            the {@link #host} to set
	 */
	public void setProxyHost(String host) {
		this.host = nullIfEmpty(host);
	}

	/**
	 * Sets proxy server port number.
	 * 
	 * @param port
	 *            the {@link #port} to set
	 */
	public void setProxyPort(String port) {
		this.port = nullIfEmpty(port);
	}

	/**
	 * Sets proxy user login.
	 * 
	 * @param username
	 *            the {@link #username} to set
	 */
	public void setProxyUser(String username) {
		this.username = nullIfEmpty(username);
	}

	/**
	 * Sets proxy user password.
	 * 
	 * @param password
	 *            the {@link #password} to set
	 */
	public void setProxyPassword(String password) {
		this.password = nullIfEmpty(password);
	}

	/**
	 * Replaces empty string <code>value</code> with <code>null</code>.
	 * 
	 * @param value
	 *            string
	 * @return <code>null</code> if string is empty or given string
	 *         parameter <code>value</code> otherwise
	 */
	protected String nullIfEmpty(String value) {
		// A null value comes back null on either branch.
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		return value;
	}

	/**
	 * Static marker array, created when the class is loaded.
	 */
	private static String[] guard = null;

	/**
	 * Replaces the array for the whole class; no copy is made.
	 */
	public static void setGuard(String[] guard) {
		ProxyProperties.guard = guard;
	}

	public static String[] getGuard() {
		return guard;
	}

	static {
		// Fills the field only when nothing has set it first; the new array holds five null
		// entries.
		if (getGuard() == null) {
			setGuard(new String[5]);
		}
	}
}
