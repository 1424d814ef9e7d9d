/*
 * Offers certificates and private keys from keystore files through the CryptoProvider and
 * CryptoOperations interfaces, using JSS to parse PKCS#12 structures and the standard KeyStore,
 * Signature and Cipher APIs for the keys. Callers set search URIs with setUris, then scanSlots
 * turns them into a de-duplicated list of loadable files. getKeyCertInfos then parses each file
 * into KeyCertInfo records and caches the loaded stores. Files whose first safe bag is not a
 * certificate bag are recorded as locked and completed later by loadCertInfo once a password is
 * known. login recovers the private key into a shared field, which sign and decrypt read right
 * after calling it.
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
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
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
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs12.CertBag;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;
import org.mozilla.jss.pkcs7.ContentInfo;

import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoOperations;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.transport.DataReader;

/**
 * Holds per-instance state that each step of scan, load and key use overwrites rather than merges.
 */
public class JssKeyStoreProvider implements CryptoProvider, CryptoOperations {

	/**
	 * Alias cache read by getAlias; it is only changed there, to null, when a store has no
	 * aliases.
	 */
	private String alias = "";

	/**
	 * Key recovered by the most recent successful login; logout leaves it in place, and sign,
	 * encrypt and decrypt use whatever it holds.
	 */
	private PrivateKey privateKey;

	/**
	 * Rebuilt as a new list on every getKeyCertInfos call and filled by loadKeyStores.
	 */
	protected ArrayList certInfos;

	/**
	 * Produced by scanSlots and read by loadKeyStores; null until scanSlots has run.
	 */
	protected java.net.URI[] keyStoreFiles;

	/**
	 * Set by setUris; scanSlots reads it, so setUris must come first.
	 */
	protected java.net.URI[] searchPaths;

	/**
	 * Searched in order by findKeyStore. A locked file contributes its store once per certificate
	 * or key alias, so entries can repeat.
	 */
	protected KeyStore[] keyStores;

	/**
	 * Computed at class initialisation by the same two-step character transform as the strings
	 * table.
	 */
	private static String defaultPath = fromXorChars(toXorChars(""));

	/**
	 * Handles three cases per search path: an absolute directory expands to its matching files,
	 * and any other absolute URI is taken as a file. A relative URI is resolved against three base
	 * directories, and each result is expanded or taken as a file. Every candidate goes through
	 * addUniqueFile, so missing, unloadable and case-insensitive duplicate entries drop out.
	 */
	@Override
	public void scanSlots() {
		java.net.URI[] tempSearchPaths;

		ArrayList files = new ArrayList();
		for (int i = 0; i < searchPaths.length; i++) {
			if (searchPaths[i].isAbsolute()
					&& isDirectory(searchPaths[i])) {
				tempSearchPaths = listKeyStoreFiles(searchPaths[i]);
				for (int j = 0; j < tempSearchPaths.length; j++) {
					addUniqueFile(files, tempSearchPaths[j]);
				}
			} else if (searchPaths[i].isAbsolute()) {
				addUniqueFile(files, searchPaths[i]);
			} else {
				tempSearchPaths = resolveCandidates(searchPaths[i]);
				for (int j = 0; j < tempSearchPaths.length; j++) {
					URI path = tempSearchPaths[j];
					if (isDirectory(path)) {
						URI[] files2 = listKeyStoreFiles(path);
						for (int k = 0; k < files2.length; k++) {
							addUniqueFile(files, files2[k]);
						}
					} else
						addUniqueFile(files, path);
				}
			}
		}

		// The previous array is replaced, not extended, on each scan.
		keyStoreFiles = new java.net.URI[files.size()];
		files.toArray(keyStoreFiles);
	}

	/**
	 * Resets certInfos first so each call reports only files from the last scan. loadKeyStores
	 * swallows its checked errors, so an error stops its loop and this returns the records
	 * gathered before it.
	 */
	@Override
	public KeyCertInfo[] getKeyCertInfos() throws ProviderException {
		certInfos = new ArrayList();

		loadKeyStores();

		KeyCertInfo[] ret = new KeyCertInfo[certInfos.size()];
		certInfos.toArray(ret);

		return ret;
	}

