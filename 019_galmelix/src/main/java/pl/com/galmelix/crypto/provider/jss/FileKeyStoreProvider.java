/*
 * Finds key store files, lists the certificates they hold, and signs or decrypts with the private
 * key of a chosen entry. setUris stores the source URIs. scanSlots expands them into keyFileUris,
 * resolving relative ones against three base directories, scanning directories by file suffix and
 * keeping only files that load as a key store. getKeyCertInfos then parses each file as a PKCS#12
 * PFX to build KeyCertInfo entries and the keyStores array beside them. sign and decrypt call
 * login, which puts the key into the shared privateKey field using passwords held by the
 * PasswordContainer singleton, so that call order is needed.
 */
package pl.com.galmelix.crypto.provider.jss;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cms.DigestInfo;
import org.mozilla.jss.asn1.ASN1Util;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProtectionDomain;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.crypto.Cipher;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;
import org.mozilla.jss.pkcs7.ContentInfo;

import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoOperations;

/**
 * Provider for key store files.<br>
 * Key stores whose entries need a password are listed as locked: only the
 * alias is kept as certificate id, and the certificate is read by
 * {@link #loadCertInfo(char[], KeyCertInfo)} once the password is known.
 */
public class FileKeyStoreProvider implements CryptoProvider, CryptoOperations {

	/**
	 * Set once in the static block from the same decoding as the table entries, and returned by
	 * getProviderName.
	 */
	private static String providerName;
	/**
	 * Raw list of KeyCertInfo, created anew by each getKeyCertInfos call and filled by
	 * loadKeyStores.
	 */
	protected ArrayList certInfos;
	/**
	 * Set by login and read by sign, encrypt and decrypt; each later login replaces it.
	 */
	private PrivateKey privateKey;
	/**
	 * Preferred alias that getAlias tries first; it starts empty and becomes null when a key store
	 * has no aliases.
	 */
	private String alias = "";
	/**
	 * Output of scanSlots with case-insensitive duplicates removed; loadKeyStores reads these
	 * files.
	 */
	protected URI[] keyFileUris;
	/**
	 * Must be set through setUris before scanSlots runs, since scanSlots reads its length
	 * directly.
	 */
	protected URI[] sourceUris;
	/**
	 * Key stores loaded without a password; each entry added to certInfos appends its key store
	 * here in the same order.
	 */
	protected KeyStore[] keyStores;
	/**
	 * When non-zero, login looks the key store up again through findKeyStore after a locked
	 * entry's certificate has matched.
	 */
	public static int checkCounter;
	/**
	 * Each entry is built at class load by toXorCharArray then xorDecodeToString; methods refer to
	 * entries by index, so their order must be kept. Entry 4 is the key store type passed to every
	 * KeyStore.getInstance call.
	 */
	private static final String[] encodedStrings = { xorDecodeToString(toXorCharArray("")),
			xorDecodeToString(toXorCharArray("")), xorDecodeToString(toXorCharArray("")),
			xorDecodeToString(toXorCharArray("")), xorDecodeToString(toXorCharArray("")),
			xorDecodeToString(toXorCharArray("")), xorDecodeToString(toXorCharArray("")),
			xorDecodeToString(toXorCharArray("")), xorDecodeToString(toXorCharArray("")),
			xorDecodeToString(toXorCharArray("")), xorDecodeToString(toXorCharArray("")),
			xorDecodeToString(toXorCharArray("")), xorDecodeToString(toXorCharArray("")),
			xorDecodeToString(toXorCharArray("")), xorDecodeToString(toXorCharArray("")),
			xorDecodeToString(toXorCharArray("")), xorDecodeToString(toXorCharArray("")),
			xorDecodeToString(toXorCharArray("")), xorDecodeToString(toXorCharArray("")),
			xorDecodeToString(toXorCharArray("")), xorDecodeToString(toXorCharArray("")),
			xorDecodeToString(toXorCharArray("")), xorDecodeToString(toXorCharArray("")),
			xorDecodeToString(toXorCharArray("")) };

