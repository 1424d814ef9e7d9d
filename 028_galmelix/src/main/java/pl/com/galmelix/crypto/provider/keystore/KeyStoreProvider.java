/*
 * Implements a file-based signing and decryption provider over keystore files, as an alternative
 * to hardware tokens. Call order matters: setUris stores search locations, scanSlots expands them
 * into an array of existing keystore files, getKeyCertInfos loads those files and returns one
 * KeyCertInfo per usable entry, and login, sign or decrypt then retrieve and use a private key. A
 * file whose first safe bag is a certificate bag is exposed directly, while any other file is
 * listed as locked until loadCertInfo reads it with a password. The recovered private key is kept
 * in an instance field shared by sign, decrypt and encryptWith.
 */
package pl.com.galmelix.crypto.provider.keystore;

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
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;
import org.mozilla.jss.pkcs7.ContentInfo;

import pl.com.galmelix.crypto.common.utils.CryptoFileUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoOperations;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.xml.Element;

public class KeyStoreProvider implements CryptoProvider, CryptoOperations {

	/**
	 * Set only by login and read by sign, decrypt and encryptWith, so those three depend on login
	 * having succeeded on this instance.
	 */
	private PrivateKey privateKey;
	/**
	 * Preferred alias tried first by getAlias; getAlias sets it to null when a keystore has no
	 * aliases at all.
	 */
	private String alias = "";
	/**
	 * Existing, loadable and de-duplicated keystore files produced by scanSlots; loadKeyStores
	 * iterates over it, so scanSlots must run first.
	 */
	protected URI[] keyStoreUris;
	protected URI[] searchUris;
	/**
	 * Filled by loadKeyStores in step with certInfos, so index i of each refers to the same entry;
	 * a locked file can appear once per qualifying alias.
	 */
	protected KeyStore[] keyStores;
	protected ArrayList certInfos;
	private static String providerName;
	public static boolean enabled;

	/**
	 * Expands each search URI in order: an absolute directory yields its matching files, an
	 * absolute file is taken as is, and a relative URI is first resolved against three base
	 * directories. Every result passes through addKeyStoreUri, which drops missing files, files
	 * that fail to load as keystores, and duplicates.
	 */
	public void scanSlots(){
		ArrayList keyStoreUriList = new ArrayList();
		for (int i=0; i < searchUris.length; i++){
			if (searchUris[i].isAbsolute()){
				if (isDirectory(searchUris[i])){
					URI[] candidates = listKeyStoreFiles(searchUris[i]);
					for (int x=0; x < candidates.length; x++)
						addKeyStoreUri(keyStoreUriList, candidates[x]);
				}
				else
					addKeyStoreUri(keyStoreUriList, searchUris[i]);
				// Absolute entries are complete here; only relative entries need the
				// base-directory resolution below.
				continue;
			}
			URI[] candidates = resolveCandidates(searchUris[i]);
			for (int itCount = 0; itCount < candidates.length; itCount++){
				if (isDirectory(candidates[itCount])){
					URI[] keyStoreFiles = listKeyStoreFiles(candidates[itCount]);
					for (int y = 0; y < keyStoreFiles.length; y++)
						addKeyStoreUri(keyStoreUriList, keyStoreFiles[y]);
				}
				else
					addKeyStoreUri(keyStoreUriList,candidates[itCount]);
			}
		}
		// Replaced wholesale on every scan, so URIs from an earlier scan do not survive.
		keyStoreUris = new URI[keyStoreUriList.size()];
		keyStoreUriList.toArray(keyStoreUris);
	}

	public KeyCertInfo[] getKeyCertInfos()
			throws ProviderException {
		// Reset before loading, so each call rebuilds the list rather than appending to entries
		// from an earlier call.
		certInfos = new ArrayList();

		loadKeyStores();
		KeyCertInfo[] infos = new KeyCertInfo[certInfos.size()];
		certInfos.toArray(infos);
		return infos;
	}

