package pl.com.galmelix.szafir.config;

import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.szafir.config.cryptoproviders.AbstractCryptoProvider;

/**
 * Read-only view of a profile's crypto providers.
 */
public interface TechComponentPropertiesView
{
	/**
	 * Through ProfileView, these are the default profile's providers where the group uses the
	 * default.
	 */
	public abstract int getProviderCount();

	public abstract int getProviderSelectedCount();

	public abstract int getProviderCompleteCount();

	public abstract AbstractCryptoProvider getProvider(int index);

	public abstract ProvidersDescription toProvidersDescription();
}
