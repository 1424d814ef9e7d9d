package pl.com.galmelix.szafir.config;

/**
 * A profile's proxy for one protocol (host, port, user, password, hosts reached directly).
 */
public class ProxyProperties
{
	private String host = null;
	/**
	 * The port is kept as text, exactly as entered; nothing here checks it.
	 */
	private String port = null;
	private String user = null;
	private String password = null;
	private String nonProxyHosts = null;

	public ProxyProperties()
	{
	}

	/**
	 * All five values are copied. Strings cannot change, so the copy is independent.
	 */
	public ProxyProperties(ProxyProperties prop)
	{
		host = prop.host;
		port = prop.port;
		user = prop.user;
		password = prop.password;
		nonProxyHosts = prop.nonProxyHosts;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public String getPort()
	{
		return port;
	}

	public void setPort(String port)
	{
		this.port = port;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getNonProxyHosts()
	{
		return nonProxyHosts;
	}

	public void setNonProxyHosts(String nonProxyHosts)
	{
		this.nonProxyHosts = nonProxyHosts;
	}

	/** The proxy in the form ProxyManager sets in the system properties. */
	public pl.com.galmelix.util.net.ProxyProperties toProxyProp()
	{
		// A new object on every call, so changing it leaves this proxy unchanged.
		pl.com.galmelix.util.net.ProxyProperties result = new pl.com.galmelix.util.net.ProxyProperties();
		result.setProxyHost(host);
		result.setProxyPort(port);
		result.setProxyUser(user);
		result.setProxyPassword(password);
		result.setNonProxyHosts(nonProxyHosts);
		return result;
	}
}
