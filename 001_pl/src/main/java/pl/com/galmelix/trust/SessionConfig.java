package pl.com.galmelix.trust;

import pl.com.galmelix.xml.NodeBase;

/**
 * Ustawienia przy zalogowaniu.
 */
public class SessionConfig
{
	/** Opcje podpisu. */
	private SignatureOptions config;
	/** Tytul. */
	private String title;
	/** Addres hosta. */
	private String host;
	/** Token. */
	private String token;
	/** Bufor. */
	private static NodeBase[] cache;

	static
	{
		if(getCache() == null)
			SessionConfig.setCache(new NodeBase[4]);
	}

	/**
	 * Nazwa.
	 * 
	 * @return nazwa
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Ustawia nazwe.
	 * 
	 * @param title
	 *            nazwa
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Adres hosta.
	 * 
	 * @return adres
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * Ustawia adres hosta.
	 * 
	 * @param host
	 *            adres
	 */
	public void setHost(String host)
	{
		this.host = host;
	}

	/**
	 * Token.
	 * 
	 * @return token
	 */
	public String getToken()
	{
		return token;
	}

	/**
	 * Ustawia token.
	 * 
	 * @param token
	 *            token
	 */
	public void setToken(String token)
	{
		this.token = token;
	}

	/**
	 * Opcje.
	 * 
	 * @return opcje
	 */
	public SignatureOptions getConfig()
	{
		return config;
	}

	/**
	 * Ustawia opcje.
	 * 
	 * @param config
	 *            opcje
	 */
	public void setConfig(SignatureOptions config)
	{
		this.config = config;
	}

	/**
	 * Ustawia cache.
	 * 
	 * @param cache
	 *            bufor
	 */
	public static void setCache(NodeBase[] cache)
	{
		SessionConfig.cache = cache;
	}

	/**
	 * Daje bufor.
	 * 
	 * @return bufor
	 */
	public static NodeBase[] getCache()
	{
		return cache;
	}
}
