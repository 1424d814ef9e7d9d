/*
 * Finds PKCS#12 key stores in configured file or directory locations and in raw byte arrays,
 * records one certificate entry per store, and uses the stores' private keys with javax.crypto
 * ciphers. The setters store the inputs and mark a reload; open() then rebuilds the source list,
 * the certificate entries and the parallel keyStores array. Key lookup either reopens a locked
 * source with a password or picks the loaded store whose certificate matches. Signing uses the key
 * kept by loadPrivateKey, so that call must come first, while decryption fetches the key on every
 * call.
 */
package pl.com.galmelix.crypto.provider.container;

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

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkcs12.CertBag;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;
import org.mozilla.jss.pkcs7.ContentInfo;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyStoreSource;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;
import pl.com.galmelix.transport.DataReader;

public class Pkcs7PrivateProvider implements CryptoProvider {
	
	/**
	 * Rebuilt by open() and returned as the same live list by getKeyCertList, so callers see each
	 * reload in place.
	 */
	protected ArrayList<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();
	private static String libraryPath;
	/**
	 * Starts empty and is only ever set to null in the shown code, so findAlias normally falls
	 * back to a store's first alias.
	 */
	private String certAlias = "";
	private List<KeyStoreSource> keyStoreSources = new ArrayList<KeyStoreSource>();
	private List<URI> uriLocations = new ArrayList<URI>();
	private List<byte[]> dataSources = new ArrayList<byte[]>();
	/**
	 * Filled in the same order as the entries collected with it, so index i here holds the store
	 * behind entry i; it stays null until collectKeyCertInfos completes.
	 */
	protected KeyStore[] keyStores;
	/**
	 * Set by either setter and cleared at the end of open(), so open() does no work unless a
	 * setter ran since the last reload.
	 */
	private boolean reloadPending = false;
	private PrivateKey privateKey = null;
	
	/**
	 * Filled by the static block at class load; entries are used by index as messages, cipher
	 * transforms, a property name, a file suffix and a file name.
	 */
	private static final String msg[];
	
	static {
		// Runs two passes, the second with another seed and first chunk length; each pass reads
		// length-prefixed chunks and XORs every character with the seed and one of seven values
		// chosen by position.
		String s = "",s2 = s;
		char[] decoded;
		int l = s.length(),op=4;
		byte seed = 8;
		int k=-1;
		String []ret=new String[17];
		int num=0;
		int i=-1;
		for(;;) {
			k++;
			String value = s.substring(k,k+op);
			decoded = value.toCharArray();
			int j=0;
			do {
				decoded[j] = (char)(decoded[j]^seed^(j%7==1?59:j%7==0?14:j%7==2?85:j%7==3?35:j%7==4?107:j%7==5?113:117));
			} while(++j<decoded.length);
			String res = new String(decoded).intern();
			ret[num++]=res;
			k+=op;
			if(k<l) {
				op=s.charAt(k);
				continue;
			}
			if(i==0)
				break;
			// the second block uses another length prefix and seed
			i=0;
			seed=31;
			s=s2;
			l=s.length();
			op=20;
			k=-1;
		}
		msg = ret;
		// libraryPath is fixed once here and never changed, so getLibraryPath returns the same
		// value for every instance.
		libraryPath = msg[2];
	}

    @Override
	public synchronized void open() throws ProviderException {
    	if(!reloadPending) return;
        keyStoreSources.clear();
        keyCertInfos.clear();

        // Absolute URIs are used as given; relative ones expand through candidateUris, and every
        // candidate that is not a directory is tried as a single file.
        for (URI loc : uriLocations) {
            if (loc.isAbsolute()){
				if(isDirectoryUri(loc)) {
					for (URI keyLocation : listCertFiles(loc)) {
                        addKeyStoreSource(new KeyStoreSource(new File(keyLocation)));
                    }
				} else {
					addKeyStoreSource(new KeyStoreSource(new File(loc)));
				}
			} else {
				for(URI l:candidateUris(loc)) {
                    if (isDirectoryUri(l)){
					for (URI keyLocation : listCertFiles(l)) {
                        addKeyStoreSource(new KeyStoreSource(new File(keyLocation)));
                    }
				    } else addKeyStoreSource(new KeyStoreSource(new File(l)));
				}
		    }
		}
		// Byte-array sources follow the URI sources, so their entries come last in the list.
		for (byte[] src : dataSources) {
			addKeyStoreSource(new KeyStoreSource(src));
		}
		// Sources whose trial load failed were never added, so only loadable stores reach
		// collection here.
		keyCertInfos.addAll(collectKeyCertInfos());
		
		reloadPending = false;
	}

