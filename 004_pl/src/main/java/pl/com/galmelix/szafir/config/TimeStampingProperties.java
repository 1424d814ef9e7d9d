/*
 * Extends the signature settings with time-stamp service parameters: the service address, a
 * policy, optional basic-auth login and password, a limitation type and a certificate. The copy
 * constructor copies every field. setUseDefaultConfig pulls only the service address and policy
 * from the default profile.
 */
package pl.com.galmelix.szafir.config;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;

public class TimeStampingProperties extends SignatureProperties implements TimeStampingPropertiesView
{
	private String serviceURL = "https://ts.vendor.example/HttpTspServer";
	private String policy = null;

	/**
	 * The login and password are stored separately from this flag and are kept even while basic
	 * auth is off.
	 */
	private boolean useBasicAuth = false;

	private String basicAuthLogin = null;
	private String basicAuthPassword = null;
	private int limitationType = 0;
	private CertificateInfoWrapper certificate = null;

	public TimeStampingProperties()
	{
	}

	/**
	 * prop must not be null, because its getters are read directly. The certificate reference is
	 * shared with the source, not duplicated.
	 */
	public TimeStampingProperties(TimeStampingProperties prop)
	{
		super(prop);

		useBasicAuth = prop.isUseBasicAuth();
		basicAuthLogin = prop.getBasicAuthLogin();
		basicAuthPassword = prop.getBasicAuthPassword();

		serviceURL = prop.getServiceURL();
		policy = prop.getPolicy();
		limitationType = prop.limitationType;
		certificate = prop.certificate;
	}

	@Override
	public void setUseDefaultConfig(boolean useDefaultConfig)
	{
		super.setUseDefaultConfig(useDefaultConfig);
		// Switching to defaults replaces only serviceURL and policy. The basic-auth settings,
		// limitationType and certificate keep their current values.
		if (useDefaultConfig)
		{
			TimeStampingProperties prop = ConfigManager.getInstance().getDefaultProfile().getTimeStampingProperties();
			serviceURL = prop.serviceURL;
			policy = prop.policy;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galmelix.szafir.config.TimeStampingPropertiesView#getServiceURL()
	 */
	@Override
	public String getServiceURL()
	{
		return serviceURL;
	}

	public void setServiceURL(String serviceURL)
	{
		// The service URL and policy pass through getValue, while the login and password setters
		// store their argument as given.
		this.serviceURL = getValue(serviceURL);
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galmelix.szafir.config.TimeStampingPropertiesView#getPolicy()
	 */
	@Override
	public String getPolicy()
	{
		return policy;
	}

	public void setPolicy(String policy)
	{
		this.policy = getValue(policy);
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galmelix.szafir.config.TimeStampingPropertiesView#isUseBasicAuth()
	 */
	@Override
	public boolean isUseBasicAuth()
	{
		return useBasicAuth;
	}

	public void setUseBasicAuth(boolean useBasicAuth)
	{
		this.useBasicAuth = useBasicAuth;
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galmelix.szafir.config.TimeStampingPropertiesView#getBasicAuthLogin()
	 */
	@Override
	public String getBasicAuthLogin()
	{
		return basicAuthLogin;
	}

	public void setBasicAuthLogin(String basicAuthLogin)
	{
		this.basicAuthLogin = basicAuthLogin;
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galmelix.szafir.config.TimeStampingPropertiesView#getBasicAuthPassword()
	 */
	@Override
	public String getBasicAuthPassword()
	{
		return basicAuthPassword;
	}

	public void setBasicAuthPassword(String basicAuthPassword)
	{
		this.basicAuthPassword = basicAuthPassword;
	}

	/** The ordinal of the CertificateLimitationType the time-stamp login certificate must meet. */
	public int getLimitationType()
	{
		return limitationType;
	}

	public void setLimitationType(int limitationType)
	{
		this.limitationType = limitationType;
	}

	public CertificateInfoWrapper getCertificate()
	{
		return certificate;
	}

	public void setCertificate(CertificateInfoWrapper certificate)
	{
		this.certificate = certificate;
	}
}
