/*
 * Keeps one process-wide manager that holds an ordered list of crypto providers and queries all of
 * them for certificates, card presence, device status and token objects. getInstance(description)
 * creates and fills the manager only on first use, through loadProviders, which combines providers
 * named in the description with library entries stored in ProviderStore. getClearInstance,
 * restoreInstance and stopCrypto replace or drop the shared instance. The query methods check each
 * provider's library extension against the running OS, open the provider and collect its results.
 * A failure in one provider is logged and skipped, so the remaining providers are still consulted.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.hardware.CAPIProvider;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider2;
import pl.com.galmelix.crypto.provider.hardware.SecureTokenProvider;
import pl.com.galmelix.crypto.provider.hardware.SlotHardwareProvider;
import pl.com.galmelix.crypto.provider.hardware.TokenFactory;
import pl.com.galmelix.crypto.provider.hardware.TokenResolver;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertChecker;
import pl.com.galmelix.crypto.provider.keystore.KeyStoreProvider2;
import pl.com.galmelix.crypto.settings.ProviderStore;
import pl.com.galmelix.util.FileTypeHelper;
import pl.com.galmelix.util.FileTypeHelper.FileType;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The static methods lock on the class, while the synchronized instance methods lock on the
 * manager object, so the two kinds of call do not exclude each other.
 */
public class ProviderManager
{
	/**
	 * The previous manager is replaced without closing its providers; a caller can keep it and
	 * later hand it back through restoreInstance.
	 */
	static public synchronized ProviderManager getClearInstance(CryptoProvider aProvider)
			throws ProviderException
	{
		instance = new ProviderManager();
		instance.providers.add(aProvider);

		return instance;
	}

	static public synchronized void restoreInstance(ProviderManager aProviderManager)
	{
		instance = aProviderManager;
	}

	public synchronized void reopen()
	{
		// Closing before opening gives every provider a fresh session; each provider has its own
		// try block, so one failure does not stop the loop, and the log line is printed only when
		// both calls succeed.
		for (CryptoProvider provider : providers)
		{
			try
			{
				provider.close();
				provider.open();
				System.out.println(new Date().toString() + " "
						+ provider.getLibraryName() + stringTable[0]
						+ provider.getClass().getName() + stringTable[13]);
			} catch (Exception ignored)
			{
			}
		}
	}

	// get list of signing certificates
	public KeyCertInfo[] getKeyCertInfos(QualifyingCertChecker checker,
			IPasswordHandler passwordHandler, boolean onlySigning)
			throws ProviderException, IOException, InvalidBERException
	{
		// Entries with no private provider are always kept; the others are kept only when
		// hasPrivateKey equals onlySigning, so passing false selects the entries without a private
		// key.
		KeyCertInfo[] aCertificateChain =
				getKeyCertInfos(checker, passwordHandler);
		ArrayList<KeyCertInfo> arrayList = new ArrayList<KeyCertInfo>();

		if (aCertificateChain != null)
		{
			for (KeyCertInfo aCertificate : aCertificateChain)
			{
				if ((aCertificate.getPrivateProvider() == null)
						|| (onlySigning == aCertificate
								.getPrivateProvider()
								.hasPrivateKey(aCertificate)))
				{
					arrayList.add(aCertificate);
				}
			}

			return arrayList.toArray(new KeyCertInfo[arrayList.size()]);
		}

		return null;
	}


	public synchronized void stopCrypto() throws ProviderException
	{
		// The log line is printed even when close threw, because the exception is swallowed before
		// it.
		for (CryptoProvider provider : providers)
		{
			try
			{
				provider.close();
			} catch (Exception ignored)
			{
			
			}
			System.out.println(new Date().toString() + " "
					+ provider.getLibraryName() + stringTable[12]
					+ provider.getClass().getName() + stringTable[5]);
		}

		// Dropping the shared reference makes the next getInstance call build a new, empty
		// manager; this object's provider list is not cleared.
		instance = null;
	}

