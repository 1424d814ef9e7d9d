/*
 * Keeps one process-wide registry of crypto providers and routes key, certificate, device and
 * lifecycle requests to each of them. getInstance(ProvidersDescription) builds the registry from
 * the configured hardware and software providers, then appends entries kept by ProviderStorage.
 * Most queries walk the provider list in order and skip hardware providers whose library extension
 * does not match the running OS. Key and certificate listing also unlocks entries with stored
 * PKCS#12 passwords and marks whether each certificate is qualifying. Log messages are assembled
 * from a static string table that is filled once when the class loads.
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
import pl.com.galmelix.crypto.provider.hardware.SlotProvider;
import pl.com.galmelix.crypto.provider.hardware.CloudProvider;
import pl.com.galmelix.crypto.provider.hardware.MiniDriverProvider;
import pl.com.galmelix.crypto.provider.hardware.Pkcs11Provider;
import pl.com.galmelix.crypto.provider.hardware.SoftwareTokenProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.QualificationChecker;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.pkcs12.Pkcs12FileProvider;
import pl.com.galmelix.crypto.settings.ProviderStorage;
import pl.com.galmelix.util.FileTypeHelper;
import pl.com.galmelix.util.FileTypeHelper.FileType;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Class responsible for providing access to services of alll configured keystores.
 *
 */
public class ProviderManager {

	/**
	 * Shared singleton, created lazily by either getInstance overload, replaced by
	 * getClearInstance or restoreInstance, and cleared by stopCrypto.
	 */
	private static ProviderManager instance = null;
	
	/**
	 * Held for callers through the getter and setter; none of the methods shown here read it.
	 */
	private PasswordContainer passwordContainer = null;
	
	public PasswordContainer getPasswordContainer() {
		return passwordContainer;
	}

	public void setPasswordContainer(PasswordContainer passwordContainer) {
		this.passwordContainer = passwordContainer;
	}

	/**
	 * Ordered list of active providers: configured ones first, then stored extras. Every query
	 * iterates it in this order.
	 */
	List<CryptoProvider> providers = new ArrayList<CryptoProvider>();

	/**
	 * Maps the Base64 SHA-1 digest of a key file's contents to that file's password. It stays null
	 * until loadProviders copies it from the description, and while it is null no entry is
	 * auto-unlocked.
	 */
	Map<String, char[]> p12Passwords = null;
	
	/**
	 * Returns the live list, not a copy, so changes the caller makes (as deleteProvider does) act
	 * directly on the registry.
	 */
	public synchronized List<CryptoProvider> getProviders() {
		return providers;
	}
	