	/**
	 * Loops until a private key is recovered. An UnrecoverableKeyException clears the stored
	 * password for cert and retries with newPin set. A PasswordException passes through unchanged,
	 * and every other failure ends the loop as a ProviderException.
	 */
	@Override
	public void login(KeyCertInfo cert) throws ProviderException,
			PasswordException {
		char[] password = null;
		boolean newPin = false;

		while (true) {
			try {
				password = getPassword2(cert, newPin);

				// A fresh store of the type in strings[6] is created on each attempt; for unlocked
				// entries it is replaced by the cached one.
				KeyStore store = KeyStore.getInstance(strings[6]);
				// Locked entries carry the keystore file URI in their slot name, as set by
				// loadKeyStores. They are reloaded here with the password because loadKeyStores
				// only opened them without one.
				if (cert.hasLockedPrivateprovider()) {
					InputStream in = new FileInputStream(new File(new java.net.URI(cert.getSlotName())));
					store.load(in, password);
					in.close();
					// The DER certificate under the store's alias must match the one recorded in
					// cert byte for byte, otherwise the exception is built from strings[18] and
					// strings[19].
					if (!arraysEqual(((X509Certificate)store.getCertificate(getAlias(store))).getEncoded(), cert.getCert())) {
						throw new ProviderException(strings[18] + cert.getSlotName() + strings[19]);
					}
				}
				else store = findKeyStore(cert);

				// For unlocked entries, if findKeyStore matched nothing the store is null and the
				// failure surfaces through the generic catch as a ProviderException.
				privateKey = (PrivateKey) store.getKey(getAlias(store),
						password);

				break;
			} catch (KeyStoreException e) {
				throw new ProviderException(e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				throw new ProviderException(e.getMessage());
			} catch (UnrecoverableKeyException e) {
				this.invalidatePassword(cert);
				newPin = true;
			} catch (FileNotFoundException e) {
				throw new ProviderException(e.getMessage());
			} catch (PasswordException e) {
				throw e;
			} catch (Exception e) {
				throw new ProviderException(e.getMessage());
			}
		}
	}

	/**
	 * Delegates to the PasswordContainer singleton; login passes newPin false on its first attempt
	 * and true after a rejected key.
	 */
	public char[] getPassword2(KeyCertInfo cert, boolean newPin) throws PasswordException {
		PasswordContainer pc = PasswordContainer.getInstance();
		return pc.getPassword(cert, newPin);
	}

	/**
	 * Called by login before each retry; it passes cert to setPasswordValidity twice, once with
	 * null and once with 0 as the last argument.
	 */
	public void invalidatePassword(KeyCertInfo cert) {
		PasswordContainer pc = PasswordContainer.getInstance();
		pc.setPasswordValidity(cert, null, null);
		pc.setPasswordValidity(cert, null, 0);
	}

	/**
	 * Chooses a method by cert's public-key algorithm OID. For strings[17], the input must be a
	 * DigestInfo whose digest OID is strings[15], and the whole input is signed with strings[14].
	 * For strings[16], only the DigestInfo's digest octets are signed with strings[12]. Any other
	 * OID sends the raw bytes through encrypt.
	 */
	@Override
	public byte[] sign(byte[] bytes, KeyCertInfo cert) throws ProviderException, PasswordException {
		byte[] res = null;
		String cipherName = strings[9];

		// Prints the key algorithm OID to standard output before login runs.
		System.out.println(cert.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString());
		login(cert);

		try {
				if (cert.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString().equalsIgnoreCase(strings[17]))
			{
				DigestInfo digestInfo = (DigestInfo) DigestInfo
						.getTemplate().decode(new ByteArrayInputStream(bytes));
				String sigAlg = digestInfo.getDigestAlgorithm().getOID().toDottedString();
				if (!sigAlg.equalsIgnoreCase(strings[15])) {
					// Thrown inside the try, so the catch below rewraps it as a new
					// ProviderException with the same message.
					throw new ProviderException(strings[13]);
				}
				// The DigestInfo only serves as a check here; the full encoded input, not the
				// extracted digest, goes to update.
				sigAlg = strings[14];
				Signature sig = Signature.getInstance(sigAlg);
				sig.initSign(privateKey);
				sig.update(bytes);
				res = sig.sign();
			}
			else if (cert.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID()
					.toDottedString().equalsIgnoreCase(strings[16])) {
				DigestInfo digestInfo = (DigestInfo) DigestInfo
						.getTemplate().decode(new ByteArrayInputStream(bytes));
				Signature sig = Signature.getInstance(strings[12]);
				sig.initSign(privateKey);
				// Unlike the branch above, only the raw digest bytes are fed to the Signature.
				sig.update(digestInfo.getDigest().toByteArray());
				res = sig.sign();
			} else {

				// Uses the private key with the Cipher named by strings[9] in encrypt mode over
				// the caller's bytes as given.
				res = encrypt(bytes, cipherName);
			}

		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
		// Reached only when nothing threw; failures leave through the catch without calling
		// logout.
		logout(cert);
		return res;
	}

	@Override
	public void logout(KeyCertInfo cert) {
	}

	@Override
	public void closeModule() {
	}

	@Override
	public String getTokenDescription() {
		return null;
	}

	/**
	 * Needs a prior successful login, since it initialises the cipher with the private key field;
	 * symbol names the transformation.
	 */
	protected byte[] encrypt(byte[] data, String symbol) throws Exception {
		Cipher cipher = Cipher.getInstance(symbol);
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		return cipher.doFinal(data);
	}

	/**
	 * Gives false when either side is null, even when both are; otherwise compares byte by byte.
	 * Example: {1,2} against {1,2} is true, while {1,2} against {1,2,3} stops at the length check.
	 */
	public static boolean arraysEqual(byte[] a, byte[] b) {
		if (a == null)
			return false;
		if (b == null)
			return false;

		if (a.length != b.length)
			return false;

		for (int i = 0; i < a.length; i++)
			if (a[i] != b[i])
				return false;

		return true;
	}

	/**
	 * Compares each cached store's certificate, taken under getAlias, with cert.getCert() by DER
	 * bytes. The first match wins, and null means no store holds it.
	 */
	protected KeyStore findKeyStore(KeyCertInfo cert) throws Exception {
		int index;
		X509Certificate c;

		for (index = 0; index < keyStores.length; index++) {
			c = (X509Certificate) keyStores[index].getCertificate(getAlias(keyStores[index]));
			if (arraysEqual(c.getEncoded(), cert.getCert()))
				return keyStores[index];
		}

		return null;
	}

	/**
	 * Returns the cached alias when the store contains it. Otherwise it returns the first alias
	 * the store enumerates, without caching it. A store with no aliases nulls the cache and throws
	 * with strings[0].
	 */
	protected String getAlias(KeyStore store) throws KeyStoreException {
		if (store.containsAlias(alias)) {
			return alias;
		}
		else {

			Enumeration e = store.aliases();

			if (!e.hasMoreElements()) {
				alias = null;

				throw new KeyStoreException(strings[0]);
			}
			return (String) e.nextElement();
		}
	}

	/**
	 * Reads each file twice: first parsed with JSS as a PFX to decide whether it is locked, then
	 * reopened and loaded through KeyStore with a null password.
	 */
	protected void loadKeyStores() throws ProviderException {
		try {
			// true when the first bag's attribute is not k.h, so the store needs a password first
			boolean locked = false;

			ArrayList ks = new ArrayList();
			for (int i = 0; i < keyStoreFiles.length; i++) {
				KeyStore tmpKeystore = KeyStore.getInstance(strings[6]);
				InputStream in = new FileInputStream(new File(keyStoreFiles[i]));
				BufferedInputStream bis = new BufferedInputStream(in);
				// Reset per file so a previous file's result never carries over.
				locked = false;

				ASN1Value parsedObj = new PFX.Template()
						.decode(bis);
				SEQUENCE safeContents = ((PFX) parsedObj)
						.getAuthSafes().getSequence();

				KeyCertInfo keyCertInfo = new KeyCertInfo();

				// Only the first authenticated safe whose content type is DATA is examined; the
				// break after the inner loop ends the scan there.
				for (int bagIndex = 0; bagIndex < safeContents.size(); bagIndex++) {
					ContentInfo safeBag = (ContentInfo) safeContents.elementAt(bagIndex);

					parsedObj = safeBag;
					if (parsedObj != null
							&& safeBag.getContentType().equals(
									ContentInfo.DATA)) {
						SEQUENCE.OF_Template typeTag = new SEQUENCE.OF_Template(SafeBag.getTemplate());
						SEQUENCE contentAttrs = (SEQUENCE) ASN1Util
								.decode(typeTag, ((OCTET_STRING) safeBag.getInterpretedContent()).toByteArray());

						// Only the first SafeBag decides: a certificate bag marks the file
						// unlocked, any other type marks it locked, and both branches break at
						// once.
						for (int l = 0; l < contentAttrs.size(); l++) {
							SafeBag pAttr = (SafeBag) contentAttrs.elementAt(l);

							if (pAttr.getBagType()
									.equals(SafeBag.CERT_BAG)) {
								locked = false;
								break;
							} else {
								locked = true;
								break;
							}
						}

						break;
					}
				}

				// Closing in also ends the buffered reader over it; a new stream is needed because
				// the parse consumed the first.
				in.close();
				InputStream in2 = new FileInputStream(new File(keyStoreFiles[i]));

				// Locked files add an entry to certInfos and keyStores for every certificate or
				// key alias. Each entry holds the alias bytes as cert ID and the file URI as slot
				// name. loadCertInfo fills in the certificate later with a password.
				if (locked) {
					tmpKeystore.load(in2, null);
					in2.close();

					Enumeration e = tmpKeystore.aliases();
					Object aliasName = null;

					while (e.hasMoreElements()) {
						aliasName = e.nextElement();

						if (tmpKeystore.isCertificateEntry(aliasName.toString())
								|| tmpKeystore.isKeyEntry(aliasName.toString())) {

							keyCertInfo.setSlotID(-1);
							keyCertInfo.setCertID(aliasName.toString().getBytes());
							keyCertInfo
							.setSlotName(keyStoreFiles[i].toString());

							keyCertInfo.setLockedPrivateProvider(this);
							keyCertInfo.setLocked(true);
							certInfos.add(keyCertInfo);

							ks.add(tmpKeystore);
						}
					}

				} else {
					tmpKeystore.load(in2, null);
					in2.close();

					// A missing certificate under the chosen alias prints a notice and skips the
					// file without adding anything.
					X509Certificate c = (X509Certificate) tmpKeystore
							.getCertificate(getAlias(tmpKeystore));
					if (c == null) {
						System.out.println(strings[23] + keyStoreFiles[i].toString() + strings[22]);
						continue;
					}
					keyCertInfo.setSlotID(-1);
					// Stores the certificate as DER bytes and decodes it again with JSS to read
					// issuer, subject, serial and validity. Basic and extended names both get the
					// RFC 1485 form.
					keyCertInfo.setCert(c.getEncoded());
					keyCertInfo.setCertID(null);
					keyCertInfo
					.setCertDecoded((Certificate) ASN1Util
							.decode(Certificate
									.getTemplate(), keyCertInfo
									.getCert()));
					keyCertInfo.setBasicIssuer(keyCertInfo
							.getCertDecoded().getInfo().getIssuer()
							.getRFC1485());
					keyCertInfo.setBasicSubject(keyCertInfo
							.getCertDecoded().getInfo().getSubject()
							.getRFC1485());
					keyCertInfo.setExtendedIssuer(keyCertInfo
							.getCertDecoded().getInfo().getIssuer()
							.getRFC1485());
					keyCertInfo.setExtendedSubject(keyCertInfo
							.getCertDecoded().getInfo().getSubject()
							.getRFC1485());
					keyCertInfo.setSerial(keyCertInfo
							.getCertDecoded().getInfo().getSerialNumber()
							.toString());
					keyCertInfo.setValidityNotAfter(keyCertInfo
							.getCertDecoded().getInfo().getNotAfter());
					keyCertInfo.setValidityNotBefore(keyCertInfo
							.getCertDecoded().getInfo().getNotBefore());
					// Left empty, unlike locked entries, because login finds unlocked stores
					// through findKeyStore instead of reopening the file.
					keyCertInfo.setSlotName("");
					keyCertInfo.setPrivateProvider(this);
					keyCertInfo.setKeyEncipherment(KeyCertInfo
							.checkCertKeyEncipherment(keyCertInfo
									.getCertDecoded()));
					certInfos.add(keyCertInfo);

					ks.add(tmpKeystore);
				}
			}

		// Only reached when every file succeeded; after a caught exception keyStores keeps the
		// array from the previous call.
		keyStores = new KeyStore[ks.size()];
		ks.toArray(keyStores);
	} catch (KeyStoreException e) {

		e.printStackTrace();
	}
	 catch (NoSuchAlgorithmException e) {

		e.printStackTrace();
	} catch (CertificateException e) {

		e.printStackTrace();
	} catch (IOException e) {

		e.printStackTrace();
	} catch (InvalidBERException e) {

		e.printStackTrace();
	}
}

/**
 * Completes a locked entry by opening the file named by its slot name with the password and
 * reading the certificate under the alias stored as cert ID. It fills the same fields as the
 * unlocked path, then clears the cert ID while keeping the slot name for login. Any exception
 * returns false.
 */
@Override
public boolean loadCertInfo(char[] password, KeyCertInfo cert) {
	KeyStore tmpKeystore;

	try {
		tmpKeystore = KeyStore.getInstance(strings[6]);

		InputStream in2 = new FileInputStream(new File(new java.net.URI(cert.getSlotName())));

		tmpKeystore.load(in2, password);
		in2.close();

		X509Certificate c = (X509Certificate) tmpKeystore
				.getCertificate(new String(cert.getCertID()));
		cert.setSlotID(-1);
		cert.setCert(c.getEncoded());
		cert.setCertID(null);
		cert.setCertDecoded((Certificate) ASN1Util
				.decode(Certificate.getTemplate(), cert
						.getCert()));
		cert
		.setBasicIssuer(cert
				.getCertDecoded().getInfo().getIssuer().getRFC1485());
		cert
		.setBasicSubject(cert
				.getCertDecoded().getInfo().getSubject().getRFC1485());
		cert.setExtendedIssuer(cert.getCertDecoded().getInfo()
				.getIssuer().getRFC1485());
		cert.setExtendedSubject(cert.getCertDecoded()
				.getInfo().getSubject().getRFC1485());
		cert.setSerial(cert.getCertDecoded().getInfo().getSerialNumber()
				.toString());
		cert.setValidityNotAfter(cert.getCertDecoded()
				.getInfo().getNotAfter());
		cert.setValidityNotBefore(cert.getCertDecoded()
				.getInfo().getNotBefore());
		cert.setPrivateProvider(this);
		cert.setKeyEncipherment(KeyCertInfo
				.checkCertKeyEncipherment(cert.getCertDecoded()));

		return true;
	} catch (Exception e) {
		return false;
	}

}

@Override
public boolean isHardwareBased() {
	return false;
}

/**
 * Stores the array reference; scanSlots reads it later.
 */
@Override
public void setUris(java.net.URI[] paths) {
	searchPaths = paths;
}

@Override
public void setModulePath(String libraryPath) {
}

public static String getDefaultPath() {
	return defaultPath;
}

/**
 * Absolute URIs go through File(URI). Relative ones use the raw path, so percent escapes stay
 * undecoded and the path resolves against the working directory.
 */
protected boolean isDirectory(java.net.URI path) {
	File f;

	if (path.isAbsolute()) {
		f = new File(path);
	} else {
		f = new File(path.getRawPath());
	}

	return f.isDirectory();
}

/**
 * Skips paths that do not exist, printing them with strings[11]. It also skips files that the
 * strings[6] KeyStore type cannot load with a null password, or that File cannot take, since the
 * catch prints and returns. Duplicates are caught by case-insensitive URI comparison:
 * file:/K/a.p12 and file:/k/A.P12 count once, keeping the first.
 */
protected void addUniqueFile(ArrayList files, java.net.URI path) {
	try {
		File f = new File(path);

		if (!f.exists()) {
			System.out.println(path + strings[11]);
			return;
		}

		InputStream in = new FileInputStream(new File(path));

		if (in != null) {
			KeyStore tmpKeystore = KeyStore.getInstance(strings[6]);
			// The load runs before the duplicate check, so every candidate is opened even when it
			// is already listed.
			tmpKeystore.load(in, null);
			for (int i = 0; i < files.size(); i++) {
				java.net.URI epath = (java.net.URI) files.get(i);
				if (epath.toString().toLowerCase().equals(path.toString().toLowerCase())) {
					in.close();
					return;
				}
			}
			files.add(path);
			in.close();
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Lists only direct children of an absolute directory URI, keeping regular files whose upper-cased
 * absolute path ends with strings[21]. Relative URIs and non-directories give an empty array.
 */
protected java.net.URI[] listKeyStoreFiles(java.net.URI path) {
	ArrayList files = new ArrayList();

	if (path.isAbsolute()) {
		File dir = new File(path);

		if (dir.isDirectory()) {
			File[] dirFiles = dir.listFiles();

			for (int i = 0; i < dirFiles.length; i++) {
				if (dirFiles[i].isFile()) {
					if (dirFiles[i].getAbsolutePath().toUpperCase()
							.endsWith(strings[21]))
						files.add(dirFiles[i].toURI());
				}
			}
		}
	}

	java.net.URI[] res = new java.net.URI[files.size()];
	return (java.net.URI[]) files.toArray(res);
}

/**
 * Appends the decoded path of the relative URI to three bases in order: the jar directory, the
 * system property named by strings[2], and the working directory. No separator is added between
 * base and path, and any exception yields an empty array.
 */
protected java.net.URI[] resolveCandidates(java.net.URI path) {
	java.net.URI[] ret;

	System.out.println(strings[1]);

	try {
		String sLocalPath = path.getPath();
		String str1 = getJarDirectory() + "" + sLocalPath;
		String str2 = System.getProperty(strings[2]) + ""
				+ sLocalPath;
		String str3 = new File("").getAbsolutePath() + "" + sLocalPath;

		str1 = FileUtils.normalizeSeparators(str1);
		str2 = FileUtils.normalizeSeparators(str2);
		str3 = FileUtils.normalizeSeparators(str3);

		return new java.net.URI[] {
				new File(str1).toURI(),
				new File(str2).toURI(),
				new File(str3).toURI() };
	} catch (Exception e) {
		e.printStackTrace();
	}
	ret = new java.net.URI[0];

	return ret;
}

/**
 * Takes this class's code source location as an absolute file path. When the path ends with the
 * suffix in strings[8], it cuts at the last separator, trying '/' and then '\\' because
 * getAbsolutePath uses the platform separator. Any other location, such as a class directory, is
 * returned whole.
 */
protected String getJarDirectory() throws URISyntaxException {
	ProtectionDomain pd = JssKeyStoreProvider.class
	.getProtectionDomain();
	CodeSource cs = pd.getCodeSource();
	URL codeSourceLocation = cs.getLocation();
	String path = new java.net.URI(codeSourceLocation.toString()).getPath();
	File f = new File(path);
	String codeSourcePath = f.getAbsolutePath();

	String jarDirectoryF = codeSourcePath;
	if (jarDirectoryF.endsWith(strings[8])) {
		int idx = codeSourcePath.lastIndexOf('/');
		if (idx == -1) {
			idx = codeSourcePath.lastIndexOf('\\');
		}

		jarDirectoryF = codeSourcePath.substring(0, idx);
	}

	return jarDirectoryF;
}

/**
 * Returns a new String equal to strings[7] on every call.
 */
@Override
public String getSerialNumber() throws ProviderException {
	return new String(strings[7]);
}

@Override
public String getModulePath() {
	return strings[20];
}

/**
 * Always throws with strings[3].
 */
@Override
public byte[] exportKey(KeyCertInfo cert) throws ProviderException {
	throw new ProviderException(strings[3]);
}

/**
 * Always throws with strings[10] instead of answering.
 */
@Override
public boolean isTokenPresent() throws ProviderException {
	throw new ProviderException(strings[10]);
}

/**
 * Recovers the key through login and decrypts with the Cipher named by strings[9]. Because the
 * catch takes every Exception, a PasswordException from login also leaves as a ProviderException.
 * logout runs in finally.
 */
@Override
public byte[] decrypt(byte[] pCipherText, KeyCertInfo cert)
throws ProviderException, PasswordException {
	byte[] res = null;

	try {
		login(cert);

		Cipher cipher = Cipher.getInstance(strings[9]);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);

		res = cipher.doFinal(pCipherText);
	} catch (Exception e) {
		throw new ProviderException(e.getMessage());
	} finally {
		this.logout(cert);
	}

	return res;
}

/**
 * Parses the file named by strings[5] as a PFX and walks its first DATA safe. For each leading
 * certificate bag it sets the record's certificate and prints its extended subject.
 */
public static void main(String[] args) throws Exception {
	System.out.println(strings[4]);

	InputStream fis = new ByteArrayInputStream(DataReader.readFromFile(strings[5]));
	ASN1Value parsedObj = new PFX.Template()
	.decode(fis);
	SEQUENCE safeContents = ((PFX) parsedObj)
	.getAuthSafes().getSequence();

	KeyCertInfo keyCertInfo = new KeyCertInfo();

	for (int i = 0; i < safeContents.size(); i++) {
		ContentInfo safeBag = (ContentInfo) safeContents.elementAt(i);

		parsedObj = safeBag;
		if (parsedObj != null
				&& safeBag.getContentType().equals(ContentInfo.DATA)) {
			SEQUENCE.OF_Template typeTag = new SEQUENCE.OF_Template(SafeBag.getTemplate());
			SEQUENCE contentAttrs = (SEQUENCE) ASN1Util
			.decode(typeTag, ((OCTET_STRING) safeBag.getInterpretedContent()).toByteArray());

			// only the leading k.h attributes of the first matching bag are printed
			for (int j = 0; j < contentAttrs.size(); j++) {
				SafeBag pAttr = (SafeBag) contentAttrs.elementAt(j);

				OBJECT_IDENTIFIER typeID = (OBJECT_IDENTIFIER) pAttr.getBagType();
				if (!typeID
						.equals(SafeBag.CERT_BAG)) {
					break;
				}
				CertBag attrValSet = (CertBag) pAttr.getInterpretedBagContent();
				OCTET_STRING attrVal = (OCTET_STRING) attrValSet.getInterpretedCert();
				keyCertInfo.setCert(attrVal.toByteArray());
				System.out.println(keyCertInfo.getExtendedSubject());
			}
			break;
		}
	}

}

/**
 * Message, type and OID text used throughout the class, each built at class initialisation by
 * toXorChars then fromXorChars. Code refers to entries by index, so each entry must keep its
 * position.
 */
private static final String[] strings = new String[] {
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars("")),
	fromXorChars(toXorChars(""))
};

/**
 * Its output goes straight into fromXorChars, which applies its own index 0 key on top of this
 * extra mask.
 */
private static char[] toXorChars(String s) {
	// strings shorter than two characters carry an extra mask on the first character
	char[] result = s.toCharArray();
	if (result.length < 2) {
		result[0] ^= 0x3f;
	}
	return result;
}

/**
 * Works in place, so the caller's array is changed. XOR is self-inverse: index 7 uses key 39 since
 * 7 % 5 is 2, and applying that key twice restores the character. The result is interned, so equal
 * results share one String instance.
 */
private static String fromXorChars(char[] x) {
	// each character is masked with a five-value repeating key
	for (int i = 0; i < x.length; i++) {
		int key;
		switch (i % 5) {
		case 0:
			key = 49;
			break;
		case 1:
			key = 121;
			break;
		case 2:
			key = 39;
			break;
		case 3:
			key = 8;
			break;
		default:
			key = 63;
			break;
		}
		x[i] = (char) (x[i] ^ key);
	}
	return new String(x).intern();
}

public static int stopFlag;



}