	public String readP11Objects(KeyCertInfo aKeyCertInfo, PasswordContainer aPasswordContainer)
	{
		String aResult = "";

		// Only HardwareProvider2 instances that pass the platform check are read; other kinds that
		// pass it add nothing and log nothing.
		for (CryptoProvider provider : providers)
		{
			String libraryName = provider.getLibraryName();

			FileType aFileType =
					FileTypeHelper.getFromFileNameExtension(libraryName);

			// A provider qualifies if it is software, the OS is unknown, its library extension
			// can't be determined, or the extension fits the platform (DLL on Windows, SO on Unix,
			// DYLIB on Mac); for example, a hardware library ending in .so is skipped and logged
			// on Windows.
			if ((!provider.isHardware())
					|| (OSHelper.getOS() == null)
					|| (FileType.NON_DETERMINED
							.equals(aFileType))
					|| ((OSHelper.isWindows()) && (FileType.DLL
							.equals(aFileType)))
					|| ((OSHelper.isUnix()) && (FileType.SO
							.equals(aFileType)))
					|| ((OSHelper.isMac()) && (FileType.DYLIB
							.equals(aFileType))))
			{
				if (provider instanceof HardwareProvider2)
				{
					try
					{
						HardwareProvider2 _hardwareProvider = (HardwareProvider2) provider;
						_hardwareProvider.open();

						// Each provider's objects are appended after a fixed prefix, so the result
						// is the concatenation for all readable providers, or empty if there are
						// none.
						aResult += stringTable[20]
								+ _hardwareProvider
										.readObjects(aKeyCertInfo.getSlotID(),
												aKeyCertInfo,
												aPasswordContainer).toString();
					} catch (ProviderException aException)
					{
						long aErrorCode = aException.getErrorCode();

						// Codes 224 and 225 print no stack trace, 48 and 6 print one, and any
						// other code also prints one; every case then logs the message and moves
						// on to the next provider.
						if ((aErrorCode == 224L)
								|| (aErrorCode == 225L)
								|| (aErrorCode == 48L)
								|| (aErrorCode == 6L))
						{
							if ((aErrorCode == 48L) || (aErrorCode == 6L))
							{
								aException.printStackTrace();
							}
						} else
						{
							aException.printStackTrace();
						}

						System.out.println(stringTable[28]
								+ Thread.currentThread().toString()
								+ stringTable[10] + new Date().toString() + " "
								+ provider.getLibraryName() + stringTable[16]
								+ aException.getMessage());
					} catch (IOException e)
					{
						System.out.println(stringTable[28]
								+ Thread.currentThread().toString()
								+ stringTable[10] + new Date().toString() + " "
								+ provider.getLibraryName() + stringTable[16]
								+ e.getMessage());
					}
				}
			} else
			{
				System.out.println(stringTable[28]
						+ Thread.currentThread().toString()
						+ stringTable[10] + new Date().toString() + " "
						+ provider.getLibraryName() + stringTable[14]);
			}
		}

		return aResult;
	}

