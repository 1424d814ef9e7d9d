/*
 * Keeps the ordered list of crypto providers for one configuration profile: PKCS#11 libraries and
 * PKCS#12 certificate files. setDefaultProp fills the list for the running OS, the copy
 * constructor clones each entry, and setUseDefaultConfig swaps in the default profile's entries.
 * The count methods and toProvidersDescription look only at selected providers. The last of these
 * turns the selected PKCS#11 and PKCS#12 providers into one ProvidersDescription, in list order.
 */
package pl.com.galmelix.szafir.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.szafir.config.PKCS11LibraryMap.LibraryType;
import pl.com.galmelix.szafir.config.PKCS11LibraryMap.OSystem;
import pl.com.galmelix.szafir.config.PKCS11LibraryMap.PKCS11Library;
import pl.com.galmelix.szafir.config.cryptoproviders.AbstractCryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.AbstractPKCS11CryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.PKCS11TypeACryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.PKCS11TypeCloudSignerCryptoProvider;
import pl.com.galmelix.szafir.config.cryptoproviders.PKCS12CryptoProvider;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.OSHelper;

public final class TechComponentProperties extends AbstractProperties implements TechComponentPropertiesView
{
	/**
	 * Order is kept as added, and the index-based methods below address this list directly.
	 * Elements must not be null, because the counting and description methods call isSelected on
	 * each one.
	 */
	private List<AbstractCryptoProvider> providerList = new ArrayList<AbstractCryptoProvider>();
	private static final Logger logger = Logger.getLogger(TechComponentProperties.class.getName());

	public TechComponentProperties()
	{
	}

	/**
	 * Deep copy: each provider is cloned, so edits to this copy do not touch the source profile's
	 * provider objects. With a null source the list stays empty.
	 */
	public TechComponentProperties(TechComponentProperties prop)
	{
		super(prop);

		providerList.clear();

		if (prop != null)
		{
			Iterator<AbstractCryptoProvider> iterator = prop.providerList.iterator();
			while (iterator.hasNext())
			{
				AbstractCryptoProvider provider = iterator.next();
				providerList.add((AbstractCryptoProvider) provider.clone());
			}
		}
	}

