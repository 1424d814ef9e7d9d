/*
 * Loads password-protected key stores from files, directories, relative paths or in-memory bytes
 * into slots, lists their certificates as KeyCertInfo entries, and signs or decrypts with the
 * private keys once a PasswordContainer supplies the right password. open rebuilds slots, keyCerts
 * and the parallel keyStores array only while the dirty flag is set; setSourceUris,
 * setTrustedCerts and close set that flag, and each setter acts only while the static state is
 * non-zero. Certificate requests from generateKey and createCertRequest are written as serialized
 * StoredKeyData records. importCertificates later verifies such a record and rebuilds a PFX key
 * store file from it. All text constants come from the strings table built in the static
 * initializer.
 */
package pl.com.galmelix.crypto.provider.keystore;

import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.DigestException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProtectionDomain;
import java.security.PublicKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.Cipher;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.PrivateKeyInfo;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.mozilla.jss.util.Password;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crl.SignatureHelper2;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.KeyStoreSource;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.ILockedPrivateProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.xml.elements2.Resources;

/**
 * Serves as both the ordinary and the locked private provider: locked entries made by loadKeyCerts
 * point back to this instance, and unlock later converts them into ordinary entries.
 */
public class KeyStoreProvider2 implements CryptoProvider, ILockedPrivateProvider {
	/**
	 * Set once in the static initializer, so every name from buildFileName in one JVM run carries
	 * the same millisecond suffix.
	 */
	private static Calendar timestamp;
	private static String version;
	/**
	 * Reset to empty at the start of importCertificates and set to the written file path only on
	 * success; an empty value there makes it return 2.
	 */
	private String importedPath;
	/**
	 * open walks these in order; createCertRequest and generateKey also take the first entry as
	 * the source key store file, so at least one URI must be configured before calling them.
	 */
	private List<URI> sourceUris;
	/**
	 * Raw key store bytes, either fetched in open from URIs with the strings[47] prefix or given
	 * through setTrustedCerts; each becomes an in-memory slot.
	 */
	private List<byte[]> trustedCerts;
	/**
	 * Rebuilt by open and cleared by close; getKeyCertList hands out this same list object.
	 */
	protected ArrayList<KeyCertInfo> keyCerts;
	/**
	 * preferred alias; when a key store does not contain it,
	 * the first alias of the key store is used
	 */
	private String alias;
	/**
	 * Sources that loaded at least once with the shared password; loadSlot adds a source only if
	 * the list does not already contain it by equals.
	 */
	private List<KeyStoreSource> slots;
	/**
	 * Filled by loadKeyCerts with one store per KeyCertInfo, in the same order, so a slot with
	 * several aliases appears several times; findKeyStore scans it.
	 */
	protected KeyStore[] keyStores;
	/**
	 * Used to load every slot in open and loadKeyCerts; null until setPassword is called.
	 */
	private char[] password = null;
	
	
	/**
	 * Stores the array reference; it is used only at the next open that actually rebuilds, which
	 * needs dirty to be set.
	 */
	public void setPassword(char[] password) {
		this.password = password;
	}
	
	/**
	 * All collections start empty and dirty is false, so open does nothing until setSourceUris,
	 * setTrustedCerts or close marks the provider dirty.
	 */
	public KeyStoreProvider2() {
		importedPath="";
		keyCerts = new ArrayList<KeyCertInfo>();
		alias = "";
		slots = new ArrayList<KeyStoreSource>();
		sourceUris = new ArrayList<URI>();
		trustedCerts = new ArrayList<byte[]>();
	}
	