	// get list of certificates
	public KeyCertInfo[] getKeyCertInfos(QualifyingCertChecker checker,
			IPasswordHandler passwordHandler)
					throws ProviderException, IOException, InvalidBERException
	{
		ArrayList<KeyCertInfo> arrayList = new ArrayList<KeyCertInfo>();

		for (CryptoProvider provider : providers)
		{
			String libraryName = provider.getLibraryName();

			FileType aFileType =
					FileTypeHelper.getFromFileNameExtension(libraryName);

			if ((!provider.isHardware())
					|| (OSHelper.getOS() == null)
					|| (FileType.NON_DETERMINED
							.equals(aFileType))
					|| ((OSHelper.isWindows()) && (FileType.DLL
							.equals(aFileType)))
					|| ((OSHelper.isUnix()) && (FileType.SO
							.equals(aFileType)))
					|| ((OSHelper.isMac()) && (FileType.DYLIB
							.equals(aFileType))))
			{
				try
				{
					List<KeyCertInfo> aKeyCertList = null;
					// A slot provider receives a new PasswordContainer that wraps the handler and
					// is not opened here; every other provider is opened before its list is read.
					if ((provider instanceof SlotHardwareProvider))
					{
						PasswordContainer container =
								new PasswordContainer(passwordHandler);
						((SlotHardwareProvider) provider)
								.setPasswordContainer(container);

						aKeyCertList = ((SlotHardwareProvider) provider).getKeyCertList();
					} else
					{
						provider.open();

						aKeyCertList = provider.getKeyCertList();
					}

					for (KeyCertInfo info : aKeyCertList)
					{
						System.out.println(new Date().toString() + " "
								+ provider.getLibraryName()
								+ stringTable[1]
								+ info.getBasicIssuer()
								+ stringTable[3]
								+ info.getSerial());

						try
						{
							// To unlock an entry, its slot name is parsed as a URI to the store
							// file, the file is hashed with SHA-1 and Base64 encoded, and that
							// text is used as the key into p12Passwords. A bad URI or an
							// unreadable file is printed and the entry simply stays locked.
							if (info.isLocked())
							{
								if (null != p12Passwords)
								{
									try
									{
										URI storeUri = new URI(info.getSlotName());
										PublicProvider pp = new PublicProvider();
										String key =
												pp.binToB64(pp.hashFile(new File(storeUri), SupportedDigestAlgorithm.SHA1));
										char[] password = p12Passwords.get(key);
										if (null != password)
										{
											info.unLock(password);
										}
									} catch (Exception ex)
									{
										ex.printStackTrace();
									}
								}
							}

							// A still-locked entry keeps the checker for later and gets a null
							// qualification, meaning unknown. An entry whose origin matches table
							// entry 4 is evaluated only if an equal entry is not already in the
							// result list.
							if (info.isLocked())
							{
								info.SetIQualifyingCertificate(checker);
								info.setQualified(null);
							} else if ((info.getCertOrigin() != null)
									&& ((info
											.getCertOrigin())
											.equalsIgnoreCase(stringTable[4])))
							{
								if (!arrayList.contains(info))
								{
									info.setQualified(new Boolean(
											checker.isQualifyingCertificicate(info)));
								}
							} else
							{
								info.setQualified(new Boolean(
										checker.isQualifyingCertificicate(info)));
							}
						} catch (NoSuchFieldException ignored)
						{
							info.SetIQualifyingCertificate(checker);
							info.setQualified(null);
							ignored.printStackTrace();
						}

						// Only entries whose origin matches table entry 27 are deduplicated, using
						// KeyCertInfo.equals through contains; all other entries are appended even
						// if they repeat.
						if ((info.getCertOrigin() != null)
								&& ((info.getCertOrigin())
										.equalsIgnoreCase(stringTable[27])))
						{
							if (!arrayList.contains(info))
							{
								arrayList.add(info);
							}
						} else
						{
							arrayList.add(info);
						}
					}
				} catch (ProviderException aException)
				{
					// The try block covers the whole provider, so when an exception is thrown
					// partway through, entries already added from that provider stay in the
					// result.
					long aErrorCode = aException.getErrorCode();

					if ((aErrorCode == 224L)
							|| (aErrorCode == 225L)
							|| (aErrorCode == 48L)
							|| (aErrorCode == 6L))
					{
						if ((aErrorCode == 48L) || (aErrorCode == 6L))
						{
							aException.printStackTrace();
						}
					} else
					{
						aException.printStackTrace();
					}

					System.out.println(stringTable[18]
							+ Thread.currentThread().toString()
							+ stringTable[26] + new Date().toString() + " "
							+ provider.getLibraryName() + stringTable[6]
							+ aException.getMessage());
				} catch (IOException e)
				{
					System.out.println(stringTable[28]
							+ Thread.currentThread().toString()
							+ stringTable[10] + new Date().toString() + " "
							+ provider.getLibraryName() + stringTable[16]
							+ e.getMessage());
				}
			} else
			{
				System.out.println(stringTable[28]
						+ Thread.currentThread().toString()
						+ stringTable[10] + new Date().toString() + " "
						+ provider.getLibraryName() + stringTable[21]);
			}
		}

		return arrayList.toArray(new KeyCertInfo[arrayList.size()]);
	}