	@Override
	public synchronized void close() {
		// keyCertInfos and reloadPending are left as they are, so a later open() does nothing
		// until a setter is called again.
		uriLocations.clear();
		dataSources.clear();
		keyStoreSources.clear();
		
	}

	@Override
	public byte[] decryptKey(byte[] keyToDecrypt, KeyCertInfo ki,
			PasswordContainer pwdc) throws ProviderException, PasswordException {
		try {
			// A fresh key is fetched on every call, which may ask the password container again.
			PrivateKey pk = retrievePrivateKey(ki, pwdc);
			Cipher c = Cipher.getInstance(msg[15]);
			c.init(Cipher.DECRYPT_MODE, pk);
			return c.doFinal(keyToDecrypt);
		}
		catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}


	@Override
	public ProviderSettings generateKey(KeyCertInfo keyInfo,
			PasswordContainer passwordContainer) throws ProviderException {
		throw new ProviderException(msg[4]);
	}

	@Override
	public boolean isCardInReader() throws ProviderException {
		throw new ProviderException(msg[3]);
	}

	@Override
	public String getLibraryName() {
		return null;
	}

	@Override
	public byte[] signData(byte[] src, SupportedDigestAlgorithm da,
			KeyCertInfo ki, PasswordContainer pwdc) throws ProviderException,
			PasswordException {
		try {
			// The digest algorithm, entry and password are not used; the key comes from
			// loadPrivateKey, and without it Cipher.init fails and the error becomes a
			// ProviderException.
			return cipherData(privateKey, src, msg[9]);
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	@Override
	public boolean isCloseSessionMode() {
		return true;
	}

	@Override
	public void setCloseSessionMode(boolean c) {
	}

	@Override
	public boolean isHardware() {
		return false;
	}

	@Override
	public boolean hasPrivateKey(KeyCertInfo ki) {
		return true;
	}

	public void loadPrivateKey(KeyCertInfo ki, PasswordContainer pc)
			throws ProviderException, PasswordException {
		privateKey = retrievePrivateKey(ki, pc);
	}

	@Override
	public List<KeyCertInfo> getKeyCertList() {
		return keyCertInfos;
	}

	@Override
	public ProviderSettings createCertRequest(KeyCertInfo paramKeyCertInfo,
			PasswordContainer paramPasswordContainer) throws ProviderException,
			PasswordException {
		return null;
	}

	@Override
	public TokenRequestBuilder checkDevice() {
		return null;
	}

	public synchronized void setUriLocations(List<URI> locations) {
		// A null list keeps the previous locations but still forces the next open() to reload.
		if (locations != null){
			uriLocations.clear();
			uriLocations.addAll(locations);
		}
		reloadPending = true;
	}

	public synchronized void setDataSources(List<byte[]> sources) {
		if( sources != null){
			dataSources.clear();
			dataSources.addAll(sources);
		}
		reloadPending = true;
	}

    public PrivateKey retrievePrivateKey(KeyCertInfo info, PasswordContainer pwdc) throws ProviderException, PasswordException{
    	PrivateKey pk = null;
        KeyStore keyStore;
    	boolean noPwd = false;
    	// Loops until a key is returned or an exception other than UnrecoverableKeyException ends
    	// it; a wrong password clears the stored one and asks again with noPwd set.
    	while (true){
    		try {
    			char[] pwd = pwdc.getPassword(info, noPwd);
                // A locked entry reopens its source by slot name with the password and checks that
                // the store's certificate has the same encoding as the entry's; otherwise the
                // store loaded without a password during collection is used.
                if(info.hasLockedPrivateprovider()){
                    KeyStoreSource src = findSourceByName(info.getSlotName());
                    keyStore = src.loadKeyStore( pwd);
                    X509Certificate x509Cert = (X509Certificate)keyStore.getCertificate(findAlias(keyStore));
                    if(!equalBytes(x509Cert.getEncoded(),info.getCert())) throw new ProviderException(msg[16]
                            +info.getSlotName()+msg[11]);
                } else {
                    keyStore = findMatchingStore( info);
                }
				pk = (PrivateKey) keyStore.getKey(findAlias(keyStore), pwd);

                return pk;
            } catch (KeyStoreException e) {
    			throw new ProviderException(e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				throw new ProviderException(e.getMessage());
			} catch (UnrecoverableKeyException e){
			    pwdc.clearPassword(info);
				noPwd = true;
			} catch (FileNotFoundException e) {
    			throw new ProviderException(e.getMessage());
			} catch (PasswordException e) {
				// Rethrown unchanged so the caller can tell a password failure apart from the
				// ProviderException used for every other error.
				throw e;
			} catch (Exception e) {
				throw new ProviderException(e.getMessage());
			}
    	}
    }

    protected KeyStore findMatchingStore(KeyCertInfo info) throws Exception {
    	for (KeyStore ks : keyStores) {
			X509Certificate X509Cert =(X509Certificate) ks.getCertificate(findAlias(ks));
			if (equalBytes(X509Cert.getEncoded(), info.getCert())) return ks;
		}
		// Returns null when no loaded store holds a certificate with the entry's exact encoding.
		return null;
    }

	public static boolean equalBytes(byte[] x, byte[] y) {
		// Gives false when either array is null, even if both are.
		return x==null?false:(y==null?false:Arrays.equals(x, y));
	}

    protected String findAlias(KeyStore keyStore) throws KeyStoreException {
    	// Example: with certAlias empty and a store whose aliases are "a" then "b", the first
    	// check fails and "a", the first enumerated alias, is returned.
    	if(keyStore.containsAlias(certAlias)) return certAlias;
        Enumeration<String> aliases = keyStore.aliases();
        if (!aliases.hasMoreElements()) {
        	// An empty store also clears certAlias before failing.
        	certAlias = null;
        	throw new KeyStoreException(msg[12]);
        }
		return aliases.nextElement();
	}

    public KeyStoreSource findSourceByName(String name){
        for(KeyStoreSource src:keyStoreSources){
            // Compares by the source's name with a plain equals, so the first source with that
            // name wins and null comes back when none matches; a null name throws.
            if(name.equals(src.getName())) return src;
        }
    	return null;
    }

    protected List<KeyCertInfo> collectKeyCertInfos() throws ProviderException{
        List<KeyCertInfo> infos = new ArrayList<KeyCertInfo>();
        List<KeyStore> storeList = null;
        try {
            storeList = new ArrayList<KeyStore>();
            for(KeyStoreSource source: keyStoreSources){
            	// The bag check and the password-less load both run before the skip, so a source
            	// that fails either ends collection through the handlers below.
            	boolean certBag = hasCertificateBag( source );
                KeyStore keyStore = source.loadKeyStore( null );
                // Sources for which hasCertificateBag returns true get no entry and no slot in
                // keyStores.
                if(certBag) continue;
                X509Certificate X509Cert =(X509Certificate) keyStore.getCertificate(findAlias(keyStore));
                if(X509Cert == null) {
                	System.out.println(msg[6] + source.toString()
                                + msg[10]);
                	continue;
                }
            	KeyCertInfo info = new KeyCertInfo();
				// Entries from files get slot ID -1 and no cert ID; the slot name holds the source
				// name used later by findSourceByName.
				info.setSlotID(-1);
                info.setCert(X509Cert.getEncoded());
                info.setCertID(null);
                info.setSlotName(source.getName());
                info.setPrivateProvider(this);
                infos.add(info);
                storeList.add(keyStore);
            }

			// Reached only when every source loads; after an exception keyStores keeps its old
			// value while the entries collected so far are still returned.
			keyStores = new KeyStore[storeList.size()];
			storeList.toArray(keyStores);
			return infos;
        }
        catch (KeyStoreException e) {
            e.printStackTrace();
        }
        catch (CertificateException e) {  
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (InvalidBERException e) {
            e.printStackTrace();
        }
        return infos;
    }

	public boolean fillCertificate(char[] pwd, KeyCertInfo info){

		try {
			KeyStoreSource src = findSourceByName(info.getSlotName());
			KeyStore store = src.loadKeyStore(pwd);
			// The stored cert ID bytes are turned into an alias string with the platform charset
			// and used to look up the certificate.
			String cid = new String(info.getCertID());
			X509Certificate x509Cert = (X509Certificate)store.getCertificate( cid );
			info.setSlotID(-1);
			info.setCert(x509Cert.getEncoded());
			info.setCertID(null);
			info.setPrivateProvider(this);
			return true;
		}
			catch (Exception e) {
				// Any failure, including an unknown slot name or a missing certificate, reports
				// false and leaves info unchanged up to the failing step.
				return false;
		}
	}

	// true when the first bag of the first data content is not a certificate bag
	private boolean hasCertificateBag(KeyStoreSource source) throws InvalidBERException, IOException{
		boolean result = false;
		InputStream i=null;
		try{
			i = new BufferedInputStream(source.openStream());
			PFX p = (PFX) new PFX.Template().decode(i);
			SEQUENCE ci = p.getAuthSafes().getSequence();
			for (int j = 0; j < ci.size(); j++) {
    			ContentInfo contentInfo = (ContentInfo) ci.elementAt(j);
                // Only the first content of type DATA is checked; the loop breaks after it whether
                // or not it held bags, and without such content the result stays false.
                if (contentInfo != null && contentInfo.getContentType().equals(ContentInfo.DATA)) {
	            	SEQUENCE l = (SEQUENCE) ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING) contentInfo.getInterpretedContent()).toByteArray());
	            	if (l.size() > 0) {
	            		SafeBag b=(SafeBag)l.elementAt(0);
	            		result = !b.getBagType().equals(SafeBag.CERT_BAG);
	            	}
	            	break;
				}
			}

			return result;
		} finally{
			if(i!=null)
				i.close();
		}
	}

    public static String getLibraryPath() {
		return libraryPath;
	}

	protected boolean isDirectoryUri(URI uri){
		// A relative URI is taken as a path from the working directory.
		File location = uri.isAbsolute() ? new File(uri) : new File(uri.getRawPath());

		return location.isDirectory();
    }

	protected void addKeyStoreSource(KeyStoreSource source){
		try{
			// A trial load without a password; the source is kept only if it succeeds, and
			// failures are printed and dropped.
			source.loadKeyStore(null);
			keyStoreSources.add(source);
            }
		catch(FileNotFoundException e){
			System.out.println( source.toString()
					+ msg[7]);
			e.printStackTrace();
        }
        catch(Exception e){
			e.printStackTrace();
        }
    }

    protected URI[] listCertFiles(URI directory){
    	List<URI> list = new ArrayList<URI>();
    	// Only absolute URIs are listed, and only regular files directly inside the directory
    	// whose upper-cased path ends with msg[13]; subdirectories are not searched.
    	if(directory.isAbsolute()) {
    		File location = new File(directory);
    		if(location.isDirectory()){
				File[] files = location.listFiles();
                for(int i=0;i<files.length;i++) {
					if(files[i].isFile() && files[i].getAbsolutePath().toUpperCase().endsWith(msg[13])) list.add(files[i].toURI());
                }
    		}
    	}
    	return list.toArray(new URI[0]);
    }

    protected URI[] candidateUris(URI suffix){
    	System.out.println(msg[1]);
        String relativePath = suffix.getPath();
        try{
            String codeDirectory = getCodeDirectory();
            java.io.File codeDir = new java.io.File(codeDirectory, relativePath);
            java.io.File userHomeDir = new java.io.File(System.getProperty(msg[5]),relativePath);
            java.io.File absoluteDir = new java.io.File(relativePath);
            // Candidates are tried in this order: under the code directory, under the directory
            // named by the system property msg[5], then the path as given; open() loads every one
            // that works, not only the first.
            return new URI[] {codeDir.toURI(), userHomeDir.toURI(), absoluteDir.toURI()};
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return new URI[0];
    }

    protected String getCodeDirectory() throws URISyntaxException {
        ProtectionDomain domain = Pkcs7PrivateProvider.class.getProtectionDomain();
        String path = new File(new URI(domain.getCodeSource().getLocation().toString()).getPath()).getAbsolutePath();
		// Example: "/opt/app/lib/p.ext" is cut at its last '/' to "/opt/app/lib"; paths without
		// the suffix are returned whole.
		if(path.endsWith(msg[0])) {
			// strip the archive name, falling back to Windows separators
			int end = path.lastIndexOf('/');
			if(end == -1)
				end = path.lastIndexOf('\\');
			path = path.substring(0, end);
		}
		return path;
	}

    /**
     * Runs the private key in encrypt mode, which is how signData forms its signature bytes.
     */
    protected byte[] cipherData(PrivateKey pk, byte[] data, String transform) throws Exception{
    	Cipher c = Cipher.getInstance(transform);
        c.init(Cipher.ENCRYPT_MODE, pk);
        return c.doFinal(data);
	}

	public static void main(String argv[]) throws Exception
	{
		System.out.println(msg[8]);
		byte[] array = DataReader.readFromFile(msg[14]);
		ByteArrayInputStream i = new ByteArrayInputStream(array);
		PFX p = (PFX) new PFX.Template().decode(i);
		SEQUENCE ci = p.getAuthSafes().getSequence();
		KeyCertInfo c = new KeyCertInfo();

		// Handles only the first DATA content and prints the extended subject of each certificate
		// bag, stopping at the first bag of another type.
		for (int j = 0; j < ci.size(); j++) {
			ContentInfo contentInfo = (ContentInfo) ci.elementAt(j);
            if (contentInfo != null && contentInfo.getContentType().equals(ContentInfo.DATA)) {
            	SEQUENCE l = (SEQUENCE) ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING) contentInfo.getInterpretedContent()).toByteArray());
                for (int n = 0; n < l.size(); n++) {
                	SafeBag b=(SafeBag)l.elementAt(n);
                    if(!b.getBagType().equals(SafeBag.CERT_BAG))
                    	return;
                    c.setCert(((OCTET_STRING)((CertBag)b.getInterpretedBagContent()).getInterpretedCert()).toByteArray());
                    System.out.println(c.getExtendedSubject());
                }
                return;
            }
		}
	}

}
