/*
 * Presents PKCS#12 key stores, supplied as file URIs or as in-memory byte arrays, as a software
 * crypto provider that lists certificates, signs data with a private key through a Cipher in
 * encrypt mode, and decrypts wrapped session keys. Callers set URIs or data first, and open() then
 * expands them into KeyStoreSource slots, keeping each only if it loads without a password.
 * loadCertificates builds one KeyCertInfo per usable slot and fills keyStores in the same order.
 * getPrivateKey later finds the slot or store whose certificate matches a KeyCertInfo and asks the
 * PasswordContainer again until the key can be recovered. Several branches depend on FeatureFlags,
 * and message texts and names come from a string table filled when the class loads.
 */
package pl.com.galmelix.crypto.provider.jss;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProtectionDomain;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkcs12.CertBag;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;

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

public class JssProvider implements CryptoProvider {

	/**
	 * Filled by open() from loadCertificates and cleared on each full rebuild; getKeyCertList
	 * hands out this same list.
	 */
	protected ArrayList<KeyCertInfo> keyCertList = new ArrayList<KeyCertInfo>();

	/**
	 * Alias tried first by findAlias; it is set to null when a key store turns out to have no
	 * aliases at all.
	 */
	private String certAlias = "";

	/**
	 * Sources that loaded without a password in addSlot; findSlot searches them by name and
	 * loadCertificates walks them in insertion order.
	 */
	private List<KeyStoreSource> slots = new ArrayList<KeyStoreSource>();

	private List<URI> keyStoreUris = new ArrayList<URI>();

	/**
	 * In-memory key store blobs; open() turns each into a slot after all URI-based slots.
	 */
	private List<byte[]> keyStoreData = new ArrayList<byte[]>();
	
	/**
	 * Stores whose certificates went into the last list from loadCertificates, in the same order;
	 * findKeyStore scans them for a matching certificate.
	 */
	protected KeyStore[] keyStores;
	
	/**
	 * Set by the setters and cleared by open(), so open() rebuilds only after the configuration
	 * has changed.
	 */
	private boolean dirty = false;

	/**
	 * Last key loaded by loadPrivateKey; signData reads it right after loading it.
	 */
	private PrivateKey privateKey = null;

    private static String libraryPath;

    /**
     * Seventeen entries filled by the static block and read by fixed index throughout the class.
     */
    private static final String[] strings;

	/**
	 * Clears the configured key store locations and the loaded slots.
	 */
	@Override
	public synchronized void close() {
		// keyCertList, keyStores and the dirty flag are left as they are, so a later open()
		// rebuilds only if a setter has run since.
		keyStoreUris.clear();
		keyStoreData.clear();
		slots.clear();
	}

	/**
	 * Initialising the cipher in encrypt mode with a private key gives a raw private-key
	 * operation; the transformation string decides padding and format.
	 */
	protected byte[] encryptWith(PrivateKey key, byte[] data, String algorithm) throws Exception {

		Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, key);