	static {
		providerName = xorDecodeToString(toXorCharArray(""));
	}

	/**
	 * Collects the key store files from {@link #sourceUris} into
	 * {@link #keyFileUris}. Relative URIs are looked up in the default paths
	 * and directories are scanned for key files.
	 */
	public void scanSlots() {
		// Collects accepted URIs; addKeyStoreUri skips any already present.
		ArrayList uris = new ArrayList();
		for (int i = 0; i < sourceUris.length; i++) {
			URI[] uris1;
			// A relative URI becomes three candidates from searchDefaultPaths, or none if building
			// them failed.
			if (!sourceUris[i].isAbsolute()) {
				uris1 = searchDefaultPaths(sourceUris[i]);
			} else {
				uris1 = new URI[1];
				uris1[0] = sourceUris[i];
			}
			for (int j = 0; j < uris1.length; j++) {
				// A directory adds its direct files with the key file suffix, and each must still
				// pass the load test in addKeyStoreUri.
				if (isDirectory(uris1[j])) {
					URI[] url2 = listKeyFiles(uris1[j]);
					for (int jj = 0; jj < url2.length; jj++) {
						addKeyStoreUri(uris, url2[jj]);
					}
				} else {
					addKeyStoreUri(uris, uris1[j]);
				}
			}
		}
		// Replaces any earlier result instead of appending to it.
		keyFileUris = new URI[uris.size()];
		uris.toArray(keyFileUris);
	}

	public KeyCertInfo[] getKeyCertInfos() throws ProviderException {
		// Reset first so repeated calls don't pile up entries; loadKeyStores prints and swallows
		// parse and I/O exceptions, so the array holds whatever was gathered before such a
		// failure.
		certInfos = new ArrayList();
		loadKeyStores();
		KeyCertInfo[] retList = new KeyCertInfo[certInfos.size()];
		certInfos.toArray(retList);
		return retList;
	}

	/**
	 * Loads the private key of the given entry. A wrong password clears the
	 * stored one and the password is asked for again.
	 */
	public void login(KeyCertInfo info) throws ProviderException, PasswordException {
		boolean bCertOK = false;
		boolean bPasswordError = false;
		// The update clause makes every pass after the first ask for the password with the error
		// flag set. The loop ends only when getKey succeeds or an exception other than
		// UnrecoverableKeyException leaves it.
		for (; !bCertOK; bPasswordError = true) {
			try {
				KeyStore keyStore = null;
				char[] password = getPassword(info, bPasswordError);

				keyStore = KeyStore.getInstance(encodedStrings[4]);
				// A locked entry keeps the key store file as slot name
				if (info.hasLockedPrivateprovider()) {
					// The slot name holds the file URI string stored in loadKeyStores, so the file
					// is reopened with the password this time.
					URI uri = new URI(info.getSlotName());
					FileInputStream fileInputStream = new FileInputStream(new File(uri));
					keyStore.load(fileInputStream, password);
					fileInputStream.close();

					// The first certificate found by getAlias must match the stored DER bytes
					// exactly; a mismatch aborts instead of asking again.
					X509Certificate tmpCert2 = (X509Certificate) keyStore.getCertificate(getAlias(keyStore));
					if (!arraysEqual(tmpCert2.getEncoded(), info.getCert()))
						throw new ProviderException(encodedStrings[23] + info.getSlotName() + encodedStrings[22]);
					if (checkCounter != 0)
						keyStore = findKeyStore(info);
				} else {
					// An unlocked entry reuses the store loaded without a password, located by its
					// certificate bytes.
					keyStore = findKeyStore(info);
				}
				// A wrong password makes getKey throw UnrecoverableKeyException, which is caught
				// below and leads to another pass.
				this.privateKey = (PrivateKey) keyStore.getKey(getAlias(keyStore), password);
				bCertOK = true;
			} catch (KeyStoreException ex) {
				throw new ProviderException(ex.getMessage());
			} catch (NoSuchAlgorithmException ex) {
				throw new ProviderException(ex.getMessage());
			} catch (UnrecoverableKeyException ex) {
				// Dropping the stored password makes the next getPassword call ask the user again.
				clearPassword(info);
				bPasswordError = true;
			} catch (FileNotFoundException ex) {
				throw new ProviderException(ex.getMessage());
			} catch (PasswordException ex) {
				// Rethrown unchanged so the caller sees the password failure itself and not a
				// wrapped provider error.
				throw ex;
			} catch (Exception ex) {
				throw new ProviderException(ex.getMessage());
			}
		}
	}