	/**
	 * Resets the list to the built-in providers. On Windows and Mac it adds exactly two: first the
	 * Graphite PKCS#11 provider at index 0, then the mSzafir cloud-signer provider at index 1. On
	 * any other OS the list ends up empty.
	 */
	void setDefaultProp()
	{
		// Clearing first means a repeated call does not duplicate the defaults.
		providerList.clear();

		/*** HARDWARE ***/
		if (OSHelper.isWindows() || OSHelper.isMac())
		{
			PKCS11TypeACryptoProvider provider = new PKCS11TypeACryptoProvider();
			provider.setDisplayName(ResourceManager.getString(TechComponentProperties.class, "defaultProperties.hardware.2"));

			// The library file name comes from PKCS11LibraryMap, keyed by library type and OS, and
			// is resolved under the application folder.
			LibraryType libraryType = pl.com.galmelix.szafir.config.PKCS11LibraryMap.LibraryType.Graphite;
			if (OSHelper.isWindows())
			{
				OSystem os = pl.com.galmelix.szafir.config.PKCS11LibraryMap.OSystem.Windows;
				PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(libraryType, os);
				if (library != null)
				{
					// When ConfigManager.isArch64 is true the x64 file name is used, otherwise the
					// x32 one.
					if (ConfigManager.isArch64())
					{
						provider.setLibraryFile(new File(ApplicationFolderManager.getInstance().getApplicationPath(), library.getLibFileForX64()));
					}
					else
					{
						provider.setLibraryFile(new File(ApplicationFolderManager.getInstance().getApplicationPath(), library.getLibFileForX32()));
					}
				}
				else
				{
					// A missing map entry is only logged; the provider is still added, just
					// without a library file set here.
					logger.log(Level.WARNING, new StringBuilder("Brak biblioteki PKCS#11 w mapie bibliotek (typ: ").append(libraryType.name()).append(", os: ").append(os.name()).append(")").toString());
				}

			}
			else if (OSHelper.isMac())
			{
			    OSystem os = pl.com.galmelix.szafir.config.PKCS11LibraryMap.OSystem.Mac;
			    PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(libraryType, os);
				if (library != null)
				{
					// On Mac only the x64 file name is used, whatever the architecture.
					provider.setLibraryFile(new File(ApplicationFolderManager.getInstance().getApplicationPath(), library.getLibFileForX64()));
				}
				else
				{
					logger.log(Level.WARNING, new StringBuilder("Brak biblioteki PKCS#11 w mapie bibliotek (typ: ").append(libraryType.name()).append(", os: ").append(os.name()).append(")").toString());
				}

			}
			providerList.add(provider);
		}

		if (OSHelper.isWindows() || OSHelper.isMac())
		{
			PKCS11TypeCloudSignerCryptoProvider provider = new PKCS11TypeCloudSignerCryptoProvider();
			provider.setDisplayName(ResourceManager.getString(TechComponentProperties.class, "defaultProperties.hardware.3"));

			LibraryType libraryType = pl.com.galmelix.szafir.config.PKCS11LibraryMap.LibraryType.mSzafir;
			if (OSHelper.isWindows())
			{
				final OSystem os = pl.com.galmelix.szafir.config.PKCS11LibraryMap.OSystem.Windows;
				final PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(libraryType, os);
				if (library != null)
				{
					// Unlike the Graphite provider, the cloud signer's path is resolved by
					// CryptoCardHelper rather than against the application folder.
					File libraryFile = CryptoCardHelper.getLibraryPathForWin(library);
					provider.setLibraryFile(libraryFile);
				}
				else
				{
					logger.log(Level.WARNING, new StringBuilder("Brak biblioteki PKCS#11 w mapie bibliotek (typ: ").append(libraryType.name()).append(", os: ").append(os.name()).append(")").toString());
				}

			}
			else if (OSHelper.isMac())
			{
				OSystem os = pl.com.galmelix.szafir.config.PKCS11LibraryMap.OSystem.Mac;
				final PKCS11Library library = PKCS11LibraryMap.getInstance().getPKCS11Library(libraryType, os);
				if (library != null)
				{
					File libraryFile = CryptoCardHelper.getLibraryPathForMac(library);
					// The Mac helper may return null; the library file is then left unset, but the
					// provider is still added below.
					if (libraryFile != null)
					{
						provider.setLibraryFile(libraryFile);					
					}
				}
				else
				{
					logger.log(Level.WARNING, new StringBuilder("Brak biblioteki PKCS#11 w mapie bibliotek (typ: ").append(libraryType.name()).append(", os: ").append(os.name()).append(")").toString());
				}

			}
			providerList.add(provider);
		}
	}

	/**
	 * Calls the superclass first. When switching to the default config, it then replaces the list
	 * with the default profile's providers. addAll copies references, so both profiles then hold
	 * the same provider objects, and a change to one, such as its selection, shows in the other.
	 * Passing false leaves the current list untouched.
	 */
	@Override
	public void setUseDefaultConfig(boolean useDefaultConfig)
	{
		super.setUseDefaultConfig(useDefaultConfig);
		if (useDefaultConfig)
		{
			TechComponentProperties prop = ConfigManager.getInstance().getDefaultProfile().getTechComponentProperties();
			providerList.clear();
			providerList.addAll(prop.providerList);
		}
	}

	/*
	 * @see pl.com.galmelix.szafir.config.TechComponentPropertiesView#getProviderCount()
	 */
	@Override
	public int getProviderCount()
	{
		return providerList.size();
	}