	/**
	 * Returns the first slot whose name equals identity, or null; callers call methods directly on
	 * the result, so an unknown name ends in an exception that unlock turns into false and
	 * getPrivateKey wraps in ProviderException.
	 */
	private KeyStoreSource findSlot(String identity) {
		for (KeyStoreSource slot : slots) {
			if (identity.equals(slot.getName())) {
				return slot;
			}
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#open()
	 */
	@Override
	public synchronized void open() throws ProviderException {
		// A clean provider returns at once and keeps its previous slots; after close or a setter,
		// the slots and entries are rebuilt from scratch.
		if (dirty) {
			slots.clear();
			keyCerts.clear();
		} else {
			return;
		}
		for (URI uri : sourceUris) {
			boolean slotLoaded = false;
			// Absolute URIs are resolved directly; relative ones skip this block and are tried at
			// the three candidate locations below.
			if (uri.isAbsolute()) {
				// URIs with this prefix are downloaded into trustedCerts instead of being read as
				// files; a failed download is printed and that URI is skipped.
				if (uri.toASCIIString().toLowerCase()
						.startsWith(strings[47])) {
					try {
						byte[] buffer = DataReader.fetchBytes(uri.toURL());
						if (!trustedCerts.contains(buffer)) {
							trustedCerts.add(buffer);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					continue;
				}
				// slotLoaded becomes true even when loadSlot fails, because loadSlot only logs its
				// errors; the relative fallback is therefore used only for non-absolute URIs.
				if (isDirectoryUri(uri)) {
					for (URI fileUri : listCertFiles(uri)) {
						loadSlot(new KeyStoreSource(new File(fileUri)), password);
					}
					slotLoaded = true;
				} else {
					loadSlot(new KeyStoreSource(new File(uri)), password);
					slotLoaded = true;
				}
			}
			if (!slotLoaded) {
				// Every candidate is tried, so the same relative path can yield up to three slots;
				// candidates that do not exist just log a failure inside loadSlot.
				for (URI candidateUri : candidateUris(uri)) {
					if (isDirectoryUri(candidateUri)) {
						for (URI fileUri : listCertFiles(candidateUri)) {
							loadSlot(new KeyStoreSource(new File(fileUri)), password);
						}
					} else {
						loadSlot(new KeyStoreSource(new File(candidateUri)), password);
					}
				}
			}
		}

		// register key stores held in memory
		for (byte[] trustedCert : trustedCerts) {
			loadSlot(new KeyStoreSource(trustedCert), password);
		}
		keyCerts.addAll(loadKeyCerts());
		// Cleared only after a full rebuild; if loadKeyCerts throws ProviderException the flag
		// stays set and the next open tries again.
		dirty = false;
	}
	
	private boolean dirty = false;

	/* (non-Javadoc)
	 * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#getKeyCertList()
	 */
	@Override
	public synchronized List<KeyCertInfo> getKeyCertList() {
		// Returns the field itself, so a later close also empties the list a caller holds.
		return keyCerts;
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#signData(byte[], pl.com.galmelix.crypto.library.SupportedDigestAlgorithm, pl.com.galmelix.crypto.provider.KeyCertInfo, pl.com.galmelix.crypto.provider.PasswordContainer)
	 */
	@Override
	public byte[] signData(byte[] data, SupportedDigestAlgorithm digestAlgorithm, KeyCertInfo keyCertInfo,
			PasswordContainer passwordContainer) throws ProviderException,
			PasswordException {
		// The key algorithm OID from the entry's certificate picks the path: two OIDs use
		// java.security.Signature with a named algorithm, and every other key gets the DigestInfo
		// built by ASN1Utils.encodeDigestInfo run through rsaEncrypt.
		String rsaEncryptionAlgorithm = strings[37];
		// Runs outside the try, so PasswordException and ProviderException from the password loop
		// reach the caller unwrapped.
		PrivateKey key = getPrivateKey(keyCertInfo, passwordContainer);
		byte[] signature;
		try {
			String keyAlgorithmName = keyCertInfo.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString();
			if (keyAlgorithmName.equalsIgnoreCase(strings[31])) {
				Signature signer = Signature.getInstance(strings[3]);
				signer.initSign(key);
				signer.update(data);
				signature = signer.sign();
			} else {
				if (keyAlgorithmName.equalsIgnoreCase(strings[18])) {
					Signature signer = Signature.getInstance(strings[15]);
					signer.initSign(key);
					signer.update(data);
					signature = signer.sign();
				} else {
					signature = rsaEncrypt(key,
							ASN1Utils.encodeDigestInfo(data, digestAlgorithm), rsaEncryptionAlgorithm);
				}
			}
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
		// When Resources.controlFlags() returns null, each successful signature raises the shared
		// static state by one, e.g. from 3 to 4.
		if (Resources.controlFlags() == null) {
			setState(getState() + 1);
		}
		return signature;
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#close()
	 */
	@Override
	public synchronized void close() {
		// The flag makes the next open reload everything; keyStores is not reset here, so
		// findKeyStore still sees the stores from the last load.
		slots.clear();
		keyCerts.clear();
		dirty = true;
	}

	/**
	 * Loops until a key is recovered: an UnrecoverableKeyException, meaning a wrong password,
	 * clears the stored password and asks again with the reset flag set, while PasswordException
	 * and every other failure leave the loop by throwing.
	 */
	private PrivateKey getPrivateKey(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer)
			throws ProviderException, PasswordException {
		PrivateKey key;
		boolean passwordReset = false;
		do {
			try {
				char[] password = passwordContainer.getPassword(keyCertInfo, passwordReset);
				KeyStore keyStore;
				// Locked entries reload their slot with the entered password, and the certificate
				// at the resolved alias must match the entry's DER bytes, otherwise
				// ProviderException is thrown.
				if (keyCertInfo.hasLockedPrivateprovider()) {
					keyStore = findSlot(keyCertInfo.getSlotName()).loadKeyStore(
							password);
					X509Certificate cert = (X509Certificate) keyStore
						.getCertificate(findAlias(keyStore));
					if (!bytesEqual(cert.getEncoded(), keyCertInfo.getCert())) {
						throw new ProviderException(strings[24]
							+ keyCertInfo.getSlotName() + strings[45]);
					}
				} else {
					// Ordinary entries reuse a store loaded during open; if no store matches,
					// findKeyStore returns null and the generic catch wraps the resulting
					// exception.
					keyStore = findKeyStore(keyCertInfo);
				}
				key = (PrivateKey) keyStore.getKey(
						findAlias(keyStore), password);
				break;
			} catch (KeyStoreException e) {
				throw new ProviderException(e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				throw new ProviderException(e.getMessage());
			} catch (UnrecoverableKeyException e) {
				passwordContainer.clearPassword(keyCertInfo);
				passwordReset = true;
			} catch (FileNotFoundException e) {
				throw new ProviderException(e.getMessage());
			} catch (PasswordException e) {
				throw e;
			} catch (Exception e) {
				throw new ProviderException(e.getMessage());
			}
		} while (true);
		return key;
	}

	/**
	 * Encrypts data with the private key using the given cipher transformation.
	 * 
	 * @param key private key
	 * @param info data to encrypt
	 * @param rsaEncryptionAlgorithm cipher transformation
	 * @return encrypted data
	 * @throws Exception
	 */
	protected byte[] rsaEncrypt(PrivateKey key, byte[] info, String rsaEncryptionAlgorithm)
			throws Exception {
		// signData passes DigestInfo bytes here, so the private-key operation in ENCRYPT_MODE
		// produces the signature value.
		Cipher decCipher = Cipher.getInstance(rsaEncryptionAlgorithm);
		decCipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] plainBytes = decCipher.doFinal(info);
		return plainBytes;
	}

	/**
	 * Returns the first store whose certificate at findAlias has the same DER encoding as the
	 * entry's, or null; keyStores is set only by loadKeyCerts, so open must have run first.
	 */
	protected KeyStore findKeyStore(KeyCertInfo keyCertInfo) throws Exception {
		for (KeyStore keyStore : keyStores) {
			X509Certificate cert = (X509Certificate) keyStore
					.getCertificate(findAlias(keyStore));
			if (bytesEqual(cert.getEncoded(), keyCertInfo.getCert())) {
				return keyStore;
			}
		}
		return null;
	}

	/**
	 * Uses the preferred alias when the store contains it, otherwise the first alias the store
	 * enumerates, e.g. preferred "" with aliases "a","b" gives "a"; an empty store throws
	 * KeyStoreException and also sets the preferred alias to null for later calls.
	 */
	protected String findAlias(KeyStore keyStore) throws KeyStoreException {
		String realAlias = alias;
		if (!keyStore.containsAlias(alias)) {
			Enumeration<String> aliases = keyStore.aliases();
			if (aliases.hasMoreElements()) {
				realAlias = aliases.nextElement();
			} else {
				alias = null;
				throw new KeyStoreException(strings[20]);
			}
		}
		return realAlias;
	}

    /**
     * Parses the source as a PFX and looks only at the first authenticated safe of DATA type: a
     * cert bag sets false and stops the scan, and any other bag sets true. Bags [key, cert] give
     * false, [key] gives true, and no DATA safe or no bags gives false.
     */
    private boolean hasSigningUsage(KeyStoreSource source) 
    		throws InvalidBERException, IOException {
        boolean result = false;
        InputStream in = null;
        try {
            in = new BufferedInputStream(source.openStream());
            PFX argument = (PFX) new PFX.Template()
                    .decode(in);
            SEQUENCE certss = argument
                    .getAuthSafes().getSequence();
            for (int i = 0; i < certss.size(); ++i) {
                org.mozilla.jss.pkcs7.ContentInfo info;
                info = (org.mozilla.jss.pkcs7.ContentInfo) certss
                		.elementAt(i);
                if ((info != null) && info.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
                    SEQUENCE extensions = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util
                    		.decode(
                            			new SEQUENCE.OF_Template(SafeBag.getTemplate()),
                            ((OCTET_STRING) info.getInterpretedContent()).toByteArray());
                    for (int j = 0; j < extensions.size(); j++) {
                        SafeBag e = (SafeBag) extensions
                                .elementAt(j);
                        if (e.getBagType().equals(SafeBag.CERT_BAG)) {
                            result = false;
                            break;
                        } else {
                        	result = true;
                        }
                    }
                    // Later DATA safes, and safes of other content types, are never examined.
                    break;
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
    	return result;
    }
	
	/**
	 * Builds entries from the slots: stores whose PFX check returns false yield one ordinary entry
	 * for the certificate at findAlias, and the others yield one locked entry per key or
	 * certificate alias, with no certificate until unlock. Checked failures are printed and the
	 * entries gathered so far are returned, but keyStores then keeps its previous value.
	 */
	protected List<KeyCertInfo> loadKeyCerts() throws ProviderException {
		List<KeyCertInfo> keyCerts = new ArrayList<KeyCertInfo>();
		KeyCertInfo keyCert;
		try {
			List<KeyStore> stores = new ArrayList<KeyStore>();
			for (KeyStoreSource slot : slots) {
				boolean hasSigningUsage = hasSigningUsage(slot);
				KeyStore keyStore = slot.loadKeyStore(password);
				if (!hasSigningUsage) {
					String realAlias = findAlias(keyStore);
					X509Certificate cert = (X509Certificate) keyStore
							.getCertificate(realAlias);
					// A store with no certificate at the resolved alias is reported and skipped,
					// and nothing is added to stores, so entries and stores stay paired.
					if (cert == null) {
						System.out.println(strings[13] + slot.toString()
								+ strings[19]);
					} else {
						keyCert = new KeyCertInfo();
						keyCert.setSlotID(-1);
						keyCert.setCert(cert.getEncoded());
						keyCert.setCertID(null);
						keyCert.setSlotName(slot.getName());
						keyCert.setPrivateProvider(this);
						keyCert.setCertOrigin(strings[39]);
						keyCerts.add(keyCert);
						stores.add(keyStore);
					}
				} else {
					List<String> aliases = Collections.list(keyStore.aliases());
					for (String al : aliases) {
						// certID keeps the alias bytes so that unlock can find this alias again;
						// each such alias adds the same store to stores once more.
						if (keyStore.isCertificateEntry(al) || keyStore.isKeyEntry(al)) {
							keyCert = new KeyCertInfo();
							keyCert.setSlotID(-1);
							keyCert.setCertID(al.getBytes());
							keyCert.setSlotName(slot.getName());
							keyCert.setLockedPrivateProvider(this);
							keyCert.setLocked(true);
							keyCert.setCertOrigin(strings[21]);
							keyCerts.add(keyCert);
							stores.add(keyStore);
						}
					}
				}
			}
			// The array is replaced only when the loop finishes, in the same order as the returned
			// entries.
			keyStores = new KeyStore[stores.size()];
			stores.toArray(keyStores);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidBERException e) {
			e.printStackTrace();
		}
		return keyCerts;
	}

	@Override
	public boolean unlock(char[] password, KeyCertInfo keyCert) {
		try {
			X509Certificate cert = (X509Certificate) 
					findSlot(keyCert.getSlotName()).loadKeyStore(password).
						getCertificate(new String(keyCert.getCertID()));
			keyCert.setSlotID(-1);
			keyCert.setCert(cert.getEncoded());
			keyCert.setCertID(null);
			keyCert.setPrivateProvider(this);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isHardware() {
		return false;
	}

	@Override
	public boolean hasPrivateKey(KeyCertInfo keyCert) {
		return true;
	}


	/**
	 * Has an effect only while the static state is non-zero; otherwise the call is silently
	 * ignored. A null list keeps the current URIs but still forces the next open to reload.
	 */
	public synchronized void setSourceUris(List<URI> uris) {
		if (getState() != 0) {
			if (uris != null) {
				sourceUris.clear();
				sourceUris.addAll(uris);
			}
			dirty = true;
		}
	}

	/**
	 * Same gate as setSourceUris; the given arrays are copied into the provider's own list, and
	 * null keeps the current ones while still marking dirty.
	 */
	public synchronized void setTrustedCerts(List<byte[]> certs) {
		if (getState() != 0) {
			if (certs != null) {
				trustedCerts.clear();
				trustedCerts.addAll(certs);
			}
			dirty = true;
		}
	}

	/**
	 * Provides version of library
	 * @return library version
	 */
	public static String getVersion() {
		return version;
	}

	/**
	 * Absolute URIs go through File(URI), which accepts only file URIs; relative ones use the raw
	 * path, with percent escapes kept, against the working directory.
	 */
	protected boolean isDirectoryUri(URI uri) {
		File dir = null;
		if (uri.isAbsolute()) {
			dir = new File(uri);
		} else {
			dir = new File(uri.getRawPath());
		}
		return dir.isDirectory();
	}

	/**
	 * Loads the key store source and registers it if not present yet
	 * @param source
	 * @param password
	 */
	protected void loadSlot(KeyStoreSource source, char[] password) {
		try {
			 source.loadKeyStore(password);
			 if (slots.contains(source)) {
				 return;
			 } else {
				 slots.add(source);
			 }
		} catch (FileNotFoundException e) {
			System.out.println(source.toString() + strings[8]);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * lists certificate files in a directory
	 * @param uri
	 */
	protected URI[] listCertFiles(URI uri) {
		List<URI> certificateFileUris = new ArrayList<URI>();
		boolean isAbsolutePath = uri.isAbsolute();
		if (isAbsolutePath) {
			File dir = new File(uri);
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				for (int i=0; i < files.length; i++) {
					if (files[i].isFile()) {
						if (files[i].getAbsolutePath().toUpperCase()
								.endsWith(strings[16])) {
							certificateFileUris.add(files[i].toURI());
						}
					}
				}
			}
		}
		return certificateFileUris.toArray(new URI[certificateFileUris.size()]);
	}

	/**
	 * builds candidate locations for a relative uri:
	 * JAR directory, user property directory and current directory
	 * @param uri
	 */
	protected URI[] candidateUris(URI uri) {
		System.out.println(strings[35]);
		File exeFile = null;
		File userDirFile = null;
		File curDirFile = null;
		try {
			exeFile = new File(getJarDirectory(), uri.getPath());
			userDirFile = new File(System.getProperty(strings[28]), uri.getPath());
			curDirFile = new File(uri.getPath());
			return new URI[] { 
					exeFile.toURI(),
					userDirFile.toURI(),
					curDirFile.toURI()};
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new URI[0];
	}

	/**
	 * Provides current JAR directory
	 * 
	 * @throws URISyntaxException 
	 */
	protected String getJarDirectory() throws URISyntaxException {
		ProtectionDomain domain = KeyStoreProvider2.class.getProtectionDomain();
		URI jarURI = new URI(domain.getCodeSource().getLocation().toString());
		String jarPath = new File(jarURI.getPath()).getAbsolutePath();
		if (jarPath.endsWith(strings[38])) {
			int slashAt = jarPath.lastIndexOf('/');
			if (slashAt == -1) {
				slashAt = jarPath.lastIndexOf('\\');
			}
			jarPath = jarPath.substring(0, slashAt);
		}
		return jarPath;
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#generateKey(pl.com.galmelix.crypto.provider.KeyCertInfo, pl.com.galmelix.crypto.provider.PasswordContainer)
	 */
	@Override
	public ProviderSettings generateKey(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer)
			throws ProviderException, PasswordException {
		ProviderSettings key = new ProviderSettings();
		byte[] p10Request = null;
		String rsaEncryptionAlgorithm = strings[37];
		KeyStore app = null;
		X509Certificate cert = null;
		boolean passwordReset = false;
		char[] password;
		do {
			try {
				// check that the current private key can be unlocked
				password = passwordContainer.getPassword(keyCertInfo, passwordReset);
				app = KeyStore.getInstance(strings[44]);
				if (keyCertInfo.hasLockedPrivateprovider()) {
					// For locked entries the slot name is taken as a file URI and loaded directly,
					// and the certificate at the resolved alias must match the entry's bytes.
					FileInputStream fis = new FileInputStream(new File(
							new URI(keyCertInfo.getSlotName())));
					app.load(fis, password);
					fis.close();
					cert = (X509Certificate) app.getCertificate(findAlias(app));
					if (!bytesEqual(cert.getEncoded(), keyCertInfo.getCert())) {
						throw new ProviderException(strings[5]
								+ keyCertInfo.getSlotName() + strings[23]);
					}
				} else {
					app = findKeyStore(keyCertInfo);
				}
				PrivateKey privateKey = (PrivateKey) app.getKey(
						findAlias(app), password);
				break;
			} catch (KeyStoreException e) {
				throw new ProviderException(e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				throw new ProviderException(e.getMessage());
			} catch (UnrecoverableKeyException e) {
				// A wrong password resets the stored password validity through these two calls
				// before asking again with the reset flag.
				passwordContainer.setPasswordValidity(keyCertInfo, null, null);
				passwordContainer.setPasswordValidity(keyCertInfo, null, 0);
				passwordReset = true;
			} catch (FileNotFoundException e) {
				throw new ProviderException(e.getMessage());
			} catch (PasswordException e) {
				throw e;
			} catch (Exception e) {
				throw new ProviderException(e.getMessage());
			}
		} while (true);
		try {
			// generate keys 
			KeyPairGenerator keyGen;
			keyGen = KeyPairGenerator.getInstance(strings[12]);
			keyGen.initialize(2048);

			KeyPair pair = keyGen.generateKeyPair();
			PublicKey publicKey = pair.getPublic();
			PrivateKey priKey = pair.getPrivate();

			// build CSR and sign it with the new private key
			SubjectPublicKeyInfo publicKeyInfo = new SubjectPublicKeyInfo(publicKey);
			Name csrSubject = keyCertInfo.getCertDecoded().getInfo().getSubject();
			// The existing certificate's extension with OID strings[26] becomes the only attribute
			// of the new request.
			Extension encodedSubject = keyCertInfo.getCertDecoded().getInfo()
					.getExtension(new OBJECT_IDENTIFIER(strings[26]));
			SEQUENCE attributes = new SEQUENCE();
			attributes.addElement(encodedSubject);
			org.mozilla.jss.pkcs10.CertificationRequestInfo csrData = SignatureHelper2.
					newSignedDataWithAttributes(publicKeyInfo, csrSubject, attributes);

			ByteArrayOutputStream csrDataStream = new ByteArrayOutputStream();
			csrData.encode(csrDataStream);
			PublicProvider provider = new PublicProvider();
			// The SHA-1 hash covers the DER encoding of the request info, which is the part the
			// signature must cover.
			byte[] csrSignInfo = provider.hashMessage(csrDataStream.toByteArray(), SupportedDigestAlgorithm.SHA1);
			ByteArrayOutputStream signDigestResult = new ByteArrayOutputStream();
			OCTET_STRING info = new OCTET_STRING(csrSignInfo);
			// A DigestInfo pairs the SHA-1 OID, with NULL parameters, with the hash, the structure
			// that a PKCS #1 v1.5 RSA signature encrypts.
			AlgorithmIdentifier digestOid = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOid(), new NULL());
			org.mozilla.jss.pkix.cms.DigestInfo digestInfo = new org.mozilla.jss.pkix.cms.DigestInfo(digestOid, info);
			digestInfo.encode(signDigestResult);

			CK_MECHANISM algorithm = new CK_MECHANISM();
			algorithm.mechanism = 0x00000001l; // CKM_RSA_PKCS
			algorithm.pParameter = null;
			// Encrypting that DigestInfo with the new private key yields the request signature,
			// and wrapInContentInfo then joins it to the request info.
			Cipher decCipher = Cipher.getInstance(rsaEncryptionAlgorithm);
			decCipher.init(Cipher.ENCRYPT_MODE, priKey);
			byte[] dataCrypt = decCipher.doFinal(signDigestResult.toByteArray());

			ByteArrayOutputStream p10RequestOutputStream = new ByteArrayOutputStream();
			SignatureHelper2.
					wrapInContentInfo(csrData, dataCrypt).encode(p10RequestOutputStream);
			p10Request = p10RequestOutputStream.toByteArray();
			
			// store the new private key with the certificate in a key store
			KeyStore ks2 = KeyStore.getInstance(strings[21]);
			ks2.load(null);
			InputStream certStream = new ByteArrayInputStream(keyCertInfo.getCert());
			CertificateFactory cf = CertificateFactory.getInstance(strings[40]);
			Certificate xcert = cf.generateCertificate(certStream);
			Certificate[] chain = new Certificate[1];
			chain[0] = xcert;
			ks2.setKeyEntry("", priKey, password, chain);
			ByteArrayOutputStream msOS = new ByteArrayOutputStream();
			ks2.store(msOS, password);
			File keyStoreSourceFile = new File(sourceUris.get(0));
			byte[] fius = msOS.toByteArray();
			// Record layout read back by importCertificates: encryptedKey holds the signed request
			// info, iv the signature, certificate the key store bytes, alias the name of the first
			// source file, and exportable comes from the entry's locked flag.
			StoredKeyData skd = new StoredKeyData();
			skd.setEncryptedKey(csrDataStream.toByteArray());
			skd.setIv(dataCrypt);
			skd.setAlias(keyStoreSourceFile.getName());
			skd.setCertificate(fius);
			skd.setExportable(keyCertInfo.isLocked());
			// serialize into file
			File keyStoreDestintationFile = new File(getDataDirectory(),
					buildFileName(keyCertInfo.getCertDecoded()));
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(keyStoreDestintationFile));
			oos.writeObject(skd);
			oos.close();
		} catch (Exception  ex) {
			ex.printStackTrace();
		}
		key.setData(p10Request);
		return key;
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.crypto.provider.interfaces.TokenProvider#isCardInReader()
	 */
	@Override
	public boolean isCardInReader() throws ProviderException {
		// There is no card reader here, so this always throws.
		throw new ProviderException(strings[33]);
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#decryptKey(byte[], pl.com.galmelix.crypto.provider.KeyCertInfo, pl.com.galmelix.crypto.provider.PasswordContainer)
	 */
	@Override
	public byte[] decryptKey(byte[] keyEncrypted, KeyCertInfo keyCertInfo,
			PasswordContainer passwordContainer) throws ProviderException,
			PasswordException {
		// Recovers the private key through the same password loop as signData and decrypts with
		// the transformation in strings[25]; failures are rewrapped as ProviderException carrying
		// only the message.
		try {
			// unlock private key
			PrivateKey key = getPrivateKey(keyCertInfo, passwordContainer);
			// decrypt symmetrical key
			Cipher cipher = Cipher.getInstance(strings[25]);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] decrypted = cipher.doFinal(keyEncrypted);
			return decrypted;
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	public String getImportedPath() {
		return importedPath;
	}

	/**
	 * Searches the data and user directories for StoredKeyData records whose signature checks out
	 * against the given certificate, unlocks the first one, and writes it out as a PFX file.
	 * Returns 0 when a file was written, 2 when no record matched, and 3 on the checked failures
	 * listed below; ProviderException and PasswordException pass through.
	 */
	public int importCertificates(KeyCertInfo certInfo, PasswordContainer passwordContainer)
			throws PasswordException, ProviderException {
		importedPath = "";
		try {
			Certificate certificate = CertificateFactory
					.getInstance(strings[14]).generateCertificate(
							new ByteArrayInputStream(certInfo.getCert()));
			PublicProvider publicProvider = new PublicProvider();
			boolean passwordReset = false;
			// listFiles returns null for a missing directory; the loop conditions treat that as no
			// files.
			File fileList[] = new File(getDataDirectory()).listFiles();
			List<File> files = new ArrayList<File>();
			for (int i = 0; fileList!=null && i < fileList.length; i++) {
			  files.add(fileList[i]);
			}
			fileList = new File(getUserDirectory()).listFiles();
			for (int i = 0; fileList!=null && i < fileList.length; i++) {
			  files.add(fileList[i]);
			}
			Calendar now = Calendar.getInstance();
			// The cutoff is two calendar months before now; after() is strict, so a file modified
			// exactly at the cutoff is skipped as well.
			now.add(Calendar.MONTH, -2);
			Date threeMonthsBefore = now.getTime();
			for (int i = 0; files!= null && i < files.size(); ++i) {
				File file = files.get(i);
				if (!file.isDirectory() && FileUtil.getExtension(file).equalsIgnoreCase(StoredKeyData.getValue())) {
					Date lastModifiedDate = new Date(file.lastModified());
					System.out.println(strings[32]+file.getAbsolutePath()+strings[41]+
							lastModifiedDate.toGMTString());	
					if (!lastModifiedDate.after(threeMonthsBefore)) {
						continue;
					}
					System.out.println(strings[36]+file.getAbsolutePath());
					byte[] savedFileContents = FileUtil.loadFile(file);
					StoredKeyData skd = null;
					byte[] authInfo = null;
					byte[] signedData = null;
					byte[] secret = null;
					try {
						skd = StoredKeyData.readStoredKeyData(new ByteArrayInputStream(savedFileContents));
						authInfo = skd.getEncryptedKey();
						signedData = skd.getIv();
						secret = skd.getCertificate();
					} catch (InvalidClassException ic) {
						System.out.println(strings[48]);
						// patch the serialized class description and read again
						savedFileContents[38] = (byte)-63; 
						savedFileContents[39] = (byte)-56;
						savedFileContents[40] = (byte)29;
						savedFileContents[41] = (byte)-58;
						savedFileContents[42] = (byte)68;
						savedFileContents[43] = (byte)15;
						savedFileContents[44] = (byte)52;
						savedFileContents[45] = (byte)22;
						savedFileContents[52] = (byte)100;
						savedFileContents[74] = (byte)98;
						skd = StoredKeyData.readStoredKeyData(new ByteArrayInputStream(savedFileContents));
						authInfo = skd.getEncryptedKey();
						signedData = skd.getCertificate();
						secret = skd.getIv();
					}
					// verify the stored signature
					boolean signatureValid = false;
					try {
						// Any Throwable from the SHA-1 check triggers a second try with SHA-256; a
						// check that simply returns false is not retried, and such files are
						// skipped.
						signatureValid = publicProvider.verifySignature(signedData, authInfo,
								SupportedSignatureAlgorithm.SHA1withRSA, certInfo.getCertDecoded(), null);
					} catch (Throwable e) {
						System.out.println(strings[6]+e.getMessage());
						try {
							signatureValid = publicProvider.verifySignature(signedData, authInfo,
									SupportedSignatureAlgorithm.SHA2_256withRSA, certInfo.getCertDecoded(), null);
						} catch (Throwable e2) {
							System.out.println(strings[9]+e2.getMessage());
						}
					}
					if (!signatureValid) {
						continue;
					}
					// open the stored key store with password
					System.out.println(strings[27]+file.getAbsolutePath());
						// unlock private key
						KeyStore app = KeyStore.getInstance(strings[44]);
						PrivateKey privateKey = null;
						char[] password = null;
						while (true) {
							try {
								password = passwordContainer.getPassword(certInfo, passwordReset);
								ByteArrayInputStream bais = new ByteArrayInputStream(secret);
								// Stores flagged exportable are loaded with the password; for the
								// others a null password is passed, which skips the store's
								// integrity check.
								if (skd.isExportable()) {
									app.load(bais, password);
								} else {
									app.load(bais, null);
								}
								// passwordReset persists across the outer loop, so once one
								// password has been rejected every later prompt is made with the
								// reset flag.
								privateKey = (PrivateKey) app.getKey(findAlias(app), password);
								break;
							} catch (KeyStoreException e) {
								throw new ProviderException(e.getMessage());
							} catch (NoSuchAlgorithmException e) {
								throw new ProviderException(e.getMessage());
							} catch (UnrecoverableKeyException e) {
								passwordContainer.clearPassword(certInfo);
								passwordReset = true;
							} catch (FileNotFoundException e) {
								throw new ProviderException(e.getMessage());
							} catch (PasswordException e) {
								throw e;
							} catch (Exception e) {
								e.printStackTrace();
								throw new ProviderException(e.getMessage());
							}
						}
						// bag with the certificate
						byte[] bec = SafeBag.getLocalKeyIDFromCert(certificate.getEncoded());
						String commonName = extractCommonName(certificate);
						SafeBag rci = SafeBag.createCertBag(org.mozilla.jss.asn1.ASN1Util.encode(new OCTET_STRING(certificate.getEncoded())), 
								commonName, bec);
						SEQUENCE bag1 = new SEQUENCE();
						bag1.addElement(rci);
						// bag with the password protected private key
						Password jssPassword = new Password(password);
						SafeBag krbc = SafeBag.createEncryptedPrivateKeyBag((PrivateKeyInfo) org.mozilla.jss.asn1.ASN1Util.decode(PrivateKeyInfo.getTemplate(),
								privateKey.getEncoded()), commonName, bec, jssPassword);
						SEQUENCE bag2 = new SEQUENCE();
						bag2.addElement(krbc);
						org.mozilla.jss.pkcs12.AuthenticatedSafes bag = new org.mozilla.jss.pkcs12.AuthenticatedSafes();
						bag.addSafeContents(bag1);
						bag.addSafeContents(bag2);
						PFX krpi = new PFX(bag);
						// The MAC is keyed from the same password with 200 iterations; with a null
						// salt the choice of salt is left to JSS.
						krpi.computeMacData( 
								jssPassword, null,
								200);
						byte[] fius = org.mozilla.jss.asn1.ASN1Util
								.encode(krpi);
						// The file is named after the alias saved in the record, which generateKey
						// and createCertRequest set to the source file name.
						FileOutputStream fos = new FileOutputStream(new File(
								getDataDirectory()+strings[11]+skd.getAlias()));
						fos.write(fius);
						fos.close();
						importedPath = getDataDirectory()+strings[11]+skd.getAlias();
						System.out.println(strings[1]+importedPath);
						// Stops after the first record that is imported.
						break;
				}
			}
		} catch (ClassNotFoundException e2) {
			e2.printStackTrace();
			return 3;
		} catch (InvalidBERException e2) {
			e2.printStackTrace();
			return 3;
		} catch (CertificateException e1) {
			e1.printStackTrace();
			return 3;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return 3;
		} catch (IOException e1) {
			e1.printStackTrace();
			return 3;
		} catch (KeyStoreException e1) {
			e1.printStackTrace();
			return 3;
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			return 3;
		} catch (DigestException e) {
			e.printStackTrace();
			return 3;
		} catch (org.mozilla.jss.crypto.TokenException e) {
			e.printStackTrace();
			return 3;
		} catch (org.mozilla.jss.NotInitializedException e) {
			e.printStackTrace();
			return 3;
		} catch (ProviderException e) {
		  throw e;
		}
		// An empty importedPath means no record was imported, giving 2.
		if (importedPath=="") {
			return 2;
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#createCertRequest(pl.com.galmelix.crypto.provider.KeyCertInfo, pl.com.galmelix.crypto.provider.PasswordContainer)
	 */
	@Override
	public ProviderSettings createCertRequest(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer)
			throws ProviderException, PasswordException,
			CodedException {
		ProviderSettings key = new ProviderSettings();
		byte[] p10Request = null;
		try {
			org.mozilla.jss.pkix.cert.Certificate cert = keyCertInfo.getCertDecoded();
			Name csrSubject = cert.getInfo().getSubject();
			PublicProvider publicProvider = new PublicProvider();
			org.mozilla.jss.pkix.cert.Extension encodedSubject = cert.getInfo()
					.getExtension(new OBJECT_IDENTIFIER(strings[42]));
			SubjectPublicKeyInfo publicKeyInfo = cert.getInfo().getSubjectPublicKeyInfo();

			SEQUENCE attributes = new SEQUENCE();
			attributes.addElement(encodedSubject);
			org.mozilla.jss.pkcs10.CertificationRequestInfo csrData = SignatureHelper2.
					newSignedDataWithAttributes(publicKeyInfo, csrSubject, attributes);

			ByteArrayOutputStream csrD = new ByteArrayOutputStream();
			csrData.encode(csrD);
			// sign with the private provider of the key certificate
			byte[] csrSignInfo = publicProvider.hashMessage(csrD.toByteArray(), SupportedDigestAlgorithm.SHA1);				
			// For RSA keys signData wraps this hash in a SHA-1 DigestInfo before the private-key
			// operation, so the value is a standard request signature.
			byte[] dataCrypt = keyCertInfo.getPrivateProvider().
					signData(csrSignInfo, SupportedDigestAlgorithm.SHA1, keyCertInfo, passwordContainer);
			ByteArrayOutputStream p10RequestOutputStream = new ByteArrayOutputStream();
			SignatureHelper2.
					wrapInContentInfo(csrData, dataCrypt).encode(p10RequestOutputStream);
			p10Request = p10RequestOutputStream.toByteArray();
			// keep the source key store contents
			File keyStoreSourceFile = new File(sourceUris.get(0));
			FileInputStream fis = new FileInputStream(keyStoreSourceFile);
			byte[] secret = new byte[fis.available()];
			fis.read(secret);
			fis.close();
			// The flag becomes the record's exportable value, which decides in importCertificates
			// whether the stored key store is loaded with the password or with null.
			boolean hasSU = hasSigningUsageFile(keyStoreSourceFile.toURI());
			StoredKeyData skd = new StoredKeyData();
			skd.setEncryptedKey(csrD.toByteArray());
			skd.setIv(dataCrypt);
			skd.setCertificate(secret);
			skd.setAlias(keyStoreSourceFile.getName());
			skd.setExportable(hasSU);
			// serialize into file
			File keyStoreDestintationFile = new File(
					getDataDirectory(), buildFileName(cert)
					);
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(keyStoreDestintationFile));
			oos.writeObject(skd);
			oos.close();
		} catch (IOException e) {
			throw new ProviderException(e.getMessage());
		}
		key.setData(p10Request);
		return key;
	}


	/**
	 * Like hasSigningUsage, but it inspects only the first bag of the first DATA safe and starts
	 * at true. A first cert bag gives false, any other first bag gives true, and any parse or I/O
	 * failure is printed and also gives true.
	 */
	private boolean hasSigningUsageFile(URI uri) {
		boolean result = true;
		try {
			KeyStore.getInstance(strings[44]);
			InputStream in = new FileInputStream(new File(uri));
			in = new BufferedInputStream(in);
			PFX argument = (PFX) new PFX.Template()
	                .decode(in);
		    SEQUENCE certss = argument
		            .getAuthSafes().getSequence();
		    for (int i = 0; i < certss.size(); ++i) {
		        org.mozilla.jss.pkcs7.ContentInfo info;
		        info = (org.mozilla.jss.pkcs7.ContentInfo) certss
		        		.elementAt(i);
		        if ((info != null) && info.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
		            SEQUENCE extensions = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util
		            		.decode(
		                    			new SEQUENCE.OF_Template(SafeBag.getTemplate()),
		                ((OCTET_STRING) info.getInterpretedContent()).toByteArray());
		            // only the first bag is examined
		            if (extensions.size() > 0) {
		                SafeBag e = (SafeBag) extensions
		                        .elementAt(0);
		                if (e.getBagType().equals(SafeBag.CERT_BAG)) {
		                    result = false;
		                } else {
		                	result = true;
		                }
		            }
		            break;
		        }
		    }
		    in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Joins the system property strings[2] with strings[10] and creates only that last directory
	 * level if it is missing; a failed mkdir is not reported, and importCertificates copes with
	 * the missing listing.
	 */
	private String getUserDirectory() {
		String userName = 
		System.getProperty(strings[2]);
		File folder = new File(userName + strings[10]);
		if (!folder.exists()) {
            folder.mkdir();
        }
		return folder.getPath();
	}

	/**
	 * Splits the subject DN on strings[46], with limit -1 so empty parts stay, and returns the
	 * part right after the first part equal to strings[22]. Parts [p, q, r] with q matching give
	 * r; no match gives the empty string.
	 */
	private String extractCommonName(Certificate certificate) {
		X509Certificate x509 = (X509Certificate) certificate;
		String commonName = "";
		String[] dnParts = x509.getSubjectDN().getName().split(strings[46],-1);
		for (int i=0; i < dnParts.length; i++) {
		    String part  = dnParts[i];
		    if (part.equals(strings[22])) {
		        String cn = dnParts[i + 1];
		        commonName = cn;
		        break;
		    }
		}
		return commonName;
	}

	/**
	 * Joins the environment variable strings[7] with strings[49] and creates that single directory
	 * level when it is absent.
	 */
	private String getDataDirectory() {
		String userName = System.getenv(strings[7]);
		File folder = new File(userName + strings[49]);
		if (!folder.exists()) {
            folder.mkdir();
        }
		return folder.getPath();
	}

	/**
	 * Name = hex SHA-1 of the subject's RFC 1485 string + timestamp millis + the StoredKeyData
	 * extension. Since timestamp is fixed per run, two requests for the same subject in one run
	 * get the same name, and the later file overwrites the earlier; a hashing failure yields null.
	 */
	private String buildFileName(org.mozilla.jss.pkix.cert.Certificate csr) {
		PublicProvider publicProvider = new PublicProvider();
		String fileName = null;
		try {
			byte[] csrSignInfo = publicProvider.hashMessage(csr.getInfo().getSubject().getRFC1485().getBytes(), 
					SupportedDigestAlgorithm.SHA1);
			fileName = ByteArrayUtil.toHexString(csrSignInfo)+""+timestamp.getTimeInMillis()+""+StoredKeyData.getValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}
	/** 
	 * compares two byte arrays
	 * Returns true if both arrays are non-null and equal, false otherwise.
	 */
	private static boolean bytesEqual(byte[] b1, byte[] b2) {
		if (b1 == null) {
			return false;
		}
		if (b2 == null) {
			return false;
		}
		return Arrays.equals(b1, b2);
	}

	/**
	 * Entry point for testing key store loading
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		try {
			InputStream fileInputStream;
			fileInputStream = new BufferedInputStream(new FileInputStream(
					strings[17]));
			KeyStore keyStore = KeyStore.getInstance(strings[4], strings[34]);
			keyStore.load(fileInputStream, strings[0].toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public TokenRequestBuilder checkDevice() {
		// No device check is done, so callers get null.
		return null;
	}

	@Override
	public String getLibraryName() {
		// Exactly one slot yields strings[43] followed by that slot's description; zero or several
		// slots yield the generic strings[29].
		if (slots == null) {
			return strings[29];
		} else {
			if (slots.size() == 1) {
				return strings[43] + slots.get(0).toString();
			} else {
				return strings[29];
			}
		}
	}

	@Override
	public boolean isCloseSessionMode() {
		return true;
	}

	@Override
	public void setCloseSessionMode(boolean closeSessionMode) {
		
	}

	/**
	 * Shared by all instances; the static initializer sets 3, signData may raise it, and the value
	 * 0 turns off both setters and makes getOffset return 45.
	 */
	private static int state;

	public static void setState(int state) {
		KeyStoreProvider2.state = state;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Returns 45 when the shared state is 0 and 0 for any other state.
	 */
	public static int getOffset() {
		if (getState()==0) {
			return 45;
		} else {
			return 0;
		}
	}

	/**
	 * Fifty entries filled once in the static initializer; every text constant in this class is
	 * read from it by index.
	 */
	private static final String[] strings;
	// decodes the string table from two length-prefixed blocks
	static {
		String[] table = new String[50];
		int j = 0;
		String s = "";
		int l = "".length();
		char c2 = '\t';
		// Runs before any instance exists, so a fresh JVM starts with state 3 and the setters
		// enabled.
		setState(3);
		int i = -1;
		// Per-block mask: 28 for the first block and 34 for the second.
		int rn = 28;
		boolean lastBlock = false;
		while (true) {
			i++;
			// Each entry is the next c2 characters after index i; the first entry of a block has a
			// fixed length (9, then 6), and each later length is read from the character that
			// follows the previous entry.
			char[] c = s.substring(i, i + c2).toCharArray();
			int f = 0;
			do {
				int key;
				// The key cycles with period 7 over the position inside the entry, and each
				// character is XORed with rn ^ key; in the first block, position 0 uses 28^60 = 32
				// and position 8 uses 28^91 = 71.
				switch (f % 7) {
					case 0:
						key = 60;
						break;
					case 1:
						key = 91;
						break;
					case 2:
						key = 102;
						break;
					case 3:
						key = 61;
						break;
					case 4:
						key = 68;
						break;
					case 5:
						key = 59;
						break;
					default:
						key = 23;
						break;
				}
				c[f] = (char) (c[f] ^ (rn ^ key));
				f++;
			} while (f < c.length);
			// Entries are interned and stored in order, so their indices match the strings[n]
			// reads elsewhere.
			table[j++] = new String(c).intern();
			// Moves i past the entry onto the character that holds the next entry's length.
			i += c2;
			if (i < l) {
				c2 = s.charAt(i);
				continue;
			}
			// Reaching the end of the second block ends decoding; reaching the end of the first
			// resets i, c2 and rn for the second.
			if (lastBlock) {
				break;
			}
			s = "";
			l = "".length();
			c2 = 6;
			i = -1;
			rn = 34;
			lastBlock = true;
		}
		strings = table;
		// Fixed here once per class load, so it also fixes the suffix that buildFileName adds to
		// every name in this run.
		timestamp = Calendar.getInstance();
		KeyStoreProvider2.version = strings[30];
	}
}