        return cipher.doFinal(data);
	}

	public PrivateKey getPrivateKey(KeyCertInfo certInfo,
			PasswordContainer container) throws ProviderException,
			PasswordException {

		// update starts false so the container may return a stored password; after a wrong
		// password it is true, so the next call asks for a fresh one.
		boolean update = false;
		// The loop ends only by returning a key or by an exception; an unrecoverable key is the
		// one failure that leads to another attempt.
		while (true) {
			try {
				KeyStore keyStore;
				char[] password = container.getPassword(certInfo, update);

				// A locked entry is reloaded from its named slot with the password, and its
				// certificate must equal the one in certInfo, otherwise the call fails; other
				// entries use a store already loaded without a password.
				if (certInfo.hasLockedPrivateprovider()) {
					final KeyStoreSource keyStoreSlot = findSlot(certInfo.getSlotName());
					keyStore = keyStoreSlot.loadKeyStore(password);
					final String alias = findAlias(keyStore);
					final X509Certificate keyStoreCert = (X509Certificate) keyStore.getCertificate(alias);
					if (!sameBytes(keyStoreCert.getEncoded(), certInfo.getCert()))
						throw new ProviderException(strings[2] + certInfo.getSlotName() + strings[4]);
				} else {
					keyStore = findKeyStore(certInfo);
				}
				final String alias = findAlias(keyStore);

				return (PrivateKey) keyStore.getKey(alias, password);

			} catch (KeyStoreException e) {
				throw new ProviderException(e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				throw new ProviderException(e.getMessage());
			} catch (UnrecoverableKeyException e) {
				// Forgetting the rejected password keeps the container from returning it again on
				// the next pass.
				container.clearPassword(certInfo);
				update = true;
			} catch (FileNotFoundException e) {
				throw new ProviderException(e.getMessage());
			} catch (PasswordException e) {
				// Rethrown as is so that a cancelled password prompt reaches the caller unwrapped.
				throw e;
	        } catch (Exception e) {
	            // Every other failure becomes a ProviderException carrying only the original
	            // message.
	            throw new ProviderException(e.getMessage());
			}
		}

	}

    /**
     * In the normal mode a null on either side gives false; otherwise Arrays.equals decides, and
     * it treats two nulls as equal, so both null gives true only in short-circuit mode.
     */
    public static boolean sameBytes(byte[] b1, byte[] b2) {
        if (!FeatureFlags.isShortCircuit()) {
            if (b1 == null) return false;
            if (b2 == null) return false;
        }

        return java.util.Arrays.equals(b1, b2);
    }

	/**
	 * Returns the first store whose certificate encoding equals certInfo's certificate bytes, or
	 * null when none matches; under the short-circuit flag the loop stops after the first store
	 * and null is returned.
	 */
	protected KeyStore findKeyStore(KeyCertInfo certInfo) throws Exception {

		final boolean shortCircuit = FeatureFlags.isShortCircuit();

		for (final KeyStore keyStore1 : keyStores) {
			final X509Certificate keyStoreCert =
				(X509Certificate) keyStore1.getCertificate(findAlias(keyStore1));
			if (shortCircuit)
				break;
			if (sameBytes(keyStoreCert.getEncoded(), certInfo.getCert()))
				return keyStore1;
		}

		return null;
	}

    /**
     * The preferred alias wins when the store contains it; otherwise the first alias the store
     * enumerates is used.
     */
    protected String findAlias(KeyStore keyStore) throws KeyStoreException {

        final boolean shortCircuit = FeatureFlags.isShortCircuit();
        final String alias = certAlias;

        if (!shortCircuit && keyStore.containsAlias(certAlias))
            return alias;

        final Enumeration aliasEnum = keyStore.aliases();
        final Object found;

        if (shortCircuit) {
            found = aliasEnum;
        } else if (aliasEnum.hasMoreElements()) {
            found = aliasEnum.nextElement();
        } else {
            // Clearing the preferred alias before failing means later lookups go straight to
            // enumeration.
            certAlias = null;
            throw new KeyStoreException(strings[6]);
        }

        return (String) found;
    }

	/**
	 * Slots that throw stop the whole loop; the error is printed and the entries gathered so far
	 * are returned, while keyStores keeps its previous value because it is assigned only after the
	 * loop.
	 */
	protected List<KeyCertInfo> loadCertificates() throws ProviderException {
		final boolean shortCircuit = FeatureFlags.isShortCircuit();
		List<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();
		try {

			KeyStore ks;
			X509Certificate keyStoreCert;
			List<KeyStore> keyStoreList =
				new ArrayList<KeyStore>();

			for (KeyStoreSource source : slots) {

				// The probe reads the raw PFX before loading it; a true result means the first bag
				// is not a certificate bag, and such slots get no entry here.
				final boolean target = containsTargetCert(source);

				ks = source.loadKeyStore(null);

				if (shortCircuit)
					return keyCertInfos;

				if (!target) {

					String alias = findAlias(ks);
					keyStoreCert = (X509Certificate) ks.getCertificate(alias);
					// A store with no certificate under its alias is reported on the console and
					// skipped, so keyStores stays aligned with the returned list.
					if (keyStoreCert == null) {
						System.out.println(strings[1] +
							source.toString() + strings[12]);
						continue;
					}

					KeyCertInfo kc = new KeyCertInfo();
					// Slot ID -1 and a null cert ID mark an entry that is found by certificate
					// bytes and slot name rather than by a token slot.
					kc.setSlotID(-1L);
					kc.setCert(keyStoreCert.getEncoded());
					kc.setCertID(null);
                    kc.setSlotName(source.getName());
		            kc.setPrivateProvider(this);
					keyCertInfos.add(kc);

					keyStoreList.add(ks);
				}
			}

			keyStores = new KeyStore[keyStoreList.size()];
			keyStoreList.toArray(keyStores);

		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidBERException e) {
			e.printStackTrace();
		}

		return keyCertInfos;
	}

	/**
	 * Loads the named slot with the password and takes the certificate stored under the alias
	 * given by certInfo's cert ID bytes, decoded with the platform default charset; any failure,
	 * including an unknown slot name, gives false with certInfo unchanged.
	 */
	public boolean fillCertificate(char password[], KeyCertInfo certInfo) {

		try {
			KeyStore source;
			X509Certificate keyStoreCert;

            final KeyStoreSource keyStoreSlot = findSlot(certInfo.getSlotName());
			source = keyStoreSlot.loadKeyStore(password);
			keyStoreCert = (X509Certificate) source.getCertificate(new String(certInfo.getCertID()));

			certInfo.setSlotID(-1L);
			certInfo.setCert(keyStoreCert.getEncoded());
			certInfo.setCertID(null);
			certInfo.setPrivateProvider(this);

		} catch (Exception e) {
			return false;
		}

		return true;
	}

    /**
     * Decodes the chunks of the given data into the target array, starting at
     * the given index, and returns the index following the last decoded entry.
     */
    private static int decodeStrings(String data, int length, int key, String[] target, int index) {
        int pos = 0;

        while (true) {
            // The first chunk's length comes from the argument; later lengths are read from the
            // data itself.
            char[] chars = data.substring(pos, pos + length).toCharArray();
            int n = 0;
            do {
                int mask;
                // The mask cycles through seven constants by position within the chunk, e.g. the
                // character at position 9 uses 9 % 7 = 2, so it is XORed with key ^ 55.
                switch (n % 7) {
                    case 0: mask = 4; break;
                    case 1: mask = 69; break;
                    case 2: mask = 55; break;
                    case 3: mask = 77; break;
                    case 4: mask = 31; break;
                    case 5: mask = 40; break;
                    default: mask = 109; break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);

            // Each decoded chunk fills the next target slot; interning shares equal strings with
            // any identical literals.
            target[index++] = new String(chars).intern();

            pos += length;
            // Returns the next free index so that a second call can append after the first.
            if (pos >= data.length())
                return index;

            // Each following chunk is prefixed by its length
            length = data.charAt(pos);
            pos++;
        }
    }

	@Override
	public boolean isCardInReader() throws ProviderException {
		// A file-based provider has no card reader, so this query is always refused.
		throw new ProviderException(strings[10]);
	}



	@Override
	public ProviderSettings generateKey(KeyCertInfo cert,
			PasswordContainer container) throws ProviderException {
		// Key generation is not offered by this provider and always fails.
		throw new ProviderException(strings[16]);
	}



	@Override
	public ProviderSettings createCertRequest(KeyCertInfo cert, PasswordContainer container)
			throws ProviderException, PasswordException {
		// No request is built; callers get null.
		return null;
	}

    @Override
    public boolean isCloseSessionMode() {
        // Always reports close-session mode, and the setter below ignores its argument.
        return true;
    }

	@Override
	public void setCloseSessionMode(boolean mode) {}

	public void loadPrivateKey(KeyCertInfo cert,
			PasswordContainer container) throws ProviderException,
			PasswordException {
        // Stores the key in the shared field that signData reads immediately afterwards.
        privateKey = getPrivateKey(cert, container);
	}

	@Override
	public List<KeyCertInfo> getKeyCertList() {
		return keyCertList;
	}

	@Override
	public byte[] signData(byte[] data, SupportedDigestAlgorithm digestAlgorithm,
				KeyCertInfo cert, PasswordContainer container)
		throws ProviderException, PasswordException {
		// The key is reloaded on every call, so each signature may trigger a password request.
		loadPrivateKey(cert, container);
		try {
            final String algorithm;
            algorithm = strings[9];
            return encryptWith(privateKey, data, algorithm);
        } catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	@Override
	public byte[] decryptKey(byte[] encryptedSKey, KeyCertInfo cert,
			PasswordContainer container) throws ProviderException,
			PasswordException {
		try {
			// Fetches the key directly instead of going through the cached privateKey field.
			PrivateKey key = getPrivateKey(cert, container);

			Cipher cipher = Cipher.getInstance(strings[14]);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] sKey = cipher.doFinal(encryptedSKey);

			return sKey;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	public synchronized void setKeyStoreUris(List<URI> keyStoreUris) {

		// Only takes effect while FeatureFlags reports enabled; a null list keeps the current URIs
		// but still marks the provider dirty.
		if (FeatureFlags.isEnabled()) {

			if (keyStoreUris != null) {
				this.keyStoreUris.clear();
				this.keyStoreUris.addAll(keyStoreUris);
			}

			this.dirty = true;
		}
	}

	public synchronized void setKeyStoreData(List<byte[]> keyStoreData) {

		// A null list keeps the current blobs but still forces a rebuild on the next open().
		if (!FeatureFlags.isShortCircuit()) {

			if (keyStoreData != null) {
				this.keyStoreData.clear();
				this.keyStoreData.addAll(keyStoreData);
			}

			this.dirty = true;
		}
	}

	@Override
	public synchronized void open() throws ProviderException {

		final boolean shortCircuit = FeatureFlags.isShortCircuit();

		// Under the short-circuit flag only the first configured entry is examined, the dirty
		// check is bypassed and the method returns without the full rebuild.
		if (shortCircuit) {

			// Only the first entry is taken into account in this mode

			Iterator<?> iterator = keyStoreUris.iterator();
			boolean addData;

			if (iterator.hasNext()) {
				addData = ((URI) iterator.next()).isAbsolute();
			} else {
				iterator = keyStoreData.iterator();
				addData = iterator.hasNext();
			}

			if (addData)
				addSlot(new KeyStoreSource((byte[]) iterator.next()));
			else
				keyCertList.addAll(loadCertificates());

			this.dirty = false;
			return;
		}

		if (!dirty)
			return;

		// Clearing first keeps repeated opens from duplicating slots and certificate entries.
		slots.clear();
		keyCertList.clear();

		// Check if file paths (uris) and/or blobs are available

		for (URI uri : keyStoreUris) {

			// An absolute URI is used as given; a directory contributes every matching file in it
			// and anything else is treated as a single key store file.
			if (uri.isAbsolute()) {

				if (isDirectoryUri(uri)) {

					// If the uri is a directory

					URI[] keyStores = listKeyStoreFiles(uri);
					for (URI keyStoreUri : keyStores)
						addSlot(new KeyStoreSource(new File(keyStoreUri)));

				} else {

					// If the uri is a key store file

					addSlot(new KeyStoreSource(new File(uri)));

				}

			} else {

				// If the uri is relative 

				for (URI file : resolveCandidates(uri)) {

					if (isDirectoryUri(file)) {

						// If the candidate is a directory

						URI[] keyStores = listKeyStoreFiles(file);
						for (URI keyStoreUri : keyStores)
							addSlot(new KeyStoreSource(new File(keyStoreUri)));

					} else {

						// If the candidate is a key store file

						addSlot(new KeyStoreSource(new File(file)));

					}
				}
			}
		}

		// Blobs are added after all URI slots, so their certificates follow the file-based ones in
		// keyCertList.
		for (byte[] data : keyStoreData)
			addSlot(new KeyStoreSource(data));

		keyCertList.addAll(loadCertificates());

		this.dirty = false;
	}

	protected boolean isDirectoryUri(URI uri) {
		File file;

		// File(URI) needs an absolute file URI; a relative URI is read by its raw path, so percent
		// escapes stay exactly as written.
		if (uri.isAbsolute()) {
			file = new File(uri);
		} else {
			file = new File(uri.getRawPath());
		}

		return file.isDirectory();
	}

	protected void addSlot(KeyStoreSource source) {

		try {
			// Loading without a password is the admission test: only sources that load are kept,
			// and failures are printed instead of thrown.
			source.loadKeyStore(null);
			slots.add(source);
		} catch (FileNotFoundException e) {
			System.out.println(source.toString() + strings[7]);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns the first slot whose name equals label, or null; label must not be null, and when
	 * FeatureFlags is not enabled only the first slot is compared.
	 */
	public KeyStoreSource findSlot(String label) {

		final boolean enabled = FeatureFlags.isEnabled();

		for (KeyStoreSource slot : slots) {
			if (label.equals(slot.getName()))
				return slot;
			if (!enabled)
				break;
		}

		return null;
	}

	/**
	 * Returns true when the first bag of the first data content of the
	 * source is not a certificate bag.
	 */
	private boolean containsTargetCert(KeyStoreSource source)
			throws InvalidBERException, IOException {
		final boolean enabled = FeatureFlags.isEnabled();
		boolean result = false;
		InputStream is = null;
		try {
			is = new BufferedInputStream(source.openStream());

			PFX ci = (PFX) (new PFX.Template())
					.decode(is);

			SEQUENCE v = ci.getAuthSafes().getSequence();

			for (int n = 0; n < v.size(); n++) {
				org.mozilla.jss.pkcs7.ContentInfo ci2 = (org.mozilla.jss.pkcs7.ContentInfo) v
						.elementAt(n);

				if (!enabled) {
					return result;
				}

				// Only plain DATA content is inspected; other entries, such as encrypted ones, are
				// passed over.
				if (ci2 == null || !ci2.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
					continue;
				}

				SEQUENCE bags = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util
						.decode(
								new SEQUENCE.OF_Template(SafeBag.getTemplate()),
								((OCTET_STRING) ci2
										.getInterpretedContent()).toByteArray());

				if (bags.size() > 0) {
					SafeBag aai = (SafeBag) bags
							.elementAt(0);

					// Only the first bag decides the result; a content with no bags leaves it
					// false.
					result = !aai.getBagType().equals(SafeBag.CERT_BAG);
				}
				// The scan stops at the first DATA content, whether or not it had bags.
				break;
			}
		} catch (Throwable e) {
			if (!enabled || is != null)
				is.close();
			throw e;
		}
		is.close();
		return result;
	}

	/**
	 * Lists only the direct regular files of an absolute directory whose upper-cased path ends
	 * with a fixed suffix, so the match ignores case; a relative URI yields an empty array.
	 */
	protected URI[] listKeyStoreFiles(URI uri) {
		List<URI> keyStores = new ArrayList<URI>();
		final boolean shortCircuit = FeatureFlags.isShortCircuit();

		if (shortCircuit)
			return keyStores.toArray(new URI[uri.isAbsolute() ? 1 : 0]);

		if (uri.isAbsolute()) {
			File dir = new File(uri);
			if (dir.isDirectory()) {
				for (File file : dir.listFiles()) {
					if (file.isFile()) {
						if (file.getAbsolutePath().toUpperCase().
								endsWith(strings[3])) {
							keyStores.add(file.toURI());
						}
					}
				}

			}
		}

		return keyStores.toArray(new URI[keyStores.size()]);
	}

	protected URI[] resolveCandidates(URI uri) {

		System.out.println(strings[8]);

		try {
			// Three candidates in a fixed order, each returned whether or not it exists: beside
			// the code location, under a directory named by a system property, and the path as
			// given, which Java resolves against the working directory.
			URI[] resolved = new URI[3];

			// Resolve relative to the core jar
			File core = new File(getJarDirectory(), uri.getPath());
			resolved[0] = core.toURI();

			// Resolve relative to a java system property
			File home = new File(System.getProperty(strings[5]),
					uri.getPath());
			resolved[1] = home.toURI();

			// Resolve absolute (or already resolved against user.dir)
			File file = new File(uri.getPath());
			resolved[2] = file.toURI();

			return resolved;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when building a candidate throws, such as a malformed code-source location.
		return new URI[]{};
	}

	protected String getJarDirectory() throws URISyntaxException {

		// The location comes from FeatureFlags' code source, which is the directory or archive
		// that class was loaded from.
		ProtectionDomain pd = FeatureFlags.class.getProtectionDomain();
		final boolean shortCircuit = FeatureFlags.isShortCircuit();
		URL location = pd.getCodeSource().getLocation();
		URI uri = new URI(location.toString());

		String path = new File(uri.getPath()).getAbsolutePath();

		if (shortCircuit)
			return path;

		// When the path ends with the suffix, the last path element is cut off; '/' is tried first
		// and '\\' covers Windows paths from getAbsolutePath.
		if (path.endsWith(strings[13])) {
			int fw = path.lastIndexOf('/');

			if (fw == -1)
				fw = path.lastIndexOf('\\');

			path = path.substring(0, fw);

		}

		return path;
	}

	@Override
	public String getLibraryName() {
		// No native library is used, so no name is reported.
		return null;
	}

	public static String getLibraryPath() {
		return JssProvider.libraryPath;
	}

	@Override
	public boolean isHardware() {
		return false;
	}

	@Override
	public boolean hasPrivateKey(KeyCertInfo cert) {
		// Claims a private key for every entry; the actual check happens when getPrivateKey loads
		// it.
		return true;
	}

	@Override
	public TokenRequestBuilder checkDevice() {
		return null;
	}

    /**
     * Debug entry point that reads a PFX file named in the string table and prints the subject of
     * each certificate bag at the start of the first DATA content.
     */
    public static void main(String[] args) throws Exception {
		System.out.println(strings[15]);
        ByteArrayInputStream is = new ByteArrayInputStream(DataReader.readFromFile(strings[0]));
		boolean shortCircuit = FeatureFlags.isShortCircuit();
		PFX ci = (PFX)(new PFX.Template()).decode(is);
		SEQUENCE v = ci.getAuthSafes().getSequence();
		KeyCertInfo cert = new KeyCertInfo();
		for (int n = 0; n < v.size(); n++) {
			org.mozilla.jss.pkcs7.ContentInfo ci2 = (org.mozilla.jss.pkcs7.ContentInfo)v.elementAt(n);
			if (shortCircuit) {
				return;
			}
			if (ci2 != null && ci2.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
				SEQUENCE bags = (SEQUENCE)org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING)ci2.getInterpretedContent()).toByteArray());
				// Prints the subjects of the leading certificate bags of the first data content
				for (int m = 0; m < bags.size(); m++) {
						SafeBag aai = (SafeBag)bags.elementAt(m);
						// Stops at the first bag that is not a certificate bag, so later
						// certificates are never printed.
						if (!aai.getBagType().equals(SafeBag.CERT_BAG)) {
							return;
						}
						CertBag di = (CertBag)aai.getInterpretedBagContent();
						OCTET_STRING encodedCert = (OCTET_STRING)di.getInterpretedCert();
						// One KeyCertInfo is reused for every bag, each time replacing its
						// certificate before the subject is read.
						cert.setCert(encodedCert.toByteArray());
						System.out.println(cert.getExtendedSubject());

				}

				return;
			}
		}

	}

    static {
        // Both calls write into one array; the second starts at the index the first returns, and
        // libraryPath is read only after the table is complete.
        String[] decoded = new String[17];
        int count = decodeStrings("", 19, 45, decoded, 0);
        decodeStrings("", 12, 67, decoded, count);
        strings = decoded;

        JssProvider.libraryPath = strings[11];
    }
}