	/**
	 * Retries until the key is recovered: UnrecoverableKeyException, a wrong password, clears the
	 * cached password and sets reset so the next getPassword call asks again. The loop ends only
	 * by returning or by throwing; a PasswordException from getPassword is passed on unchanged and
	 * every other failure becomes a ProviderException carrying the original message.
	 */
	public void login(KeyCertInfo certInfo)
			throws ProviderException, PasswordException {
		KeyStore keyStore = null;
		char[] password = null;
		boolean reset = false;

		do {
			try {
				password = getPassword(certInfo, reset);

				keyStore = KeyStore.getInstance(strings[8]);
				// A locked entry is reopened from the URI string in its slot name with the
				// password, and the certificate at the resolved alias must match the stored
				// certificate byte for byte.
				if (certInfo.hasLockedPrivateprovider()) {
					URI keyStoreUri = new URI(certInfo.getSlotName());
					FileInputStream inStream = new FileInputStream(new File(keyStoreUri));
					keyStore.load(inStream, password);
					inStream.close();
					X509Certificate cert = (X509Certificate)keyStore.getCertificate(getAlias(keyStore));
					if (!arraysEqual(cert.getEncoded(), certInfo.getCert()))
						throw new ProviderException(new StringBuilder(strings[14]).
								append(certInfo.getSlotName()).
								append(strings[15]).toString());
				} else {
					// Unlocked entries reuse keystores already loaded by loadKeyStores; if none
					// matches, the null keystore fails on the next line and surfaces through the
					// generic catch as a ProviderException.
					keyStore = findKeyStore(certInfo);
				}
				privateKey = (PrivateKey)keyStore.getKey(getAlias(keyStore), password);
				return;
			} catch (KeyStoreException ex) {
				throw new ProviderException(ex.getMessage());
			} catch (NoSuchAlgorithmException ex) {
				throw new ProviderException(ex.getMessage());
			} catch (UnrecoverableKeyException ex) {
				clearPassword(certInfo);
				reset = true;
			} catch (FileNotFoundException ex) {
				throw new ProviderException(ex.getMessage());
			} catch (PasswordException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new ProviderException(ex.getMessage());
			}

		} while (true);
	}

	/**
	 * Chooses the signing path from the certificate's public key algorithm OID. One OID requires
	 * data to be a DigestInfo with a specific digest OID and signs the whole data; a second OID
	 * unwraps the DigestInfo and signs only the digest bytes; any other OID applies the private
	 * key as a raw cipher via encryptWith. A ProviderException raised inside the try is caught and
	 * rewrapped with the same message.
	 */
	public byte[] sign(byte[] data, KeyCertInfo certInfo)
			throws ProviderException, PasswordException {
		String algId = strings[0];

		byte[] signature = null;
		System.out.println(certInfo.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString());

		login(certInfo);
		try {
			Signature signer;
			// The DigestInfo decode here only validates the digest algorithm; the signer below
			// still receives the full encoded data.
			if (certInfo.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString().equalsIgnoreCase(strings[3])){
				String jssSigAlgorithm = ((DigestInfo)DigestInfo.getTemplate()
						.decode(new ByteArrayInputStream(data))).getDigestAlgorithm().getOID().toDottedString();
				if (!jssSigAlgorithm.equalsIgnoreCase(strings[6]))
					throw new ProviderException(strings[4]);

				signer = Signature.getInstance(strings[1]);
				signer.initSign(privateKey);
				signer.update(data);
				signature = signer.sign();
			}else{
				if (!((OBJECT_IDENTIFIER)certInfo.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID()).toDottedString().equalsIgnoreCase(strings[5])){
					signature = encryptWith (data, algId);
				} else { 
					DigestInfo digestInfo = (DigestInfo)DigestInfo.getTemplate()
							.decode(new ByteArrayInputStream(data));
					signer = Signature.getInstance(strings[2]);
					signer.initSign(privateKey);
					signer.update(digestInfo.getDigest().toByteArray());
					signature = signer.sign();
				}
			}
		} catch (Exception ex) {
			throw new ProviderException(ex.getMessage());
		}
		// Reached only on success; the failure path throws before it, and logout has an empty
		// body.
		logout(certInfo);
		return signature;
	}

	public byte[] decrypt(byte[] data, KeyCertInfo certInfo)
			throws ProviderException, PasswordException {
		try {
			login(certInfo);
			Cipher decryptCipher = Cipher.getInstance(strings[0]);
			// Mode 2 is Cipher.DECRYPT_MODE; the key is the one left in privateKey by the login
			// call above.
			decryptCipher.init(2, privateKey);
			return decryptCipher.doFinal(data);
		} catch (Exception ex) {
			throw new ProviderException(ex.getMessage());
		} finally {
			logout(certInfo);
		}
	}