	public synchronized List<CryptoProvider> getProviders()
	{
		// The live list is returned, not a copy; deleteProvider removes entries through it.
		return providers;
	}

	private ProviderManager()
	{
		// The field initializer already creates an empty list, so clearing here has no effect on a
		// new object.
		providers.clear();
	}

	public static synchronized void addExtraProvider(HardwareProvider aExtraProvider)
	{
		// getInstance() creates an empty manager if none exists. Once that happens,
		// getInstance(description) returns it without calling loadProviders.
		ProviderManager aPmanager = getInstance();
		CryptoProvider cryptoProvider = createProvider(aExtraProvider);

		// Names that createProvider does not recognise yield null, and nothing is added for them.
		if (cryptoProvider != null)
		{
			aPmanager.providers.add(cryptoProvider);
		}
	}

	public static synchronized boolean deleteProvider(HardwareProvider aExtraProvider)
	{
		boolean found = false;
		boolean isEqualToClassType = false;
		boolean isEqualToHardwareProviderType = false;

		ProviderManager aPmanager = getInstance();
		List<CryptoProvider> creators = aPmanager.getProviders();

		// A temporary provider is built from the same attributes only to learn the target class
		// and library path; it is never opened or stored.
		CryptoProvider tempDeviceSetCreator = createProvider(aExtraProvider);

		if (tempDeviceSetCreator == null)
		{
			return false;
		}

		Class deviceSetClass = tempDeviceSetCreator.getClass();

		// The loop stops at the first match, so at most one provider is removed, and removing by
		// index does not skip elements.
		for (int i = 0;
				((!(found)) && (i < creators.size()));
				i++)
		{
			isEqualToClassType =
					(creators.get(i).getClass()).equals(deviceSetClass);

			if (isEqualToClassType)
			{
				// createProvider yields only these three classes, so the branches cover every
				// non-null temporary provider.
				if (deviceSetClass.equals(HardwareProvider2.class))
				{
					isEqualToHardwareProviderType =
							((HardwareProvider2) creators
									.get(i)).libraryPath
											.equals((((HardwareProvider2) tempDeviceSetCreator)).libraryPath);

					if (isEqualToHardwareProviderType)
					{
						creators.remove(i);
						found = true;
					}
				} else if (deviceSetClass.equals(TokenResolver.class))
				{
					isEqualToHardwareProviderType =
							(((TokenResolver) creators
									.get(i)).libraryPath)
											.equals(((TokenResolver) tempDeviceSetCreator).libraryPath);

					if (isEqualToHardwareProviderType)
					{
						creators.remove(i);
						found = true;
					}
				} else if (deviceSetClass.equals(TokenFactory.class))
				{
					isEqualToHardwareProviderType =
							(((TokenFactory) creators
									.get(i)).libraryPath)
											.equals(((TokenFactory) tempDeviceSetCreator).libraryPath);

					if (isEqualToHardwareProviderType)
					{
						creators.remove(i);
						found = true;
					}
				}
			}
		}

		return found;
	}