	/**
	 * Only Pkcs11Provider instances contribute text. Each one appends a prefix and its slot
	 * objects for the entry's slot ID. A provider failure is logged and skipped, so the result may
	 * be an empty string.
	 */
	public String readP11Objects(KeyCertInfo kci, PasswordContainer pwc) {		

		String retVal = "";
		CryptoProvider selectedProvider;
		for (CryptoProvider provider : providers) {
			
			String filename = provider.getLibraryName();
			FileType type = FileTypeHelper.getFromFileNameExtension(filename);
			
			// The provider is used if it is not hardware, the OS or the extension is unknown, or
			// the extension fits the OS. For example, a hardware library ending in .so is used on
			// Unix but is skipped with a log line on Windows.
			if (!provider.isHardware()
					|| (OSHelper.getOS() == null)
					|| FileType.NON_DETERMINED.equals(type)
					|| ((OSHelper.isWindows()) && FileType.DLL.equals(type))
					|| (OSHelper.isUnix() && FileType.SO.equals(type))
					|| (OSHelper.isMac() && FileType.DYLIB.equals(type))) {
				selectedProvider = provider;
				if (selectedProvider instanceof Pkcs11Provider) {
					try {
						Pkcs11Provider p11p = (Pkcs11Provider)selectedProvider;
						retVal = retVal + strings[21] + p11p.readSlotObjects(kci.getSlotID(), kci, pwc).toString();
					} catch (ProviderException pexc) {
						long errCode = pexc.getErrorCode();
						
						// For 0xe0 and 0xe1 the stack trace is left out. For every other code,
						// including 0x30 and 0x06, it is printed. The summary line below is
						// printed in all cases.
						if ( (errCode == 0x000000e0)
						|| (errCode == 0x000000e1)
						|| (errCode == 0x00000030)
						|| (errCode == 0x00000006)) {
							if ((errCode == 0x00000030)
							|| (errCode == 0x00000006)) {
								pexc.printStackTrace();
							}
						}
						else {
							pexc.printStackTrace();
						}
						
						System.out.println(strings[26] + Thread.currentThread().toString()
								+ strings[13]
								+ new Date().toString()
								+ " " 
								+ provider.getLibraryName()
								+ strings[15]
								+ pexc.getMessage());
					}
				}
			}
			else {
				System.out.println(strings[26] + Thread.currentThread().toString()
						+ strings[13]
						+ new Date().toString()
						+ " " 
						+ provider.getLibraryName()
						+ strings[29]
					);
			}
		}
		
		return retVal;
	}
	
	
	/**
	 * Narrows the full listing by key presence. Entries with no private provider are always kept.
	 * Others are kept when hasPrivateKey matches keyRequired, so false keeps only certificate-only
	 * entries of key-capable providers.
	 */
	public KeyCertInfo[] getKeyCertInfos(QualificationChecker qualificationChecker, IPasswordHandler handler, boolean keyRequired) throws ProviderException, IOException, InvalidBERException
	{
		KeyCertInfo[] kcis = getKeyCertInfos(qualificationChecker,handler);
		
		if (kcis != null) {
			List<KeyCertInfo> kcisList = new ArrayList<KeyCertInfo>();
			
			for (KeyCertInfo ki : kcis) {
				if (ki.getPrivateProvider() == null) {
					kcisList.add(ki);
					continue;
				}
				
				if (ki.getPrivateProvider().hasPrivateKey(ki) == keyRequired) {
					kcisList.add(ki);
				}
			}
			
			kcis = kcisList.toArray(new KeyCertInfo[kcisList.size()]);
		}
		return kcis;
	}
	