	public byte[] exportKey(KeyCertInfo certInfo) throws ProviderException {
		throw new ProviderException(strings[9]);
	}

	public boolean isTokenPresent() throws ProviderException {
		throw new ProviderException(strings[23]);
	}

	public void logout(KeyCertInfo certInfo) {
	}

	public void closeModule() {
	}

	public String getTokenDescription() {
		return null;
	}

	/**
	 * Lists the basic subjects of the entries in one fixed keystore location, running the full
	 * setUris, scanSlots, getKeyCertInfos sequence, and afterwards sets the static enabled flag
	 * when Element.debugFlag is set.
	 */
	public static void printSubjects(String[] args) throws Exception {
		System.out.println(strings[10]);
		KeyStoreProvider provider = new KeyStoreProvider();
		provider.setUris(new URI[] { new File(strings[11]).toURI() });

		provider.scanSlots();

		KeyCertInfo[] certInfos = provider.getKeyCertInfos();
		for (int i = 0; i < certInfos.length; i++)
			System.out.println(certInfos[i].getBasicSubject());
		if (Element.debugFlag)
			enabled = true;
	}

	public char[] getPassword(KeyCertInfo certInfo, boolean reset)
			throws PasswordException {
		return PasswordContainer.getInstance().getPassword(certInfo, reset);
	}

	/**
	 * Invalidates the cached password through both setPasswordValidity overloads so that login's
	 * retry prompts again.
	 */
	public void clearPassword(KeyCertInfo certInfo) {
		PasswordContainer passwordContainer = PasswordContainer.getInstance();
		passwordContainer.setPasswordValidity(certInfo, null, null);
		passwordContainer.setPasswordValidity(certInfo, null,0);
	}

	protected byte[] encryptWith(byte[] data, String algId)
			throws Exception {
		Cipher cipher = Cipher.getInstance(algId);
		// Mode 1 is Cipher.ENCRYPT_MODE; with the private key this produces a raw RSA-style
		// signature-like output for the non-DigestInfo path of sign.
		cipher.init(1, privateKey);
		return cipher.doFinal(data);
	}

	/**
	 * Returns false when either argument is null, even if both are, and otherwise compares length
	 * then each byte; for example {1,2} and {1,2,3} fail on length before any byte is checked.
	 */
	public static boolean arraysEqual(byte[] a, byte[] b) {
		if (a == null || b == null)
			return false;
		if (a.length != b.length)
			return false;
		for (int i = 0; i < a.length; i++)
			if (a[i] != b[i])
				return false;
		return true;
	}

	/**
	 * Linear search of the loaded keystores, comparing the encoded certificate at each resolved
	 * alias with the entry's certificate; the first match wins, and null means no match.
	 */
	protected KeyStore findKeyStore(KeyCertInfo certInfo)
			throws Exception {
		for (int i = 0; i < keyStores.length; i++) {
			KeyStore kStore = keyStores[i];
			String keyAlias = getAlias(kStore);
			byte[] encodedCert = ((X509Certificate)kStore.getCertificate(keyAlias)).getEncoded();
			if (arraysEqual(encodedCert, certInfo.getCert()))
				return keyStores[i];
		}
		return null;
	}

	/**
	 * Returns the stored alias when the keystore contains it, otherwise the first alias the
	 * keystore enumerates; a keystore with no aliases clears the stored alias and throws
	 * KeyStoreException.
	 */
	protected String getAlias(KeyStore keyStore)
			throws KeyStoreException {
		String result = this.alias;
		if (keyStore.containsAlias(this.alias))
			return result;
		Enumeration aliases = keyStore.aliases();
		if (!aliases.hasMoreElements()) {
			this.alias = null;
			throw new KeyStoreException(strings[21]);
		}
		result = (String)aliases.nextElement();
		return result;
	}

