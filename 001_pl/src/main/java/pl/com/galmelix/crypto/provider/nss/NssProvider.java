package pl.com.galmelix.crypto.provider.nss;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProtectionDomain;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.Cipher;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkcs12.CertBag;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.PFX;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyStoreSource;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;
import pl.com.galmelix.transport.DataReader;

/**
 * CryptoProvider implementation working on software keystores that are
 * loaded from search paths or from raw byte arrays and parsed with Mozilla JSS.
 *
 */
public class NssProvider implements CryptoProvider{
	protected ArrayList<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();
	private String certAlias = "";
	private List<KeyStoreSource> keyStoreSources = new ArrayList<KeyStoreSource>();	   
	private List<URI> searchUris = new ArrayList<URI>();
	private List<byte[]> rawKeyStores = new ArrayList<byte[]>();
	protected KeyStore[] keyStores;
	private boolean needsReload = false;
	private PrivateKey privateKey = null;
	
	private static String nssModuleName;
	
	public KeyStoreSource findSourceByName(String name) {
		for(KeyStoreSource s : keyStoreSources) {
			if(name.equals(s.getName())) return s;
		}
		return null;
	}
	private static final String[] messages;

	static {
		// Strings are stored XOR-encoded in length-prefixed chunks, spread over two blocks
		String[] decoded = new String[17];
		int count = 0;
		String[] blocks = { "", "" };
		char[] firstChunkLengths = { '\u001f', '\u0003' };
		int[] blockKeys = { 127, 74 };
		int[] mask = { 94, 19, 34, 104, 102, 31, 67 };
		for (int block = 0; block < blocks.length; block++) {
			String encoded = blocks[block];
			int length = encoded.length();
			char chunkLength = firstChunkLengths[block];
			int pos = -1;
			while (true) {
				pos++;
				char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
				for (int n = 0; n < chars.length; n++) {
					chars[n] = (char) (chars[n] ^ (blockKeys[block] ^ mask[n % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= length) break;
				chunkLength = encoded.charAt(pos);
			}
		}
		messages = decoded;
		nssModuleName = messages[3];
	}

	@Override
	public synchronized void open() throws ProviderException {
		if (needsReload) {
			keyStoreSources.clear();
			keyCertInfos.clear();
		}
		else return;

		// Scan all supplied search paths
		for (URI uri : searchUris) {
			// Handle absolute and relative URIs:
			if (uri.isAbsolute()) {
				if (isDirectoryUri(uri)) {
					for(URI fu : listFileUris(uri)) {
						addKeyStoreSource(new KeyStoreSource(new File(fu)));
					}
				}
				else {
					// ... assume files
					addKeyStoreSource(new KeyStoreSource(new File(uri)));
				}
				continue;
			}
			// ... relative: try each candidate location
			URI[] candidates = resolveUriCandidates(uri);
			for (URI c : candidates) {
				if (isDirectoryUri(c)) {
					for(URI fu : listFileUris(c)) {
						addKeyStoreSource(new KeyStoreSource(new File(fu)));
					}
				}
				else {
					addKeyStoreSource(new KeyStoreSource(new File(c)));
				}
			}
		}

		// Import available keystores 
		for (byte[] raw : rawKeyStores) {
			addKeyStoreSource(new KeyStoreSource(raw));
		 }	
		// Search all loaded keystores for keys
		keyCertInfos.addAll(loadKeyCertInfos());
		needsReload = false;
	}
	
	public void initPrivateKey(KeyCertInfo cert, PasswordContainer passwords) throws ProviderException, PasswordException {
		 privateKey = loadPrivateKey(cert, passwords);
	}
	
	@Override
	public List<KeyCertInfo> getKeyCertList() { return keyCertInfos; }
	
	public PrivateKey loadPrivateKey(KeyCertInfo cert, PasswordContainer passwords) throws ProviderException, PasswordException {
		boolean reprompt = false;
		while(true) {
			try {
				char [] password = 
					 passwords.getPassword (cert, reprompt);
				KeyStore currentKs;
				String alias;
				if (cert.hasLockedPrivateprovider())
				{
					KeyStoreSource source = findSourceByName(cert.getSlotName());
					KeyStore ks = source.loadKeyStore(password);
					currentKs = ks;
				    alias = findAlias(currentKs);
				    X509Certificate certificate = (X509Certificate) (currentKs.getCertificate(alias));
				    if (!bytesEqual(certificate.getEncoded(), cert.getCert()))
					throw new ProviderException (messages[7] 
					                                      + cert.getSlotName ()
					                                      + messages[13]);
				currentKs = ks;
				 alias = findAlias(currentKs);
					
				}
				else
				{
					currentKs = findKeyStoreByCert(cert);
					alias = findAlias(currentKs);
				}

				return (PrivateKey) currentKs.getKey(alias, password);
			}  catch (KeyStoreException e) {
				throw new ProviderException(e.getMessage());
			} 
			catch (NoSuchAlgorithmException e){
				throw new ProviderException(e.getMessage());}
			catch (UnrecoverableKeyException e) {
				passwords.clearPassword(cert); /* wrong password, ask again */
				reprompt = true;
			} catch (FileNotFoundException e) {
				throw new ProviderException(e.getMessage());
			} catch (PasswordException e) {
				throw e;
			} catch (Exception e) {
				throw new ProviderException(e.getMessage());
			}
		}
	}
	
	@Override
	public byte[] signData (byte[] data,
			SupportedDigestAlgorithm digestAlgorithm, KeyCertInfo cert,
			PasswordContainer passwords) throws ProviderException,
			PasswordException
	{
		initPrivateKey(cert, passwords);
		try {
				return encryptData(privateKey, data, messages[4]);
		} 
		catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	@Override
	public synchronized void close() {
		searchUris.clear();
		rawKeyStores.clear();
		keyStoreSources.clear();
	}
	
	@Override
	public boolean isCloseSessionMode() { return false; }

	@Override
	public ProviderSettings createCertRequest (KeyCertInfo info, PasswordContainer passwords) throws ProviderException, PasswordException {
		return null; 
	}
	
	@Override
	public ProviderSettings generateKey (KeyCertInfo info, PasswordContainer passwords) throws ProviderException {
		throw new ProviderException(messages[9]);  
	}

	@Override
	public boolean isCardInReader() throws ProviderException {
		throw new ProviderException(messages[12]);
		}

	@Override
	public byte[] decryptKey
			(byte[] data, KeyCertInfo certInfo, PasswordContainer pwds)
			throws ProviderException, PasswordException  
	{
			try {
				PrivateKey pk = loadPrivateKey(certInfo, pwds);
				
				Cipher cipher = Cipher.getInstance(messages[11]);
				cipher.init (Cipher.DECRYPT_MODE, pk);
				return cipher.doFinal(data);
			} 
			catch (Exception e) {
				throw new ProviderException(e.getMessage());
			}
			
	}

	@Override
	public TokenRequestBuilder checkDevice() {
		return null;
	}

	@Override
	public String getLibraryName() {return null;}

	@Override
	public void setCloseSessionMode(boolean mode) {}

	@Override
	public boolean isHardware() { return false; }

	@Override
	public boolean hasPrivateKey(KeyCertInfo cert) { return true; }

	protected byte[] encryptData (PrivateKey key, byte[] data, String algorithm)
	throws Exception
	{
		Cipher signer = Cipher.getInstance(algorithm);
		signer.init (Cipher.ENCRYPT_MODE, key);
		return signer.doFinal(data);
	}
	
	public static boolean bytesEqual(byte[] a, byte[] b) {
	    if (a == null) return false;
	    if (b == null) return false;
		return Arrays.equals(a, b);
	}
	
	protected KeyStore findKeyStoreByCert(KeyCertInfo cert) throws Exception {
		
		for (KeyStore keyStore : keyStores) {
			String alias = findAlias(keyStore);
			X509Certificate certificate = (X509Certificate)(keyStore.getCertificate(alias));
			if (bytesEqual(certificate.getEncoded(), cert.getCert())) {
				return keyStore;
			}
		}
		return null;
	}
	

	/** Find the keystore alias.
	 *  Uses the remembered alias if the keystore contains it,
	 *  otherwise the first alias that the keystore lists.
	 * @throws KeyStoreException if the keystore has no aliases */
	protected String findAlias(KeyStore keyStore) throws KeyStoreException
	{
		String alias = certAlias;

		if (keyStore.containsAlias(certAlias)) return alias;
		
		Enumeration<String> aliases = keyStore.aliases();

		if (!aliases.hasMoreElements()) {
			certAlias = null;
			throw new KeyStoreException 
			(messages[0]);
		}
		alias = aliases.nextElement();
		return alias;
	}
	
	/**
	 * Checks whether the first safe bag of the first data content in the
	 * source is of another type than the certificate bags read in main.
	 * Returns false if there is no data content or it holds no bags.
	 */
	private boolean startsWithNonCertBag (KeyStoreSource source) throws InvalidBERException, IOException
	{
		boolean startsWithNonCertBag = false;
		InputStream is = null;
		try
		{
			is = new BufferedInputStream (source.openStream());
			PFX.Template decoder = new PFX.Template();
			PFX pfx = (PFX)decoder.decode(is);
			SEQUENCE contentInfoSafes = pfx.getAuthSafes().getSequence();
			
			for (int i=0; i< contentInfoSafes.size(); i++){
				org.mozilla.jss.pkcs7.ContentInfo ci = (org.mozilla.jss.pkcs7.ContentInfo) contentInfoSafes.elementAt(i);
				if (ci != null && ci.getContentType().equals(
						org.mozilla.jss.pkcs7.ContentInfo.DATA))
				{
		            SEQUENCE bags;
		            
		                byte[] encodedSafeBags;
		                OCTET_STRING safeBagsData = (OCTET_STRING)ci.getInterpretedContent();
		                encodedSafeBags = safeBagsData.toByteArray();
		            

		                bags = (SEQUENCE)org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(org.mozilla.jss.pkcs12.SafeBag.getTemplate()),
		                            encodedSafeBags);
		            
					// Only the first bag of the first data content is examined
					if (bags.size() > 0)
					{
						org.mozilla.jss.pkcs12.SafeBag bag = (org.mozilla.jss.pkcs12.SafeBag) bags.elementAt(0);
						startsWithNonCertBag = !bag.getBagType().equals(
								org.mozilla.jss.pkcs12.SafeBag.CERT_BAG);
					}
					break;
				}
			}
		}
		finally
		{
			if (is!=null)
				is.close();
		}
		return startsWithNonCertBag;
	}
	
		
	protected List<KeyCertInfo> loadKeyCertInfos() throws ProviderException {
		List<KeyCertInfo> certs = new ArrayList<KeyCertInfo>();
		try {
			List<KeyStore> keyStores = new ArrayList<KeyStore>();
			for(KeyStoreSource s: keyStoreSources) {
				boolean nonCertFirst = startsWithNonCertBag (s);
				KeyStore keyStore = s.loadKeyStore(null);
				if (!nonCertFirst)
				{
					String alias = findAlias(keyStore);
					X509Certificate cert = (X509Certificate)(keyStore.getCertificate(alias));
					if (cert == null) {
						System.out.println(messages[8] + s.toString() + messages[10]);
						continue;
					}
						KeyCertInfo key = new KeyCertInfo();
						key.setSlotID(-1L);
						key.setCert(cert.getEncoded());
						key.setCertID(null);
						key.setSlotName(s.getName());
						key.setPrivateProvider(this);
						certs.add(key);
						keyStores.add(keyStore);
				}
			}
			this.keyStores = new KeyStore[keyStores.size()];
			keyStores.toArray(this.keyStores);
			
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidBERException e) {
			e.printStackTrace();
		}

		return certs;
	}
	
	
	/**
	 * Opens the keystore of the cert's slot with the given password and
	 * fills the cert from the entry named by its cert ID.
	 * @return true on success, false if anything failed
	 */
	public boolean loadCertificate (char [] password, KeyCertInfo cert) {
		try {
			KeyStoreSource source = findSourceByName(cert.getSlotName());
			KeyStore keystore = source.loadKeyStore(password);
			X509Certificate certificate = (X509Certificate)
				(keystore.getCertificate(new String(cert.getCertID())));
			cert.setSlotID(-1L);
			cert.setCert(certificate.getEncoded());
			cert.setCertID(null);
			cert.setPrivateProvider(this);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/** 
	 * Set the URIs to where we search for keystores
	 * @param uris 
	 */
	public synchronized void setSearchUris(List<URI> uris) {
        // Search paths
	   if (uris != null) {
		   searchUris.clear();
		   searchUris.addAll(uris);		   
	   }
	   needsReload = true;
	 }

	/** 
	 * Set the keystores to be added directly as byte arrays
	 */
	public synchronized void setRawKeyStores(List<byte[]> keys) {
	   if (keys != null) {
		   rawKeyStores.clear();
		   rawKeyStores.addAll(keys);		   
	   }
	   needsReload = true;
	}

	public static String getNssModuleName() {return nssModuleName;}
	
	/** 
	 * Heuristic function to check if a given uri is a directory
	 * @param uri
	 * @return true if uri is a directory
	 */
	protected boolean isDirectoryUri(URI uri) {
        final File file;
        if (uri.isAbsolute()) {
        	file = new File(uri);
        }
        else {
        	file = new File(uri.getRawPath());
        }
		return file.isDirectory();
	}
	
	/** 
	 * Create the keystore object from the given keystore source
	 * @param source 
	 */
	protected void addKeyStoreSource(KeyStoreSource source) {
		try {
			source.loadKeyStore(null);
			keyStoreSources.add(source);
		} catch (FileNotFoundException e) {
			// Not found - skip
			System.out.println(source.toString() + messages[16]);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/** 
	 * List the URIs of the matching keystore files in a directory;
	 * empty for relative URIs
	 * @param uri
	 */
	protected URI[] listFileUris(URI uri) {
		List<URI> uris = new ArrayList<URI>();
		int size;
		if (uri.isAbsolute()) {
			final File f = new File(uri);
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile())
					if (files[i].getAbsolutePath().toUpperCase().endsWith(messages[15]))
					uris.add(files[i].toURI());
				}
			}
			size = uris.size();
		}
		else {
			size = uris.size();
		}
		
		URI[] result = new URI[size];
		uris.toArray(result);
		return result;
	}
	
	/** 
	 * Try to compute the full URI from its relative part
	 * @param uri
	 */
	protected URI[] resolveUriCandidates(URI uri) {
		System.out.println(messages[14]);
		try {
			// Candidates: below the code location, below the directory
			// from a system property, and the path as given
			File codeDirectory = new File(getCodeDirectory(), uri.getPath());
			File propertyDirectory = new File(System.getProperty(messages[2]), uri.getPath());
			return new URI[] {codeDirectory.toURI(), 
					propertyDirectory.toURI(),
					new File(uri.getPath()).toURI()};
		}
		catch (Exception x) {
			x.printStackTrace();}
		return new URI[0];
	}

	protected String getCodeDirectory () throws URISyntaxException
	{
		// Directory of the code location
		ProtectionDomain pd = NssProvider.class.getProtectionDomain();
		URI codeUri = new URI (pd.getCodeSource().getLocation().toString());
		
		String path = new File (codeUri.getPath()).getAbsolutePath();
		if (path.endsWith(messages[1]))
		{
			int pos = path.lastIndexOf('/');
			if (pos == -1) pos = path.lastIndexOf('\\');
			path = path.substring(0, pos);
			
		}
		return path;
	}
	
	public static void main(String[] args) throws Exception {
		System.out.println(messages[5]);
	    
        byte[] data = DataReader.readFromFile(messages[6]);
	    ByteArrayInputStream is = new ByteArrayInputStream(data);
	    PFX.Template decoder = new PFX.Template();
        PFX pfx = (PFX)decoder.decode(
            is);
        SEQUENCE contentInfoSafes = pfx.getAuthSafes().getSequence();
        
        KeyCertInfo cert = new KeyCertInfo();
        for (int i=0; i< contentInfoSafes.size(); i++){
        	org.mozilla.jss.pkcs7.ContentInfo ci = (org.mozilla.jss.pkcs7.ContentInfo) contentInfoSafes.elementAt(i);
        	if(ci == null || !ci.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)){
        	}else{

        	    SEQUENCE bags;
	            
        	        byte[] encodedSafeBags;
        	        OCTET_STRING safeBagsData = (OCTET_STRING)ci.getInterpretedContent();
        	        encodedSafeBags = safeBagsData.toByteArray();
        	    

        	        bags = (SEQUENCE)org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(org.mozilla.jss.pkcs12.SafeBag.getTemplate()),
        	                    encodedSafeBags);

	        for (int ii=0; ii < bags.size(); ii++){
		    
		    org.mozilla.jss.pkcs12.SafeBag bag =
		        (org.mozilla.jss.pkcs12.SafeBag) bags.elementAt(ii);
		    
		    if (!bag.getBagType().equals(
		                        org.mozilla.jss.pkcs12.SafeBag.CERT_BAG)) {
					return;
		    }
                    else {
                    	cert.setCert(((OCTET_STRING)((CertBag)bag.getInterpretedBagContent()).getInterpretedCert()).toByteArray());
						System.out.println(cert.getExtendedSubject());
                    }
		}
		// Only the first data content is listed
		return;
	    }
	}
	}
	
	

}