	public byte[] sign(byte[] data, KeyCertInfo info) throws ProviderException, PasswordException {
		byte[] d = null;
		// Default used only by the last branch below, where the data is encrypted with the private
		// key.
		String algorithm = encodedStrings[9];
		System.out.println(info.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString());

		login(info);

		try {
			// The branch depends on the certificate's public key algorithm OID. Entry 8 means the
			// data is a DigestInfo whose digest OID must equal entry 7, and the whole DigestInfo
			// is signed with algorithm entry 6. Entry 11 means only the digest inside it is signed
			// with entry 5. Any other OID encrypts the data.
			boolean complexSignature = info.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString()
				.equalsIgnoreCase(encodedStrings[8]);
			if (complexSignature) {
				DigestInfo ci = (DigestInfo) DigestInfo.getTemplate()
						.decode(new ByteArrayInputStream(data));
				algorithm = ci.getDigestAlgorithm().getOID().toDottedString();
				if (algorithm.equalsIgnoreCase(encodedStrings[7])) {
					algorithm = encodedStrings[6];
				} else {
					// Caught by the handler below and rewrapped with the same message.
					throw new ProviderException(encodedStrings[10]);
				}
				Signature sig = Signature.getInstance(algorithm);
				sig.initSign(privateKey);
				sig.update(data);
				d = sig.sign();
			} else {
				boolean rsaDigestSignature = info.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString()
						.equalsIgnoreCase(encodedStrings[11]);
				if (rsaDigestSignature) {
					DigestInfo ci = (DigestInfo) DigestInfo.getTemplate()
							.decode(new ByteArrayInputStream(data));
					Signature sig = Signature.getInstance(encodedStrings[5]);
					sig.initSign(privateKey);
					sig.update(ci.getDigest().toByteArray());
					d = sig.sign();
				} else {
					d = encrypt(data, algorithm);
				}
			}
		} catch (Exception e) {
			// Every failure, the unsupported digest included, reaches the caller as a
			// ProviderException carrying only the message; logout is then skipped.
			throw new ProviderException(e.getMessage());
		}
		logout(info);
		return d;
	}

	public void logout(KeyCertInfo info) {
	}

	public void closeModule() {
	}

	public String getTokenDescription() {
		return null;
	}