	/**
	 * The provider name selects one of three types. A library URI with a scheme goes through
	 * File(URI), which needs an absolute file URI, so "file:/opt/lib.so" becomes "/opt/lib.so". A
	 * URI without a scheme uses its raw path, so "lib%20x.so" stays "lib%20x.so" with the escape
	 * not decoded.
	 */
	private static CryptoProvider createProvider(HardwareProvider aProviderAttributes)
	{
		String aUri = "";
		File aFile = null;

		if (HardwareProvider2.getProviderName().equals(aProviderAttributes
				.getName()))
		{
			aFile = null;
			if (aProviderAttributes.getLibrary().getScheme() != null)
			{
				aFile =
						new File(aProviderAttributes
								.getLibrary());
			} else
			{
				aFile =
						new File(aProviderAttributes
								.getLibrary().getRawPath());
			}
			aUri = aFile.getPath();

			return new HardwareProvider2(aUri);
		}

		if (TokenResolver.getProviderName().equals(aProviderAttributes
				.getName()))
		{
			aFile = null;
			if (aProviderAttributes.getLibrary().getScheme() != null)
			{
				aFile =
						new File(aProviderAttributes
								.getLibrary());
			} else
			{
				aFile =
						new File(aProviderAttributes
								.getLibrary().getRawPath());
			}
			aUri = aFile.getPath();

			return new TokenResolver(aUri);
		}

		if ((TokenFactory.getProviderName()).equals(aProviderAttributes
				.getName()))
		{
			aFile = null;
			if (aProviderAttributes.getLibrary().getScheme() != null)
			{
				aFile =
						new File(aProviderAttributes
								.getLibrary());
			} else
			{
				aFile =
						new File(aProviderAttributes
								.getLibrary().getRawPath());
			}
			aUri = aFile.getPath();

			return new TokenFactory(aUri);
		}
		// Any other name is logged and returns null.
		System.out.println(stringTable[2] + aProviderAttributes
				.getName());

		return null;
	}

	/**
	 * Description entries come first, then entries stored in ProviderStore. The resulting list
	 * replaces the manager's providers in that order.
	 */
	private static ProviderManager loadProviders(ProviderManager aPmanager,
			ProvidersDescription aDescription)
	{
		ProviderStore.isConfigPresent();

		// providers created from the description
		List<CryptoProvider> providerList =
				new ArrayList<CryptoProvider>();

		// A Throwable from any description entry ends both loops; providers built before it are
		// kept, but entries after it are lost.
		try
		{
			String aUri = "";
			File aFile = null;

			for (HardwareProvider aProviderAttributes : aDescription
					.getHardwareProviders())
			{
				// Each hardware branch resolves the library path the same way createProvider does;
				// only the slot provider also receives the configured slot.
				if (HardwareProvider2.getProviderName()
						.equals(aProviderAttributes.getName()))
				{
					aFile = null;
					if (aProviderAttributes
							.getLibrary()
							.getScheme() != null)
					{
						aFile =
								new File(
										aProviderAttributes
												.getLibrary());
					} else
					{
						aFile =
								new File(
										aProviderAttributes
												.getLibrary().getRawPath());
					}
					aUri = aFile.getPath();
					providerList.add(new HardwareProvider2(aUri));
				} else if (TokenResolver.getProviderName()
						.equals(aProviderAttributes.getName()))
				{
					aFile = null;
					if (aProviderAttributes
							.getLibrary()
							.getScheme() != null)
					{
						aFile =
								new File(
										aProviderAttributes
												.getLibrary());
					} else
					{
						aFile =
								new File(
										aProviderAttributes
												.getLibrary().getRawPath());
					}
					aUri = aFile.getPath();
					providerList.add(new TokenResolver(aUri));
				} else if ((TokenFactory
						.getProviderName()).equals(aProviderAttributes
								.getName()))
				{
					aFile = null;
					if (aProviderAttributes
							.getLibrary()
							.getScheme() != null)
					{
						aFile =
								new File(
										aProviderAttributes
												.getLibrary());
					} else
					{
						aFile =
								new File(
										aProviderAttributes
												.getLibrary().getRawPath());
					}
					aUri = aFile.getPath();
					providerList.add(new TokenFactory(aUri));
				} else if (SlotHardwareProvider.getProviderName()
						.equals(aProviderAttributes
								.getName()))
				{
					aFile = null;
					if (aProviderAttributes
							.getLibrary()
							.getScheme() != null)
					{
						aFile =
								new File(
										aProviderAttributes
												.getLibrary());
					} else
					{
						aFile =
								new File(
										aProviderAttributes
												.getLibrary().getRawPath());
					}
					aUri = aFile.getPath();
					providerList.add(new SlotHardwareProvider(aUri,
							aProviderAttributes.getSlot()));
				} else if ((SecureTokenProvider
						.getProviderName()).equals(aProviderAttributes
								.getName()))
				{
					aFile = null;
					if (aProviderAttributes
							.getLibrary()
							.getScheme() != null)
					{
						aFile =
								new File(
										aProviderAttributes
												.getLibrary());
					} else
					{
						aFile =
								new File(
										aProviderAttributes
												.getLibrary().getRawPath());
					}
					aUri = aFile.getPath();
					providerList.add(
							new SecureTokenProvider(aUri));
				} else
				{
					System.out.println(
							stringTable[17] + aProviderAttributes.getName());
				}
			}
			// Set only after the whole hardware loop finishes, so a failure in that loop leaves
			// p12Passwords null and locked stores stay locked.
			aPmanager.p12Passwords = aDescription.getP12Passwords();

			for (SoftwareProvider aProviderAttributes : aDescription
					.getSoftwareProviders())
			{
				// The keystore provider is matched by its version string; CAPI is accepted only on
				// Windows, and anything else is logged and skipped.
				if (KeyStoreProvider2.getVersion()
						.equals(aProviderAttributes.getName()))
				{
					KeyStoreProvider2 _keyStoreProvider = new KeyStoreProvider2();
					_keyStoreProvider.setSourceUris(aProviderAttributes
							.getKeyFiles());

					_keyStoreProvider.setTrustedCerts(aProviderAttributes
							.getKeyBuffers());

					providerList.add(_keyStoreProvider);
				} else if (OSHelper.isWindows())
				{
					if (CAPIProvider
							.getName().equals(aProviderAttributes
									.getName()))
					{
						CryptoProvider _cryptoProvider = new CAPIProvider();
						providerList.add(_cryptoProvider);
					} else
					{
						System.out.println(stringTable[17] + aProviderAttributes
								.getName());
					}
				} else
				{
					System.out.println(stringTable[17] + aProviderAttributes
							.getName());
				}
			}
		} catch (Throwable ex)
		{
			ex.printStackTrace();
		}

		List<CryptoProvider> hardwareProviders =
				new ArrayList<CryptoProvider>();

		try
		{
			List<KeyStoreEntry> loadedProviders =
					ProviderStore.loadProviders();

			if (loadedProviders != null)
			{
				for (KeyStoreEntry entry : loadedProviders)
				{
					// Each stored URL is wrapped as a HardwareProvider under the fixed name in
					// table entry 15 and built by createProvider; entries that yield null are
					// dropped.
					CryptoProvider cryptoProvider = createProvider(
							new HardwareProvider(stringTable[15], entry.getUrl().toURI()));

					if (cryptoProvider != null)
					{
						hardwareProviders.add(
								cryptoProvider);
					}
				}
			}

		} catch (Exception ex)
		{
			// Any failure discards all stored providers read so far and writes a default
			// configuration in their place.
			ex.printStackTrace();
			hardwareProviders = new ArrayList<CryptoProvider>();
			ProviderStore.createDefaultConfig();
		}

		aPmanager.providers.clear();
		aPmanager.providers.addAll(providerList);
		aPmanager.providers.addAll(hardwareProviders);

		return aPmanager;
	}

