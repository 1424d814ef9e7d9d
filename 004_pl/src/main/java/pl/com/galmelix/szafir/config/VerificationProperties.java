/*
 * Holds the certificate verification switches: TSL use, skipping the TSL for Poland, preferring
 * OCSP over CRL, and downloading CA certificates.
 */
package pl.com.galmelix.szafir.config;

public class VerificationProperties extends AbstractProperties implements VerificationPropertiesView
{
	private Boolean tslEnabled = null;

	/**
	 * Boxed so a field can be null; each getter then stores and returns its default, TRUE for
	 * useTSL and useOCSPoverCRL and FALSE for the other two.
	 */
	private Boolean useTSL = Boolean.TRUE;
	private Boolean omitTSLforPoland = Boolean.FALSE;
	private Boolean useOCSPoverCRL = Boolean.TRUE;
	private Boolean downloadCACertificates = Boolean.FALSE;

	public VerificationProperties()
	{
	}

	/**
	 * prop must not be null. tslEnabled is reset to null rather than copied.
	 */
	public VerificationProperties(VerificationProperties prop)
	{
		super(prop);

		tslEnabled = null;
		useTSL = prop.useTSL;
		omitTSLforPoland = prop.omitTSLforPoland;
		useOCSPoverCRL = prop.useOCSPoverCRL;
		downloadCACertificates = prop.downloadCACertificates;
	}

	/*
	 * @see pl.com.galmelix.szafir.config.VerificationPropertiesView#isUseTSL()
	 */
	@Override
	public boolean isUseTSL()
	{
		// Writes the default back, so the first call on a null field turns it into TRUE for good.
		if (useTSL == null)
		{
			useTSL = Boolean.TRUE;
		}
		return useTSL;
	}

	public void setUseTSL(boolean useTSL)
	{
		this.useTSL = useTSL;
	}

	/*
	 * @see pl.com.galmelix.szafir.config.VerificationPropertiesView#isOmitTSLforPoland()
	 */
	@Override
	public boolean isOmitTSLforPoland()
	{
		if (omitTSLforPoland == null)
		{
			omitTSLforPoland = Boolean.FALSE;
		}
		return omitTSLforPoland;
	}

	public void setOmitTSLforPoland(boolean omitTSLforPoland)
	{
		this.omitTSLforPoland = omitTSLforPoland;
	}

	/*
	 * @see pl.com.galmelix.szafir.config.VerificationPropertiesView#isUseOCSPoverCRL()
	 */
	@Override
	public boolean isUseOCSPoverCRL()
	{
		if (useOCSPoverCRL == null)
		{
			useOCSPoverCRL = Boolean.TRUE;
		}
		return useOCSPoverCRL;
	}

	public void setUseOCSPoverCRL(boolean useOCSPoverCRL)
	{
		this.useOCSPoverCRL = useOCSPoverCRL;
	}

	/*
	 * @see pl.com.galmelix.szafir.config.VerificationPropertiesView#isDownloadCACertificates()
	 */
	@Override
	public boolean isDownloadCACertificates()
	{
		if (downloadCACertificates == null)
		{
			downloadCACertificates = Boolean.FALSE;
		}
		return downloadCACertificates;
	}

	public void setDownloadCACertificates(boolean downloadCACertificates)
	{
		this.downloadCACertificates = downloadCACertificates;
	}
}
