/*
 * Read-only view of the time-stamp service settings, adding service, policy and basic-auth getters
 * to the signature view.
 */
package pl.com.galmelix.szafir.config;

public interface TimeStampingPropertiesView extends SignaturePropertiesView
{

	public abstract String getServiceURL();

	public abstract String getPolicy();

	public abstract boolean isUseBasicAuth();

	public abstract String getBasicAuthLogin();

	public abstract String getBasicAuthPassword();

}
