/*
 * Read-only view of the four verification switches that VerificationProperties implements.
 */
package pl.com.galmelix.szafir.config;

public interface VerificationPropertiesView
{
	public abstract boolean isUseTSL();

	public abstract boolean isOmitTSLforPoland();

	public abstract boolean isUseOCSPoverCRL();

	public abstract boolean isDownloadCACertificates();
}