	/**
	 * Each file is read twice: first parsed as a PKCS#12 PFX structure to inspect its first data
	 * bag, then reopened and loaded as a KeyStore without a password. Any listed exception is
	 * printed and stops the remaining files; keyStores is assigned only after the loop, so a
	 * failed run leaves its earlier value while certInfos keeps the entries already added.
	 */
	protected void loadKeyStores()
			throws ProviderException {
		try {
			ArrayList keyStoreList = new ArrayList();
			for (int fileIndex = 0; fileIndex < keyStoreUris.length; fileIndex++) {
				KeyStore keyStore = KeyStore.getInstance(strings[8]);

				FileInputStream inStream = new FileInputStream(new File(keyStoreUris[fileIndex]));

				BufferedInputStream bufStream = new BufferedInputStream(inStream);

				boolean privateKeyPresent = false;

				// The decoder consumes this stream, which is why the file is reopened before
				// KeyStore.load below.
				SEQUENCE certExtSeq = ((PFX)new PFX.Template().decode(bufStream)).getAuthSafes().getSequence();

				KeyCertInfo certInfo = new KeyCertInfo();

				// Only the first matching entry decides whether the keystore is treated as locked
				for (int extIndex = 0; extIndex < certExtSeq.size(); extIndex++)
				{
					ContentInfo certExt = (ContentInfo)certExtSeq.elementAt(extIndex);
					if (certExt == null)
						continue;

					// Only plain data content is decoded as a bag sequence; encrypted content is
					// skipped, so a file whose authenticated safes are all encrypted keeps
					// privateKeyPresent false.
					if (!certExt.getContentType().equals(ContentInfo.DATA))
						continue;
					OCTET_STRING extensionValue = (OCTET_STRING)certExt.getInterpretedContent();

					SEQUENCE extKeyUsageSequence = (SEQUENCE)ASN1Util.decode(new SEQUENCE.OF_Template(
									SafeBag.getTemplate()), extensionValue.toByteArray());

					if (extKeyUsageSequence.size() > 0)
					{
						SafeBag extKeyUsageOid = (SafeBag)extKeyUsageSequence.elementAt(0);
						// A first bag of any type other than a certificate bag, such as a key bag,
						// marks the whole file as locked.
						privateKeyPresent = !extKeyUsageOid.getBagType().equals(SafeBag.CERT_BAG);
					}
					break;
				}
				inStream.close();

				inStream = new FileInputStream(new File(keyStoreUris[fileIndex]));

				keyStore.load(inStream, null);
				inStream.close();
				// Unlocked files contribute a single fully populated entry built from the
				// certificate at the resolved alias, with an empty slot name.
				if (!privateKeyPresent)
				{
					X509Certificate cert = (X509Certificate)keyStore.getCertificate(getAlias(keyStore));

					if (cert == null)
					{
						System.out.println(new StringBuilder(strings[13]).
								append(keyStoreUris[fileIndex].toString()).
								append(strings[12]).toString());
						// A missing certificate skips the file without adding to either list,
						// keeping certInfos and keyStores aligned.
						continue;
					}

					certInfo.setSlotID(-1L);
					certInfo.setCert(cert.getEncoded());
					certInfo.setCertID(null);
					certInfo.setCertDecoded((Certificate)ASN1Util.decode(Certificate.getTemplate(), certInfo
									.getCert()));
					certInfo.setBasicIssuer(certInfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
					certInfo.setBasicSubject(certInfo.getCertDecoded().getInfo().getSubject().getRFC1485());
					certInfo.setExtendedIssuer(certInfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
					certInfo.setExtendedSubject(certInfo.getCertDecoded().getInfo().getSubject().getRFC1485());
					certInfo.setSerial(certInfo.getCertDecoded().getInfo().getSerialNumber().toString());
					certInfo.setValidityNotAfter(certInfo.getCertDecoded().getInfo().getNotAfter());
					certInfo.setValidityNotBefore(certInfo.getCertDecoded().getInfo().getNotBefore());
					certInfo.setSlotName("");
					certInfo.setPrivateProvider(this);
					certInfo.setKeyEncipherment(KeyCertInfo.checkCertKeyEncipherment(certInfo
							.getCertDecoded()));

					certInfos.add(certInfo);
					keyStoreList.add(keyStore);
				}
				else
				{
					// Locked files add only placeholders: the alias bytes become the cert ID and
					// the file URI string becomes the slot name, which loadCertInfo and login
					// later use to reopen the file.
					Enumeration aliases = keyStore.aliases();
					while (aliases.hasMoreElements())
					{
						String certAlias = (String)aliases.nextElement();
						if (!keyStore.isCertificateEntry(certAlias) && !keyStore.isKeyEntry(certAlias))
							continue;

						certInfo.setSlotID(-1L);
						certInfo.setCertID(certAlias.getBytes());
						certInfo.setSlotName(keyStoreUris[fileIndex].toString());
						certInfo.setLockedPrivateProvider(this);
						certInfo.setLocked(true);
						certInfos.add(certInfo);
						keyStoreList.add(keyStore);
					}
				}
			}
			keyStores = new KeyStore[keyStoreList.size()];
			keyStoreList.toArray(keyStores);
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

	/**
	 * Completes a locked placeholder: reloads the file named by its slot name with the password,
	 * takes the certificate stored under the alias held in its cert ID, and fills the same fields
	 * as an unlocked entry. Any failure, including a wrong password, returns false and leaves the
	 * entry partly updated.
	 */
	public boolean loadCertInfo(char[] password, KeyCertInfo certInfo) {
		try {
			KeyStore keyStore = KeyStore.getInstance(strings[8]);
			URI keyStoreUri = new URI(certInfo.getSlotName());
			FileInputStream inStream = new FileInputStream(new File(keyStoreUri));
			keyStore.load(inStream, password);
			inStream.close();
			X509Certificate cert = (X509Certificate)keyStore.getCertificate(new String(certInfo.getCertID()));

			certInfo.setSlotID(-1L);
			certInfo.setCert(cert.getEncoded());
			certInfo.setCertID(null);
			certInfo.setCertDecoded((Certificate)ASN1Util
					.decode(Certificate.getTemplate(), certInfo.getCert()));

			certInfo.setBasicIssuer(certInfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
			certInfo.setBasicSubject(certInfo.getCertDecoded().getInfo().getSubject().getRFC1485());
			certInfo.setExtendedIssuer(certInfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
			certInfo.setExtendedSubject(certInfo.getCertDecoded().getInfo().getSubject().getRFC1485());
			certInfo.setSerial(certInfo.getCertDecoded().getInfo().getSerialNumber().toString());
			certInfo.setValidityNotAfter(certInfo.getCertDecoded().getInfo().getNotAfter());
			certInfo.setValidityNotBefore(certInfo.getCertDecoded().getInfo().getNotBefore());
			certInfo.setPrivateProvider(this);
			certInfo.setKeyEncipherment(KeyCertInfo
					.checkCertKeyEncipherment(certInfo.getCertDecoded()));
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public boolean isHardwareBased() {
		return false;
	}

	public void setUris(URI[] searchUris) {
		this.searchUris = searchUris;
	}

	public void setModulePath(String profile) {
	}

	public static String getProviderName() {
		return providerName;
	}

	/**
	 * Relative URIs are taken by their raw path against the working directory, because File(URI)
	 * accepts only absolute URIs.
	 */
	protected boolean isDirectory(URI uri) {
		File dir = null;
		if (uri.isAbsolute()) {
			dir = new File(uri);
		} else {
			dir = new File(uri.getRawPath());
		}
		return dir.isDirectory();
	}

	/**
	 * File(URI) throws for non-absolute or non-file URIs, and such failures are printed like any
	 * load error. The load with a null password filters out files that cannot be read as
	 * keystores, and the case-insensitive comparison treats file:/C:/Keys/a.p12 and
	 * file:/c:/keys/A.P12 as one file.
	 */
	protected void addKeyStoreUri(ArrayList keyStoreUriList, URI keyStoreUri) {
		try {
			File keyStoreFile = new File(keyStoreUri);
			if (keyStoreFile.exists()) {
				FileInputStream inStream = new FileInputStream(new File(keyStoreUri));
				KeyStore keyStore = KeyStore.getInstance(strings[8]);
				keyStore.load(inStream, null);
				for (int i=0; i < keyStoreUriList.size(); i++)
				{
					URI listedUri = (URI)keyStoreUriList.get(i);
					if (listedUri.toString().toLowerCase().equals(keyStoreUri.toString().toLowerCase())) {
						inStream.close();
						return;
					}
				}
				keyStoreUriList.add(keyStoreUri);
				inStream.close();
			}
			else
			{
				System.out.println(keyStoreUri + strings[7]);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Non-recursive listing of regular files whose upper-cased absolute path ends with the suffix
	 * held in strings[17]; relative or non-directory URIs yield an empty array.
	 */
	protected URI[] listKeyStoreFiles(URI directory) {
		ArrayList keyStoreUriList = new ArrayList();
		if (directory.isAbsolute()) {
			File dir = new File(directory);
			if (dir.isDirectory()) {
				File[] candidates = dir.listFiles();
				for (int i = 0; i < candidates.length; i++)
					if (candidates[i].isFile() && candidates[i].getAbsolutePath().toUpperCase().endsWith(strings[17]))
						keyStoreUriList.add(candidates[i].toURI());
			}
		}
		int keyStoreUriListSize = keyStoreUriList.size();
		URI[] result = new URI[keyStoreUriListSize];
		return (URI[])keyStoreUriList.toArray(result);
	}

	/**
	 * Builds three candidates in fixed order by appending the URI path to the class location
	 * directory, to the system property named in strings[19] and to the working directory, then
	 * normalizing each. The path is appended by plain concatenation with no separator added, and
	 * any failure gives an empty array.
	 */
	protected URI[] resolveCandidates(URI keyStoreUri) {
		URI[] candidates = null;
		System.out.println(strings[18]);
		try {
			String keyStorePath = keyStoreUri.getPath();
			String absJarPath = getJarDirectory() + "" + keyStorePath;
			String absHomePath = System.getProperty(strings[19]) + "" + keyStorePath;
			String absCurrentPath = new File("").getAbsolutePath() + "" + keyStorePath;

			String normAbsJarPath = CryptoFileUtils.normalizePath(absJarPath);
			String normAbsHomePath = CryptoFileUtils.normalizePath(absHomePath);
			String normAbsCurrentPath = CryptoFileUtils.normalizePath(absCurrentPath);

			candidates = new URI[3];
			candidates[0] = new File(normAbsJarPath).toURI();
			candidates[1] = new File(normAbsHomePath).toURI();
			candidates[2] = new File(normAbsCurrentPath).toURI();

			return candidates;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new URI[0];
	}

	/**
	 * Starts from the code source location of this class; when that path ends with the suffix in
	 * strings[22], its last component is cut at the final '/' or, failing that, the final '\\'.
	 */
	protected String getJarDirectory() throws URISyntaxException {
		ProtectionDomain domain = KeyStoreProvider.class.getProtectionDomain();
		CodeSource source = domain.getCodeSource();
		URL url = source.getLocation();
		URI uri = new URI(url.toString());
		File file = new File(uri.getPath());
		String directory = file.getAbsolutePath();
		if (directory.endsWith(strings[22]))
		{
			int last = directory.lastIndexOf('/');
			if (last == -1)
				last = directory.lastIndexOf('\\');
			directory = directory.substring(0, last);
		}
		return directory;
	}

	public String getSerialNumber() throws ProviderException {
		return new String(strings[16]);
	}

	public String getModulePath()
	{
		return strings[20];
	}	

	// Decoders for the obfuscated string constants
	private static char[] xorChars(String encoded) {

		char[] chs = encoded.toCharArray();

		int length;
		do {
			length = chs.length;
			if (length >= 2)
				return chs;
		} while (length == 0);
		chs[0] = ((char)(chs[0] ^ 0x46));
		return chs;
	}

	/**
	 * Applies a five-key XOR cycle by index, 0x38, 0x51, 0x4D, 0x22, 0x46, so the character at
	 * index 7 uses 7 % 5 = 2 and key 0x4D; the array is changed in place and the result is
	 * interned.
	 */
	private static String xorString(char[] chars) {
		for (int i=0; i < chars.length; i++){
			switch (i % 5)
			{
			case 0:
				chars[i] = ((char)(chars[i] ^ 0x38));
				break;
			case 1:
				chars[i] = ((char)(chars[i] ^ 0x51));
				break;
			case 2:
				chars[i] = ((char)(chars[i] ^ 0x4D));
				break;
			case 3:
				chars[i] = ((char)(chars[i] ^ 0x22));
				break;
			default:
				chars[i] = ((char)(chars[i] ^ 0x46));
			}
		}
		return new String(chars).intern();
	}

	/**
	 * Built during class initialization; the methods above index it, and every entry goes through
	 * both transforms.
	 */
	private static final String[] strings = { xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")), 
		xorString(xorChars("")) };

	/**
	 * Runs after the strings initializer above because static initializers execute in textual
	 * order; providerName uses the same two-step transform.
	 */
	static 
	{
		providerName = xorString(xorChars(""));
	}

}