	public static synchronized ProviderManager getInstance(ProvidersDescription aDescription)
			throws ProviderException
	{
		// The description is used only when the instance is first created; later calls return the
		// existing manager unchanged, even if the description differs.
		if (instance == null)
		{
			instance = new ProviderManager();
		} else if (instance != null)
		{
			return instance;
		}

		instance = loadProviders(instance, aDescription);

		return instance;
	}

	public static synchronized ProviderManager getInstance()
	{
		// Creates an empty manager without loading any providers.
		if (instance == null)
		{
			instance = new ProviderManager();
		}

		return instance;
	}

	public synchronized boolean isCardInReader() throws ProviderException
	{
		System.out.println(new Date().toString() + stringTable[7]);

		// Returns true at the first hardware provider that reports a card. A provider that throws
		// is logged and the next one is tried; false is returned only after all providers have
		// been checked.
		for (CryptoProvider provider : providers)
		{
			try
			{
				if (provider.isHardware()
						&& provider.isCardInReader())
				{
					System.out.println(new Date().toString()
							+ stringTable[23]);

					return true;
				}
			} catch (Exception e)
			{
				System.out.println(new Date().toString()
						+ stringTable[25]
						+ e.getMessage());
			}
		}

		System.out.println(new Date().toString() + stringTable[22]);

		return false;
	}