	/**
	 * Collects entries from every provider that passes the OS filter. A ProviderException or
	 * IOException from one provider is logged and the loop moves on to the next, so one faulty
	 * token does not hide the others.
	 */
	public KeyCertInfo[] getKeyCertInfos(QualificationChecker qualificationChecker, IPasswordHandler handler) throws ProviderException, IOException, InvalidBERException
	{
		List<KeyCertInfo> result_kcis = new ArrayList<KeyCertInfo>();
		CryptoProvider selectedProvider;
		for (CryptoProvider provider : providers) {

			String filename = provider.getLibraryName();
			FileType type = FileTypeHelper.getFromFileNameExtension(filename);
			
			if (!provider.isHardware()
					|| (OSHelper.getOS() == null)
					|| FileType.NON_DETERMINED.equals(type)
					|| ((OSHelper.isWindows()) && FileType.DLL
							.equals(type))
					|| (OSHelper.isUnix() && FileType.SO
							.equals(type))
					|| (OSHelper.isMac() && FileType.DYLIB
							.equals(type))) {
				try
				{
					selectedProvider = provider;
					
					List<KeyCertInfo> kcis;
					// SlotProvider gets a new PasswordContainer wrapping the caller's handler and
					// is listed without an explicit open(). All other providers are opened first.
					if (selectedProvider instanceof SlotProvider) {
						SlotProvider sp = (SlotProvider) selectedProvider;
						PasswordContainer pwc = new PasswordContainer(handler);
						sp.setPasswordContainer(pwc);
						kcis = sp.getKeyCertList();
					}
					else {
						provider.open();
						kcis = provider.getKeyCertList();
					}
					for (KeyCertInfo kci : kcis) {
						System.out.println(new Date().toString()
								+ " " + provider.getLibraryName() + strings[19]+ kci.getBasicIssuer() + strings[10]
								+ kci.getSerial());
						try {
							// A locked entry whose slot name is a file URI is unlocked when the
							// Base64 SHA-1 digest of that file's bytes is a key in p12Passwords.
							// Any failure here is printed and the entry stays locked.
							if (kci.isLocked() && p12Passwords != null) {
								try {
									URI slotName = new URI(kci.getSlotName());
									PublicProvider pp = new PublicProvider();
									String hash = pp.binToB64(pp.hashFile(new File(slotName), SupportedDigestAlgorithm.SHA1));
									char[] password = p12Passwords.get(hash);
									if (password != null) {
										kci.unLock(password);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// A locked entry cannot be evaluated yet, so the checker is attached
							// for later and the qualified flag is left null.
							if (kci.isLocked()) {
								kci.SetIQualifyingCertificate(qualificationChecker);
								kci.setQualified(null);
							}
							else if (!(kci.getCertOrigin() == null)
									&& kci.getCertOrigin().equalsIgnoreCase(strings[9])) {
								// Entries of this origin that are already collected, as judged by
								// KeyCertInfo.equals, are not evaluated again.
								if (!result_kcis.contains(kci)) {
									kci.setQualified(new Boolean(qualificationChecker.isQualifyingCertificicate(kci)));
								}
							}
							else {
								kci.setQualified(new Boolean(qualificationChecker.isQualifyingCertificicate(kci)));
							}
						}	
						catch (NoSuchFieldException e) {
							kci.SetIQualifyingCertificate(qualificationChecker);
							kci.setQualified(null);
							e.printStackTrace();
						}

						// Entries of this origin are added only once across providers. All other
						// entries are added even if they are equal to one already collected.
						if (!(kci.getCertOrigin() == null)
								&& kci.getCertOrigin().equalsIgnoreCase(strings[18])) {
							if (!result_kcis.contains(kci))
							{
								result_kcis.add(kci);
							}
						}
						else {
							result_kcis.add(kci);
						}
					}
				}
				catch(ProviderException pexc) {
					long errCode = pexc.getErrorCode();
					
					if ( (errCode == 0x000000e0)
					|| (errCode == 0x000000e1)
					|| (errCode == 0x00000030)
					|| (errCode == 0x00000006)) {
						if ((errCode == 0x00000030)
						|| (errCode == 0x00000006)) {
							pexc.printStackTrace();
						}
					}
					else {
						pexc.printStackTrace();
					}
					
					System.out.println(strings[6] 
							+ Thread.currentThread().toString()
							+ strings[23]
							+ new Date().toString()
							+ " " 
							+ provider.getLibraryName()
							+ strings[24]
							+ pexc.getMessage());
				}
				catch(IOException ioe) {
					System.out.println(strings[26] 
							+ Thread.currentThread().toString()
							+ strings[13]
							+ new Date().toString()
							+ " " 
							+ provider.getLibraryName()
							+ strings[15]
							+ ioe.getMessage());
				}
			}
			else {
				System.out.println(strings[26] 
						+ Thread.currentThread().toString()
						+ strings[13]
						+ new Date().toString()
						+ " " 
						+ provider.getLibraryName()
						+ strings[7]);
			}
		}
		
		
		KeyCertInfo[] kcis = result_kcis.toArray(new KeyCertInfo[result_kcis.size()]);
		
		return kcis;
	}
	
	private ProviderManager()
	{
		providers.clear();
	}
	
	/**
	 * Uses getInstance() without loading. If this runs before getInstance(ProvidersDescription),
	 * the instance it creates makes the later call skip loadProviders. A description that
	 * createProvider does not recognize is ignored.
	 */
	public static synchronized void addExtraProvider(HardwareProvider provider)
	{
		ProviderManager pm = getInstance();
		
		CryptoProvider newProvider = createProvider(provider);
		if (newProvider != null)
			pm.providers.add(newProvider);
	}
	
	/**
	 * Builds a probe provider from the description and removes the first registered provider of
	 * the same class with an equal libraryPath. The loop stops after one removal, so at most one
	 * provider is removed. Only the PKCS#11, minidriver and cloud classes are compared.
	 */
	public static synchronized boolean deleteProvider(HardwareProvider provider) {
		boolean retVal = false;
		ProviderManager pm = ProviderManager.getInstance();
		List<CryptoProvider> aProviders = pm.getProviders();
		CryptoProvider newProvider = createProvider(provider);
		
		for(int i = 0; (i < aProviders.size()) && !retVal;i++) {
			if (aProviders.get(i).getClass().equals(newProvider.getClass())) {
				if (newProvider.getClass().equals(Pkcs11Provider.class)) {
					if (((Pkcs11Provider)aProviders.get(i)).libraryPath.equals(((Pkcs11Provider)newProvider).libraryPath)) {
						aProviders.remove(i);
						retVal = true;
					}
				}
				else if (newProvider.getClass().equals(MiniDriverProvider.class)) {
					if (((MiniDriverProvider)aProviders.get(i)).libraryPath.equals(((MiniDriverProvider)newProvider).libraryPath)) {
						aProviders.remove(i);
						retVal = true;
					}
				}
				else if (newProvider.getClass().equals(CloudProvider.class)) {
					if (((CloudProvider)aProviders.get(i)).libraryPath.equals(((CloudProvider)newProvider).libraryPath)) {
						aProviders.remove(i);
						retVal = true;
					}
				}
			}
		}
		
		
		return retVal;
	}

	/**
	 * Recognizes only the PKCS#11, minidriver and cloud names, checked in that order, and logs and
	 * returns null for any other name. Both scheme branches build the File from the whole URI.
	 */
	private static CryptoProvider createProvider(HardwareProvider provider) {
		CryptoProvider p = null;
		File lib = null;
		
		boolean stop = false;
		boolean determinator = Pkcs11Provider.getProviderName().equals(provider.getName());
		
		if (!stop) {
			lib = null;
			if (determinator) {
				if (provider.getLibrary().getScheme() != null) {
					lib = new File( provider.getLibrary());
				}
				else {
					lib = new File( provider.getLibrary());
				}
				p = new Pkcs11Provider(lib.getPath());
				stop = true;
			}
		}
		
		if (!stop) {
			determinator = MiniDriverProvider.getProviderName().equals(provider.getName());
			if (determinator) {
				if (provider.getLibrary().getScheme() != null) {
					lib = new File( provider.getLibrary());
				}
				else {
					lib = new File( provider.getLibrary());
				}
				p = new MiniDriverProvider(lib.getPath());
				stop = true;
			}
		}
		
		if (!stop) {
			determinator = CloudProvider.getProviderName().equals(provider.getName());
			if (determinator) {
				if (provider.getLibrary().getScheme() != null) {
					lib = new File( provider.getLibrary());
				}
				else {
					lib = new File( provider.getLibrary());
				}
				p = new CloudProvider(lib.getPath());
				stop = true;				
			}
		}
		
		if (!stop) {
			System.out.println(strings[2] + provider.getName());
		}
		
		return p;
	}
	
	/**
	 * Builds the configured providers into a local list and installs it only at the end. A
	 * Throwable part way through is printed, but the providers built up to that point are still
	 * installed.
	 */
	private static ProviderManager loadProviders(ProviderManager pm, ProvidersDescription pd) {
		ProviderStorage.storeExists();

		List<CryptoProvider> hLibraryList = new ArrayList<CryptoProvider>();
		try {
			File lib = null;
			boolean stop = false;
			boolean determinator = false;
			HardwareProvider[] hProviders = pd.getHardwareProviders();
			for (HardwareProvider provider : hProviders) {
				stop = false;
				if (!stop) {
					determinator = Pkcs11Provider.getProviderName().equals(provider.getName());
					if (determinator) {
						// A URI with a scheme is converted as a file URI. One without a scheme
						// uses its raw path, so a relative path such as lib/token.so stays
						// relative.
						if (provider.getLibrary().getScheme() != null) {
							lib = new File( provider.getLibrary());
						}
						else {
							lib = new File( provider.getLibrary().getRawPath());
						}
						hLibraryList.add(new Pkcs11Provider(lib.getPath()));
						stop = true;
					}						
				}
				
				if (!stop) {
					determinator = MiniDriverProvider.getProviderName().equals(provider.getName());
					if (determinator) {
						if (provider.getLibrary().getScheme() != null) {
							lib = new File( provider.getLibrary());
						}
						else {
							lib = new File( provider.getLibrary().getRawPath());
						}
						hLibraryList.add(new MiniDriverProvider(lib.getPath()));
						stop = true;
					}						
				}
				
				if (!stop) {
					determinator = CloudProvider.getProviderName().equals(provider.getName());
					if (determinator) {
						if (provider.getLibrary().getScheme() != null) {
							lib = new File( provider.getLibrary());
						}
						else {
							lib = new File( provider.getLibrary().getRawPath());
						}
						hLibraryList.add(new CloudProvider(lib.getPath()));
						stop = true;							
					}
				}
				
				if (!stop) {
					determinator = SlotProvider.getProviderName().equals(provider.getName());
					if (determinator) {
						if (provider.getLibrary().getScheme() != null) {
							lib = new File( provider.getLibrary());
						}
						else {
							lib = new File( provider.getLibrary().getRawPath());
						}
						// Unlike the other hardware types, a slot provider also takes the slot
						// from the description.
						hLibraryList.add(new SlotProvider(lib.getPath(), provider.getSlot()));
						stop = true;							
					}
				}

				if (!stop) {
					determinator = SoftwareTokenProvider.getProviderName().equals(provider.getName());
					if (determinator) {
						if (provider.getLibrary().getScheme() != null) {
							lib = new File( provider.getLibrary());
						}
						else {
							lib = new File( provider.getLibrary().getRawPath());
						}
						hLibraryList.add(new SoftwareTokenProvider(lib.getPath()));
						stop = true;							
					}
				}
				
				
				if (!stop) {
					System.out.println(strings[5] + provider.getName());
				}
			}
			
			pm.p12Passwords = pd.getP12Passwords();
			
			SoftwareProvider[] sProviders = pd.getSoftwareProviders();
			for (SoftwareProvider provider : sProviders) {
				stop = false;
				if (!stop) {
					determinator = Pkcs12FileProvider.getProviderName().equals(provider.getName());
					if (determinator) {
						Pkcs12FileProvider newProvider = new Pkcs12FileProvider();
						newProvider.setKeyFiles(provider.getKeyFiles());
						newProvider.setKeyBuffers(provider.getKeyBuffers());
						hLibraryList.add(newProvider);
						stop = true;
					}
				}

				if (!stop) {
					// CAPIProvider is created only on Windows. On other systems that name falls
					// through to the unknown-provider log line.
					determinator = OSHelper.isWindows();
					if (determinator) {
						determinator = CAPIProvider.getName().equals(provider.getName());
						if (determinator) {
							hLibraryList.add(new CAPIProvider());
							stop = true;
						}
					}
				}				
				
				if (!stop) {
					System.out.println(strings[2] + provider.getName());
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		List<CryptoProvider> extraProviders = new ArrayList<CryptoProvider>();
		try {
			List<ProviderEntry> pEntries = ProviderStorage.loadProviders();
			if (pEntries != null) {
				for (ProviderEntry pe : pEntries) {
					// Each stored location is rebuilt as a hardware description under a fixed name
					// and passed through createProvider.
					CryptoProvider newProvider = createProvider(new HardwareProvider(strings[8], pe.getLocation().toURI()));
					if (newProvider != null)
						extraProviders.add(newProvider);
				}
			}
			
			
		} catch (Exception e) {
			// If any stored entry fails, every stored extra is discarded and the store is created
			// again, so a corrupt store does not block startup.
			e.printStackTrace();
			extraProviders = new ArrayList<CryptoProvider>();
			ProviderStorage.createStore();
		}
		
		// Clears the list before adding, so the configured providers come first and the stored
		// extras after them.
		pm.providers.clear();
		pm.providers.addAll(hLibraryList);
		pm.providers.addAll(extraProviders);
		
		return pm;
	}
	
	/**
	 * Loads providers only when no instance exists. Once an instance is set, any later description
	 * passed here is ignored until stopCrypto clears it.
	 */
	public static synchronized ProviderManager getInstance(ProvidersDescription pd) throws ProviderException
	{
		
		if (instance == null)
		{
			instance = new ProviderManager();
			instance = loadProviders(instance, pd);
		}
		return instance;
	}
	
	public static synchronized ProviderManager getInstance()
	{
		if (instance == null)
			instance = new ProviderManager();
		return instance;
	}
	
	/**
	 * Replaces the singleton with one that holds just the given provider, without closing the old
	 * one. Callers can save the old one and put it back with restoreInstance.
	 */
	public static synchronized ProviderManager getClearInstance(CryptoProvider provider) throws ProviderException
	{
		instance = new ProviderManager();
		instance.providers.add(provider);
		return instance;
	}
	
	public static synchronized void restoreInstance(ProviderManager manager)
	{
		instance = manager;
	}	

	/**
	 * Closes and reopens each provider in list order. A failing provider is skipped silently, with
	 * no log line, and the rest are still reopened.
	 */
	public synchronized void reopen() {
		for (CryptoProvider provider : providers)
		{
			try
			{
				provider.close();
				provider.open();
				System.out.println(new Date().toString()
						+ " " 
						+ provider.getLibraryName()
						+ strings[22] + provider.getClass().getName() + strings[0]);
			}
			catch (Exception exc) 
			{
			}
		}
	}
	
	/**
	 * Closes every provider, ignoring close failures, and logs each one. Clearing the singleton
	 * makes the next getInstance(ProvidersDescription) build and load a new registry.
	 */
	public synchronized void stopCrypto() throws ProviderException
	{
		for (CryptoProvider provider : providers)
		{
			try {
				provider.close();
			} catch (Exception e) {
				
			}

			System.out.println(new Date().toString()
					+ " " 
					+ provider.getLibraryName()
					+ strings[1] + provider.getClass().getName() + strings[16]);
		}
		instance = null;
	}
	
	/**
	 * Message table with 30 entries, filled once by the static block and indexed throughout the
	 * class.
	 */
	private static final String[] strings;

	// Decodes the message table from two packed blobs of length-prefixed parts.
	static {
		String[] decoded = new String[30];
		int count = 0;
		String data = "";
		int length = data.length();
		// Each part is preceded by one character that gives its length. The first length is fixed
		// here, and index skips over each prefix before reading the part.
		char partLength = '\t';
		int index = -1;
		while (true) {
			index++;
			decoded[count++] = decode(data.substring(index, index + partLength), 37);
			index += partLength;
			if (index >= length) {
				break;
			}
			partLength = data.charAt(index);
		}
		data = "";
		length = data.length();
		partLength = '-';
		index = -1;
		while (true) {
			index++;
			decoded[count++] = decode(data.substring(index, index + partLength), 19);
			index += partLength;
			if (index >= length) {
				break;
			}
			partLength = data.charAt(index);
		}
		strings = decoded;
		instance = null;
	}

	/**
	 * XORs each character with the key combined with one of seven masks, chosen by position modulo
	 * 7. Applying it twice with the same key returns the input. The interned result lets equal
	 * messages share one instance.
	 */
	private static String decode(String part, int key) {
	    char[] chars = part.toCharArray();
	    for(int i = 0; i < chars.length; i++)
	    {
	        int mask;
	        switch(i % 7)
	        {
	            case 0:
	                mask = 0x16;
	                break;
	            case 1:
	                mask = 0x65;
	                break;
	            case 2:
	                mask = 0x08;
	                break;
	            case 3:
	                mask = 0x46;
	                break;
	            case 4:
	                mask = 0x63;
	                break;
	            case 5:
	                mask = 0x6e;
	                break;
	            default:
	                mask = 0x04;
	                break;
	        }
	        chars[i] = (char) (chars[i] ^ (key ^ mask));
	    }
	    return new String(chars).intern();
	}

	
	/**
	 * Returns true at the first hardware provider that reports a card. A provider that throws is
	 * logged and the search continues. False means no hardware provider reported a card.
	 */
	public synchronized boolean isCardInReader() throws ProviderException
	{
		System.out.println(new Date().toString() + strings[3]);
		for (CryptoProvider provider : providers) {
			try {
				if (provider.isHardware()) {
					if (provider.isCardInReader()) {
						System.out.println(new Date().toString() + strings[28]);
						return true;
					}
				}
			}
			catch(Exception exc) {
				System.out.println(new Date().toString() + strings[14] + exc.getMessage());
			}
			
		}
		
		System.out.println(new Date().toString() + strings[11]);
		return false;
	}
	
	/**
	 * Writes an XML header and an opening element, then embeds each hardware provider's own
	 * device-check XML as raw bytes in list order. The document ends with the final tag written
	 * below, and the accumulated bytes are returned.
	 */
	public synchronized byte[] checkDevices() {
		XmlWriter xmlWriter = new XmlWriter("", strings[12]);
		xmlWriter.writeText(StringUtil.replace(strings[17], strings[25], strings[4]), true);
		
		xmlWriter.writePrefixed(strings[20], true);
		
		for (CryptoProvider provider : providers) {						
			if (provider.isHardware()) {
				xmlWriter.writeRawBytes(provider.checkDevice().toXmlBytes("", strings[4]));
			}
		}
		xmlWriter.writeOpenTag(strings[27]);
				
		return xmlWriter.getOutput();
	}
	
	/**
	 * Null-safe: a null entry or an entry without a private provider counts as not cloud.
	 * Otherwise the result depends only on the provider being a CloudProvider.
	 */
	public static boolean isCloudSigner(KeyCertInfo kci) {
		
		
		if(kci == null) {
			return false;
		}
		
		if(kci.getPrivateProvider() == null) {
			return false;
		}
				
		return(kci.getPrivateProvider() instanceof CloudProvider);
	}
}