	/**
	 * Prints the subjects of the certificates found in the key files at a
	 * fixed path.
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		System.out.println(encodedStrings[1]);

		FileKeyStoreProvider provider = new FileKeyStoreProvider();
		// Entry 0 serves as a file path that scanSlots resolves like any absolute URI.
		provider.setUris(new URI[] { new File(encodedStrings[0]).toURI() });
		provider.scanSlots();

		KeyCertInfo[] keyInfoArray = provider.getKeyCertInfos();
		for (int i = 0; i < keyInfoArray.length; i++) {
			System.out.println(keyInfoArray[i].getBasicSubject());
		}
	}

	public char[] getPassword(KeyCertInfo info, boolean isPasswordError) throws PasswordException {
		return PasswordContainer.getInstance().getPassword(info, isPasswordError);
	}

	public void clearPassword(KeyCertInfo info) {
		PasswordContainer password = PasswordContainer.getInstance();
		password.setPasswordValidity(info, null, null);
		password.setPasswordValidity(info, null, 0);
	}

	protected byte[] encrypt(byte[] ti, String algorithm) throws Exception {
		Cipher cipher = Cipher.getInstance(algorithm);
		// Signing by raw private-key encryption; privateKey must already have been set by login.
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		byte[] res = cipher.doFinal(ti);
		return res;
	}

	public static boolean arraysEqual(byte[] a, byte[] b) {
		// The non-short-circuit | evaluates both tests; a null on either side gives false, so two
		// nulls don't count as equal. For example, {1,2} and {1,2,3} fail on length before any
		// byte is compared.
		if (a == null | b == null)
			return false;
		int aLen = a.length;
		if (aLen != b.length)
			return false;
		for (int i = 0; i < a.length; i++)
			if (a[i] != b[i])
				return false;
		return true;
	}

	protected KeyStore findKeyStore(KeyCertInfo info) throws Exception {
		// Linear search that compares each store's chosen certificate with the entry's bytes; the
		// first match wins and null means none matched.
		for (int i = 0; i < keyStores.length; i++) {
			X509Certificate tmpCert2 = (X509Certificate) keyStores[i].getCertificate(getAlias(keyStores[i]));
			if (arraysEqual(tmpCert2.getEncoded(), info.getCert())) {
				return keyStores[i];
			}
		}
		return null;
	}

	protected String getAlias(KeyStore keyStore) throws KeyStoreException {
		// Otherwise the first alias in the store's enumeration order is used.
		if (keyStore.containsAlias(alias))
			return alias;

		Enumeration aliases = keyStore.aliases();
		if (!aliases.hasMoreElements()) {
			// An empty store clears the preferred alias before the exception is thrown.
			alias = null;
			throw new KeyStoreException(encodedStrings[14]);
		}

		return (String) aliases.nextElement();
	}

	protected void loadKeyStores() throws ProviderException {
		try {
			ArrayList keyStores1 = new ArrayList();
			for (int i = 0; i < keyFileUris.length; i++) {
				KeyStore keyStore = KeyStore.getInstance(encodedStrings[4]);
				FileInputStream fileInputStream = new FileInputStream(new File(keyFileUris[i]));
				BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
				SEQUENCE keyStoreSequence = null;

				// Decoded with the JSS ASN.1 templates to inspect bag types before the JCA load;
				// the authenticated safes are a sequence of ContentInfo.
				keyStoreSequence = ((PFX) (new PFX.Template().decode(
					bufferedInputStream))).getAuthSafes().getSequence();

				boolean bHasPrivateKey = false;
				KeyCertInfo keyCertInfo = new KeyCertInfo();

				// only the first bag of the first matching entry is checked
				for (int j = 0; j < keyStoreSequence.size(); j++) {

						// Contents of a type other than DATA are passed over. bHasPrivateKey
						// becomes true when the first SafeBag of the first DATA content is
						// anything but a certificate bag; a certificate bag first means
						// certificate-only, even if a key bag follows later.
						ContentInfo safeBag = (ContentInfo) keyStoreSequence.elementAt(j);
						if (safeBag != null && safeBag.getContentType().equals(ContentInfo.DATA)) {
							SEQUENCE keyBagContent = (SEQUENCE) ASN1Util
								.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING) safeBag.getInterpretedContent()).toByteArray());
							for (int j1 = 0; j1 < keyBagContent.size(); j1++) {
								SafeBag oid = (SafeBag) keyBagContent.elementAt(j1);
								if (oid.getBagType().equals(SafeBag.CERT_BAG)) {
									bHasPrivateKey = false;
									break;
								} else {
									bHasPrivateKey = true;
									break;
								}
							}
							break;
						}

				}

				// Decoding used up the buffered stream, so the file is reopened to give
				// KeyStore.load a stream from the start.
				fileInputStream.close();
				fileInputStream = new FileInputStream(new File(keyFileUris[i]));
				// Loaded with no password, so only content readable without it is available here.
				keyStore.load(fileInputStream, null);
				fileInputStream.close();

				if (!bHasPrivateKey) {
					X509Certificate tmpCert = (X509Certificate) keyStore.getCertificate(getAlias(keyStore));
					// A store without a readable certificate is reported and left out of both
					// lists.
					if (tmpCert == null) {
						System.out.println(encodedStrings[17] + keyFileUris[i].toString() + encodedStrings[18]);
					} else {
						// Slot ID -1, a null cert id and an empty slot name mark an unlocked
						// entry, which login finds through findKeyStore by certificate bytes.
						keyCertInfo.setSlotID(-1);
						keyCertInfo.setCert(tmpCert.getEncoded());
						keyCertInfo.setCertID(null);
						keyCertInfo.setCertDecoded((Certificate) ASN1Util
							.decode(Certificate.getTemplate(), keyCertInfo.getCert()));
						keyCertInfo.setBasicIssuer(keyCertInfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
						keyCertInfo.setBasicSubject(keyCertInfo.getCertDecoded().getInfo().getSubject().getRFC1485());
						keyCertInfo.setExtendedIssuer(keyCertInfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
						keyCertInfo.setExtendedSubject(keyCertInfo.getCertDecoded().getInfo().getSubject().getRFC1485());
						keyCertInfo.setSerial(keyCertInfo.getCertDecoded().getInfo().getSerialNumber().toString());
						keyCertInfo.setValidityNotAfter(keyCertInfo.getCertDecoded().getInfo().getNotAfter());
						keyCertInfo.setValidityNotBefore(keyCertInfo.getCertDecoded().getInfo().getNotBefore());

						keyCertInfo.setSlotName("");
						keyCertInfo.setPrivateProvider(this);
						keyCertInfo.setKeyEncipherment(KeyCertInfo.checkCertKeyEncipherment(keyCertInfo
								.getCertDecoded()));
						certInfos.add(keyCertInfo);
						keyStores1.add(keyStore);
					}
				} else {
					// Each certificate or key alias yields a locked entry whose certificate is not
					// read until loadCertInfo gets the password.
					Enumeration aliases = keyStore.aliases();
					while (aliases.hasMoreElements()) {
						String alias = (String) aliases.nextElement();
						if (!keyStore.isCertificateEntry(alias)) {
							if (!keyStore.isKeyEntry(alias)) {
								continue;
							}
						}
						// Aliased variant of KeyStore itself is treated as certId
						// where alias is stored as ByteArray
						keyCertInfo.setSlotID(-1);
						// Encoded with the platform default charset; loadCertInfo decodes with the
						// same default, so the alias round-trips.
						keyCertInfo.setCertID(alias.getBytes());
						// login and loadCertInfo reopen the file from this string.
						keyCertInfo.setSlotName(keyFileUris[i].toString());
						keyCertInfo.setLockedPrivateProvider(this);
						keyCertInfo.setLocked(true);
						certInfos.add(keyCertInfo);
						keyStores1.add(keyStore);
					}
				}
			}
			// Reached only when every file was processed; after an exception caught below,
			// keyStores keeps its earlier value.
			keyStores = new KeyStore[keyStores1.size()];
			keyStores1.toArray(keyStores);
		} catch (KeyStoreException ex) {
			ex.printStackTrace();
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (CertificateException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (InvalidBERException ex) {
			ex.printStackTrace();
		}
	}

	protected URI[] searchDefaultPaths(URI defaultPauri) {
		System.out.println(encodedStrings[19]);
		try {
			// Only the URI path is used; it is appended to the code source directory, to the
			// system property named by entry 20, and to the working directory.
			String s = defaultPauri.getPath();
			String searchPath1 = getJarDirectory() + "" + s;
			String searchPath2 = System.getProperty(encodedStrings[20])
					+ "" + s;
			String searchPath3 = new File("").getAbsolutePath() + "" + s;
			searchPath1 = FileUtils.normalizeSeparators(searchPath1);
			searchPath2 = FileUtils.normalizeSeparators(searchPath2);
			searchPath3 = FileUtils.normalizeSeparators(searchPath3);
			return new URI[] { new File(searchPath1).toURI(),
					new File(searchPath2).toURI(), new File(searchPath3).toURI() };
		} catch (Exception ex) {
			// Any failure yields no candidates, so the source URI adds nothing to the scan.
			ex.printStackTrace();
			return new URI[0];
		}
	}

	protected String getJarDirectory() throws URISyntaxException {
		// The code source location becomes an absolute file path. If it ends with suffix entry 13,
		// it is cut back to its parent at the last '/' or, if none is found, the last backslash.
		ProtectionDomain protectionDomain = FileKeyStoreProvider.class.getProtectionDomain();
		String path = new File(new URI(protectionDomain.getCodeSource().getLocation().toString())
				.getPath()).getAbsolutePath();
		if (path.endsWith(encodedStrings[13])) {
			int lastIndexOfSlash = path.lastIndexOf('/');
			if (lastIndexOfSlash == -1)
				lastIndexOfSlash = path.lastIndexOf('\\');
			path = path.substring(0, lastIndexOfSlash);
		}
		return path;
	}

	public static String getProviderName() {
		return providerName;
	}

	protected boolean isDirectory(URI uri) {
		File file;
		// File(URI) takes absolute URIs; a relative one is turned into a path resolved against the
		// working directory.
		if (uri.isAbsolute()) {
			file = new File(uri);
		} else {
			file = new File(uri.getRawPath());
		}
		return file.isDirectory();
	}

	protected void addKeyStoreUri(ArrayList uris, URI uri) {
		try {
			// Any exception, including a file that fails to load as a key store, is printed and
			// the URI is dropped.
			File file = new File(uri);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(new File(uri));
				if (fis != null) {
					// only files that load as a key store are accepted
					KeyStore.getInstance(encodedStrings[4]).load(fis, null);
					for (int i = 0; i < uris.size(); i++) {
						URI searchedUri = (URI) uris.get(i);
						// Duplicates are matched on the whole URI string ignoring case, and the
						// stream is closed before returning.
						if (searchedUri.toString().toLowerCase().equals(uri.toString().toLowerCase())) {
							fis.close();
							return;
						}
					}
					uris.add(uri);
					fis.close();
				}
			} else {
				// A missing file is reported with suffix entry 3 and skipped.
				System.out.println(uri + encodedStrings[3]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected URI[] listKeyFiles(URI classPathDir) {
		ArrayList uris = new ArrayList();

		// A relative directory URI gives an empty array; only direct children that are regular
		// files are checked, with no recursion.
		if (classPathDir.isAbsolute()) {
			File keyDir = new File(classPathDir);
			if (keyDir.isDirectory()) {
				File[] files = keyDir.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						// The path is upper-cased before the suffix test, so entry 21 matches only
						// if it is itself in upper case.
						if (files[i].getAbsolutePath().toUpperCase().endsWith(encodedStrings[21])) {
							uris.add(files[i].toURI());
						}
					}
				}
			}
		}
		URI[] retList = new URI[uris.size()];
		uris.toArray(retList);
		return retList;
	}

	public boolean loadCertInfo(char[] password, KeyCertInfo info) {
		try {
			KeyStore keyStore;
			X509Certificate cert;
			keyStore = KeyStore.getInstance(encodedStrings[4]);
			// The file is reopened with the password the user supplied, and the certificate is
			// fetched by the alias stored as cert id.
			URI uri = new URI(info.getSlotName());
			FileInputStream fileInputStream = new FileInputStream(new File(uri));
			keyStore.load(fileInputStream, password);
			fileInputStream.close();
			cert = (X509Certificate) keyStore.getCertificate(new String(info.getCertID()));
			info.setSlotID(-1);
			info.setCert(cert.getEncoded());
			// Clearing the cert id means a second call on the same entry fails at new String(null)
			// and returns false.
			info.setCertID(null);
			info.setCertDecoded((Certificate) ASN1Util.decode(
				Certificate.getTemplate(), info.getCert()));
			info.setBasicIssuer(info.getCertDecoded().getInfo().getIssuer().getRFC1485());
			info.setBasicSubject(info.getCertDecoded().getInfo().getSubject().getRFC1485());
			info.setExtendedIssuer(info.getCertDecoded().getInfo().getIssuer().getRFC1485());
			info.setExtendedSubject(info.getCertDecoded().getInfo().getSubject().getRFC1485());
			info.setSerial(info.getCertDecoded().getInfo().getSerialNumber().toString());
			info.setValidityNotAfter(info.getCertDecoded().getInfo().getNotAfter());
			info.setValidityNotBefore(info.getCertDecoded().getInfo().getNotBefore());
			info.setPrivateProvider(this);
			info.setKeyEncipherment(KeyCertInfo.checkCertKeyEncipherment(info.getCertDecoded()));
			return true;
		} catch (Exception ex) {
		}
		// Any failure, such as a wrong password, a missing alias or an unreadable file, gives
		// false without changing the entry further.
		return false;
	}

	public boolean isHardwareBased() {
		return false;
	}

	public void setUris(URI[] uris) {
		sourceUris = uris;
	}

	public void setModulePath(String password) {
	}

	public byte[] exportKey(KeyCertInfo keyCertInfo) throws ProviderException {
		throw new ProviderException(encodedStrings[2]);
	}

	public boolean isTokenPresent() throws ProviderException {
		throw new ProviderException(encodedStrings[15]);
	}

	public String getSerialNumber() throws ProviderException {
		return new String(encodedStrings[12]);
	}

	public String getModulePath() {
		return encodedStrings[16];
	}

	/**
	 * Decrypt with private key of keypair related to given KeyCertInfo
	 * structure.
	 */
	public byte[] decrypt(byte[] data, KeyCertInfo info) throws ProviderException, PasswordException {
		try {
			login(info);
			// Same cipher name as the encrypt fallback in sign; the finally block runs logout on
			// both success and failure.
			Cipher cipher = Cipher.getInstance(encodedStrings[9]);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			return cipher.doFinal(data);
		} catch (Exception ex) {
			throw new ProviderException(ex.getMessage());
		} finally {
			logout(info);
		}
	}

	private static char[] toXorCharArray(String unencryptString) {
		// Only one-character strings are changed, XORed with 0x64; longer strings come back as
		// they are.
		char[] encodedChars = unencryptString.toCharArray();
		// a single character is masked once more
		if (encodedChars.length == 1) {
			encodedChars[0] ^= 0x64;
		}
		return encodedChars;
	}

	private static String xorDecodeToString(char[] encodedChars) {
		String ret = "";
		for (int i = 0; i < encodedChars.length; i++) {
			char encodedChar = encodedChars[i];
			// the mask repeats every five characters
			int decodeMask = 100;

			// Positions 0 to 3 in each group of five use masks 51, 63, 51 and 27, and position 4
			// keeps 100. For example, index 7 gives 7 % 5 = 2 and mask 51, and 'A' (65) at index 1
			// becomes 65 ^ 63 = 126.
			switch (i % 5) {
			case 0:
				decodeMask = 51;
				break;
			case 1:
				decodeMask = 63;
				break;
			case 2:
				decodeMask = 51;
				break;
			case 3:
				decodeMask = 27;
				break;
			}

			ret += (char) (encodedChar ^ decodeMask);
		}
		// Interning returns the canonical String instance for each decoded value.
		return ret.intern();
	}
}