	public static boolean isCloudSigner(KeyCertInfo selectedCert)
	{
		// True only when the certificate's private provider is a TokenFactory; a null certificate
		// or a null provider gives false.
		return (selectedCert != null) && (selectedCert.getPrivateProvider() != null)
				&& (selectedCert.getPrivateProvider() instanceof TokenFactory);
	}

	public synchronized byte[] checkDevices()
	{
		XmlWriter aXmlWriter = new XmlWriter("", stringTable[8]);

		aXmlWriter.writeText(StringUtil.replace(stringTable[29], stringTable[24], stringTable[9]),
				true);

		aXmlWriter.writePrefixed(stringTable[19], true);

		// Each hardware provider's checkDevice result is serialized and appended as raw bytes, in
		// list order, between the opening content and the closing tag.
		for (CryptoProvider provider : providers)
		{
			if (provider.isHardware())
			{
				byte[] providerInfo =
						provider.checkDevice().writeAttribute("",
								stringTable[9]);

				aXmlWriter.writeRawBytes(providerInfo);
			}
		}

		aXmlWriter.writeOpenTag(stringTable[11]);

		return aXmlWriter.getOutput();
	}

	/**
	 * The one shared manager; every read and write of it happens in a static synchronized method.
	 */
	private static ProviderManager instance = null;
	/**
	 * Only read and written through the accessors below; getKeyCertInfos builds its own containers
	 * instead.
	 */
	private PasswordContainer passwordContainer;
	
	
	public PasswordContainer getPasswordContainer()
	{
		return passwordContainer;
	}
	
	public void setPasswordContainer(PasswordContainer aPasswordContainer)
	{
		passwordContainer = aPasswordContainer;
	}

	/**
	 * Filled once by the static block; the methods index it to build log text and XML names.
	 */
	private static final String stringTable[];

	/**
	 * Package-visible and ordered; every query walks it from first to last.
	 */
	List<CryptoProvider> providers = new ArrayList<CryptoProvider>();

	// store passwords, keyed by the Base64 SHA-1 digest of the store file
	Map<String, char[]> p12Passwords = null;

	// decodes the string table from length-prefixed, XOR-encoded chunks in two passes
	static
	{
		String[] table = new String[30];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 14;
		int offset = -1;
		int key = 43;
		boolean secondPass = false;

		while (true)
		{
			// The increment at the top of the loop steps past the character that holds the next
			// chunk's length, so on the first iteration offset starts at zero.
			offset++;
			char[] strch = packed.substring(offset, offset + chunkLength).toCharArray();
			int i = 0;

			do
			{
				int a;

				// The per-position value repeats every seven characters and is combined with the
				// current pass key before each character is XORed.
				switch (i % 7)
				{
					case 0:
						a = 11;

						break;

					case 1:
						a = 6;

						break;

					case 2:
						a = 8;

						break;

					case 3:
						a = 120;

						break;

					case 4:
						a = 100;

						break;

					case 5:
						a = 16;

						break;

					default:
						a = 25;
				}

				strch[i] = (char) (strch[i] ^ (key ^ a));
				i++;
			} while (i < strch.length);

			// Each decoded chunk fills the next table slot, so there can be at most thirty chunks
			// across both passes.
			table[count++] = new String(strch).intern();

			offset += chunkLength;
			// While text remains, the character after the chunk gives the next chunk's length.
			if (offset < packedLength)
			{
				chunkLength = packed.charAt(offset);

				continue;
			}

			// The second pass ends the loop; the first pass instead resets the source, the first
			// chunk length and the key, then continues.
			if (secondPass)
			{
				break;
			}

			packed = "";
			packedLength = packed.length();
			chunkLength = 11;
			offset = -1;
			key = 23;
			secondPass = true;
		}

		stringTable = table;
	}

}