	/*
	 * @see pl.com.galmelix.szafir.config.TechComponentPropertiesView#getProviderSelectedCount()
	 */
	@Override
	public int getProviderSelectedCount()
	{
		// Counts the providers whose isSelected is true; an empty list gives 0.
		int result = 0;

		Iterator<AbstractCryptoProvider> iterator = providerList.iterator();
		while (iterator.hasNext())
		{
			AbstractCryptoProvider provider = iterator.next();
			if (provider.isSelected())
			{
				result++;
			}
		}
		return result;
	}

	/*
	 * @see pl.com.galmelix.szafir.config.TechComponentPropertiesView#getProviderCompleteCount()
	 */
	@Override
	public int getProviderCompleteCount()
	{
		// Counts the selected providers that can be used. A PKCS#11 provider needs a library file
		// that exists on disk, and a PKCS#12 provider needs at least one existing certificate
		// file; other provider types are never counted. Example: a selected PKCS#11 provider with
		// a missing library, a selected PKCS#12 provider with two files of which one exists, and
		// an unselected PKCS#11 provider with a valid file give 1.
		int result = 0;

		Iterator<AbstractCryptoProvider> iterator = providerList.iterator();
		while (iterator.hasNext())
		{
			AbstractCryptoProvider provider = iterator.next();
			if (provider.isSelected())
			{
				if (provider instanceof AbstractPKCS11CryptoProvider)
				{
					AbstractPKCS11CryptoProvider p11 = (AbstractPKCS11CryptoProvider) provider;

					File libraryFile = p11.getLibraryFile();
					if (libraryFile != null && libraryFile.exists())
					{
						result++;
					}
				}
				else if (provider instanceof PKCS12CryptoProvider)
				{
					PKCS12CryptoProvider p12 = (PKCS12CryptoProvider) provider;
					// Null entries and files missing from disk are skipped.
					int certFileCount = 0;
					for (int i = 0; i < p12.getCertFileCount(); i++)
					{
						File certFile = p12.getCertFile(i);
						if (certFile != null && certFile.exists())
						{
							certFileCount++;
						}
					}

					// One existing certificate file is enough for the provider to count.
					if (certFileCount > 0)
					{
						result++;
					}
				}
			}
		}
		return result;
	}

	/* 
	 * @see pl.com.galmelix.szafir.config.TechComponentPropertiesView#getProvider(int)
	 */
	@Override
	public AbstractCryptoProvider getProvider(int index)
	{
		// An index outside 0..getProviderCount()-1 throws IndexOutOfBoundsException, as it does in
		// setProvider and removeProvider.
		return providerList.get(index);
	}

	public void addProvider(AbstractCryptoProvider provider)
	{
		providerList.add(provider);
	}

	public void setProvider(int index, AbstractCryptoProvider provider)
	{
		providerList.set(index, provider);
	}

	public void removeProvider(int index)
	{
		// Later providers shift down one index.
		providerList.remove(index);
	}

	public void removeAllProvider()
	{
		providerList.clear();
	}

	/*
	 * @see pl.com.galmelix.szafir.config.TechComponentPropertiesView#toProvidersDescription()
	 */
	@Override
	public ProvidersDescription toProvidersDescription()
	{
		// Only selected PKCS#11 and PKCS#12 providers contribute, each through its own
		// toProvidersDescription, in list order. If none are selected, nothing is added to the new
		// description.
		ProvidersDescription result = new ProvidersDescription();

		for (int i = 0; i < providerList.size(); i++)
		{
			AbstractCryptoProvider provider = providerList.get(i);

			if (provider.isSelected())
			{
				if (provider instanceof AbstractPKCS11CryptoProvider)
				{
					AbstractPKCS11CryptoProvider p11Provider = (AbstractPKCS11CryptoProvider) provider;
					result.addProvider(p11Provider.toProvidersDescription());
				}
				else if (provider instanceof PKCS12CryptoProvider)
				{
					PKCS12CryptoProvider p12Provider = (PKCS12CryptoProvider) provider;
					result.addProvider(p12Provider.toProvidersDescription());
				}
			}
		}

		return result;
	}
}
