/*
 * Keeps one process-wide manager that holds a list of crypto providers and gathers key-certificate
 * entries, availability and shutdown across them. Whichever getInstance overload runs first fixes
 * the provider list, and later calls to any overload return that same manager and ignore their
 * arguments. Both getKeyCertInfos variants walk the providers in list order and enumerate slots
 * before reading entries. The checker variant also tries to unlock key files through a hash-keyed
 * password map and records whether each entry is qualified.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker;
import pl.com.galmelix.crypto.provider.jss.FileKeyStoreProvider;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Provider;
import pl.com.galmelix.loader.ProviderClassLoader;

public class ProviderManager {

	private final String name = STRINGS[2];

	/**
	 * Raw list whose elements are cast to CryptoProvider on every use, so an element of any other
	 * type fails with ClassCastException; each constructor replaces it with a fresh list.
	 */
	ArrayList providers = new ArrayList();

	
	/**
	 * Any exception from any provider aborts the whole call and discards entries gathered so far,
	 * unlike the checker overload, which skips or logs some failures.
	 */
	public KeyCertInfo[] getKeyCertInfos() throws IOException,
    ProviderException {
		ArrayList kci = new ArrayList();
		CryptoProvider provider;
		KeyCertInfo[] info;
		
			for (int i = 0; i < providers.size(); i++) {
			provider = (CryptoProvider)providers.get(i);
			
			provider.enumerateSlots();
			info = provider.getKeyCertInfos();
			// The loop body is empty: the update clause adds each entry and then advances j.
			for (int j = 0; j < info.length; kci.add(info[j]), j++);
			}
		
		return (KeyCertInfo[]) kci.toArray(new KeyCertInfo[kci.size()]);
	}	
	

	/**
	 * Set only by getInstance(ProvidersDescription) and null otherwise, in which case locked
	 * entries are never unlocked; keys are Base64 SHA-1 hashes of key files and values are their
	 * passwords.
	 */
	Map<String, char []> p12Passwords = null;
	/**
	 * ProviderManager#getKeyCertInfos(QualifyingCertificateChecker)
	 * 
	 * @param q checker used to mark the certificates as qualified
	 * @return key-cert pairs of all providers
	 * @throws java.io.IOException if something goes wrong with IO
	 * @throws pl.com.galmelix.crypto.provider.ProviderException on provider failure
	 */
	public KeyCertInfo[] getKeyCertInfos(QualifyingCertificateChecker q) throws ProviderException,
	IOException, InvalidBERException {
		ArrayList kci = new ArrayList();
		CryptoProvider provider = null;
		KeyCertInfo[] info;
		// Each provider gets its own try block, so an IOException or a skippable ProviderException
		// from one provider does not stop the others.
		for (int i = 0; i < providers.size(); i++) {
			try{
				provider = (CryptoProvider) providers.get(i);
				provider.enumerateSlots();
				info = provider.getKeyCertInfos();
				for (int j = 0; j < info.length; j++) {
					try {
						// The slot name is read as a URI naming the key file; a bad URI, a
						// non-file scheme or an unreadable file is printed, and the entry stays
						// locked.
						if (info[j].isLocked() && p12Passwords != null) {
							// the password of a key file is looked up by the Base64 SHA-1 hash of the file
							try {
								URI uri = new URI(info[j].getSlotName());
								PublicProvider pp = new PublicProvider();
								String hash = pp.binToB64(pp.hashFile(new File(uri),
										SupportedDigestAlgorithm.SHA1));
								char[] password = p12Passwords.get(hash);
								if (password != null) {
									info[j].unLock(password);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Unlocked entries get a definite Boolean from the checker; locked entries
						// keep a reference to the checker and a null qualified value.
						if (!info[j].isLocked()) {
							info[j].setQualified(new Boolean(q.isQualifyingCertificicate(info[j])));
						} else {
							info[j].SetIQualifyingCertificate(q);
							info[j].setQualified(null);
						}
					} catch (NoSuchFieldException e) {
						info[j].SetIQualifyingCertificate(q);
						info[j].setQualified(null);
					}
					// Every entry is added, whatever the outcome of unlocking or qualification.
					kci.add(info[j]);
				}
			} catch (ProviderException e){
				// Shutdown runs before the error code is checked, so the provider is stopped even
				// when the exception is rethrown; code 225 falls through to the next provider just
				// like 224, and entries already added from this provider remain.
				provider.shutdown();
				// these error codes skip the provider, any other is rethrown
				if (e.getErrorCode() == 224L)
					continue;
				if (e.getErrorCode() != 225L)
					throw e;
			} catch (IOException e) {
				// Only the message is printed; the provider is not shut down, and the loop goes
				// on.
				System.out.println(STRINGS[0]+e.getMessage());
			}
		}
		return (KeyCertInfo[]) kci.toArray(new KeyCertInfo[kci.size()]);
	}

	/*
	 * useP11 - whether the PKCS11 provider is used instead of the file key store provider
	 */
	private ProviderManager(boolean useP11) {
		providers = new ArrayList();
		// Exactly one provider is added: PKCS11 when useP11 is true, otherwise the file key store;
		// the early return keeps the second add from running.
		if (useP11) {
		providers.add(new Pkcs11Provider());
		return;
		}
		providers.add(new FileKeyStoreProvider());
	

	}

	private ProviderManager() {
		// The list starts empty; getInstance() leaves it that way, and the other overloads fill
		// it.
		providers = new ArrayList();
	}

	private ProviderManager(String path) throws IOException, ProviderException {
		providers = new ArrayList();
		ProviderClassLoader pcl = new ProviderClassLoader();
		pcl.setConfigPath(path);
		String[] clzn = pcl.getClassNames();
		for (int i = 0; i < clzn.length; i++) {
			Object provider = null;
			try {
				@SuppressWarnings("unchecked")Class cl = pcl.loadClass(clzn[i]);
				// getInterfaces returns only interfaces the class declares directly, so a class
				// that inherits the matching interface from a superclass is not instantiated.
				Class[] ifs = cl.getInterfaces();
				for (int j = 0; j < ifs.length; j++) {
					String ifaceName = ifs[j].getName();
					if (STRINGS[2].equals(ifaceName)) {
						provider = cl.newInstance();
						break;
					}
				}
			} catch (Exception e) {
				// A class that fails to load or construct is printed and skipped, so one bad entry
				// does not block the rest.
				e.printStackTrace();
			}
			if (provider != null)
				providers.add(provider);
		}
		// The constructor fails only when no configured class produced a provider.
		if (providers.size() == 0)
			throw new ProviderException(STRINGS[5]);
	}

	/**
	 * Creates a provider manager with either the PKCS11 provider or the file key store provider
	 * 
	 * @param useP11 - false, if you want to get <code>KeyCertInfo[]</code> of
	 *            software only providers
	 * @return <code>ProviderManager</code>
	 * @throws pl.com.galmelix.crypto.provider.ProviderException
	 */
	public synchronized static ProviderManager getInstance(boolean useP11) throws ProviderException {
		// useP11 matters only when the manager is created here; synchronization ensures two
		// callers cannot both create it.
		if (instance == null) {
			instance = new ProviderManager(useP11);
		}
		return instance;
	}

	/**
	 * ProviderManager#getInstance(ProvidersDescription)
	 * 
	 * Returns manager with several providers, described by <code>ProvidersDescription</code>
	 * @param pd Providers description
	 * @return <code>ProviderManager</code>
	 * @throws ProviderException on <code>Provider</code> failure
	 * 
	 */
	public synchronized static ProviderManager getInstance(ProvidersDescription pd) throws ProviderException {
		if (instance != null)
			return instance;
		instance = new ProviderManager();
		instance.providers.clear();

		// Each hardware description is matched against three names in turn, and the first match
		// wins through continue; the token name is compared ignoring case, the other two exactly,
		// and unmatched names are printed.
		HardwareProvider[] hprovs = pd.getHardwareProviders();
		for (int i = 0; i < hprovs.length; i++) {
			if (pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Token.getDefaultLibrary().equalsIgnoreCase(
					hprovs[i].getName())) {
				pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Token tok = new pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Token();
				File fpf = null;
				// A URI with a scheme goes to File(URI), which accepts only absolute file URIs;
				// otherwise the raw path is used as a plain path, keeping relative paths and
				// percent escapes as written.
				if (hprovs[i].getLibrary().getScheme() != null) {
					fpf = new File(hprovs[i].getLibrary());
				} else {
					fpf = new File(hprovs[i].getLibrary().getRawPath());
				}
				// Only the token receives an absolute path, resolved against the working
				// directory; the two provider kinds receive the path as written.
				tok.setModulePath(fpf.getAbsolutePath());
				(instance.providers).add(tok);
				continue;
			}
			if (pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Provider.getDefaultModule().equals(
					hprovs[i].getName())) {
				pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Provider prov = new pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Provider();
				File fpf = null;
				if (hprovs[i].getLibrary().getScheme() != null) {
					fpf = new File(hprovs[i].getLibrary());
				} else {
					fpf = new File(hprovs[i].getLibrary().getRawPath());
				}
				prov.setLibraryPath(fpf.getPath());

				
				(instance.providers).add(prov);
				continue;
			}
			
			if (pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Provider2.getProviderName()
					.equals(hprovs[i].getName())) {
				pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Provider2 prov2 = new pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Provider2();
				File fpf = null;
				if (hprovs[i].getLibrary().getScheme() != null) {
					fpf = new File(hprovs[i].getLibrary());
				} else {
					fpf = new File(hprovs[i].getLibrary().getRawPath());
				}
				prov2.setLibraryPath(fpf.getPath());

				(instance.providers).add(prov2);
				continue;
			}
			
			
			
			System.out.println(STRINGS[1] + hprovs[i].getName());
		}
		SoftwareProvider[] sprovs = pd.getSoftwareProviders();
		// The manager keeps the same map object the description holds, so later changes to that
		// map are seen when entries are unlocked.
		instance.p12Passwords = pd.getP12Passwords();
		// Only the file key store name is recognised, and its key file URIs come from the
		// description; other names are printed and skipped.
		for (int i = 0; i < sprovs.length; i++) {
			if (pl.com.galmelix.crypto.provider.jss.FileKeyStoreProvider.getProviderName().equals(
					sprovs[i].getName())) {
				pl.com.galmelix.crypto.provider.jss.FileKeyStoreProvider fkp = new pl.com.galmelix.crypto.provider.jss.FileKeyStoreProvider();
				fkp.setSourceUris(sprovs[i].getKeyFiles());
				(instance.providers).add(fkp);
				continue;
			}
			System.out.println(STRINGS[1] + sprovs[i].getName());
		}
		return instance;
	}

	/**
	 * ProviderManager#getInstance()
	 * @return <code>ProviderManager</code>
	 * @throws ProviderException on <code>Provider</code> failure
	 */
	public synchronized static ProviderManager getInstance() throws ProviderException {
		if (instance == null) {
			instance = new ProviderManager();
		}
		return instance;
	}

	/**
	 * ProviderManager#getInstance(CryptoProvider)
	 *
	 * @param cp <code>CryptoProvider</code>
	 * @return <code>ProviderManager</code>
	 * @throws ProviderException on <code>Provider</code> failure
	 */
	public synchronized static ProviderManager getInstance(CryptoProvider cp) throws ProviderException {
		// When a manager already exists, cp is not added.
		if (instance == null) {
			instance = new ProviderManager();
			instance.providers.add(cp);
		}
		return instance;
	}

	/**
	 * ProviderManager#getInstance(String)
	 *
	 * @param path path of the provider class configuration
	 * @return <code>ProviderManager</code>
	 * @throws java.io.IOException
	 * @throws pl.com.galmelix.crypto.provider.ProviderException if no provider could be loaded
	 */
	public synchronized static ProviderManager getInstance(String path) throws IOException, ProviderException {
		if (instance == null) {
			instance = new ProviderManager(path);
		}
		return instance;
	}

	/**
	 * The manager and all of its providers stop
	 * @throws ProviderException on failure of <code>Provider's</code> stop method
	 */
	public void stopCrypto() throws ProviderException {
		CryptoProvider cp;
		// Providers are shut down in list order; a ProviderException stops the loop, leaving later
		// providers running, and the instance is not cleared, so getInstance keeps returning this
		// manager.
		for (int i = 0; i < providers.size(); i++) {
			cp = (CryptoProvider) providers.get(i);
			cp.shutdown();
			System.out.println(STRINGS[3]+cp.getClass().getName()+STRINGS[4]);
		}
	}

	/**
	 * @return	<code>true</code> if any provider is supported and available
	 */
	public boolean isCardInReader() throws ProviderException
	{
		CryptoProvider provider = null;

		// Returns true at the first provider that is both supported and available; an IOException
		// is printed and the next provider is checked, while a ProviderException propagates; an
		// empty list gives false.
		for (int i = 0; i < providers.size(); i++) {
			provider = (CryptoProvider) providers.get(i);
			try {
				if (provider.isSupported() && (provider.isAvailable()))
					return true;
			} catch (IOException e) {
				System.err.println(e.getMessage());
			}
		}
		return false;
	}

	/**
	 * XORs each character with one of five fixed keys, chosen by position modulo 5, so applying it
	 * twice restores the input; the result is interned.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 98;
				break;
			case 1:
				key = 49;
				break;
			case 2:
				key = 9;
				break;
			case 3:
				key = 107;
				break;
			default:
				key = 96;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Decoded once when the class initialises; the entries serve as log prefixes, the interface
	 * name compared in the path constructor, and the exception message used when no providers are
	 * found.
	 */
	private static final String[] STRINGS = {
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode("") };

	/**
	 * Written only inside the synchronized getInstance overloads and never reset, so the first
	 * successful creation holds for the rest of the process.
	 */
	private static ProviderManager instance = null;

}
