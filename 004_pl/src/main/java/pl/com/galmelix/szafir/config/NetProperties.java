package pl.com.galmelix.szafir.config;

/**
 * A profile's network settings: whether the HTTP and HTTPS proxies are used, and how often the
 * updater looks for a new version.
 */
public class NetProperties extends AbstractProperties
{
	/**
	 * One flag covers both the HTTP and the HTTPS proxy.
	 */
	private boolean proxyEnabled = false;
	private ProxyProperties httpProxy = new ProxyProperties();
	private ProxyProperties httpsProxy = new ProxyProperties();
	private CheckNewVersionType checkNewVersionType = CheckNewVersionType.NONE;

	public NetProperties()
	{
	}

	/**
	 * The proxies are copied, so editing the copy's proxies leaves this profile unchanged.
	 */
	public NetProperties(NetProperties prop)
	{
		super(prop);
		proxyEnabled = prop.proxyEnabled;
		httpProxy = new ProxyProperties(prop.httpProxy);
		httpsProxy = new ProxyProperties(prop.httpsProxy);
		checkNewVersionType = prop.checkNewVersionType;
	}

	public boolean isProxyEnabled()
	{
		return proxyEnabled;
	}

	public void setProxyEnabled(boolean proxyEnabled)
	{
		this.proxyEnabled = proxyEnabled;
	}

	/**
	 * This returns the live object: changes made through it change this profile.
	 */
	public ProxyProperties getHTTPProxy()
	{
		return httpProxy;
	}

	public ProxyProperties getHTTPSProxy()
	{
		return httpsProxy;
	}

	public CheckNewVersionType getCheckNewVersionType()
	{
		return checkNewVersionType;
	}

	public void setCheckNewVersionType(CheckNewVersionType checkNewVersionType)
	{
		this.checkNewVersionType = checkNewVersionType;
	}
}
