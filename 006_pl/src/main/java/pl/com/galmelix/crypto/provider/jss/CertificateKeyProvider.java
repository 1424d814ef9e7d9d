package pl.com.galmelix.crypto.provider.jss;

import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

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

import pl.com.galmelix.codec.DigestInfoEncoder;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyStoreSource;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.KeyCertProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequest;
import pl.com.galmelix.signing.CertificateUtils;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Provider of keys and certificates kept in keystore files.
 */
public class CertificateKeyProvider implements CryptoProvider, KeyCertProvider {
	private String lastSavedPath = "";
	protected ArrayList<KeyCertInfo> keyCertList = new ArrayList<KeyCertInfo>();
	protected KeyStore keyStores[];
	private String alias = "";
	private char[] password = null;
	private List<KeyStoreSource> slots = new ArrayList<KeyStoreSource>();
	private List<URI> sourceUris = new ArrayList<URI>();
	private List<byte[]> trustedCerts = new ArrayList<byte[]>();

	public void setPassword(char[] pass) {
		this.password = pass;
	}

	private KeyStoreSource findSlot(String slotID) {
		for (KeyStoreSource slot : slots) {
			if (slotID.equals(slot.getSourceName())) {
				return slot;
			}
		}
		return null;
	}

	@Override
	public synchronized void open() throws ProviderException {
		if (closed) {
			slots.clear();
			keyCertList.clear();
		} else {
			return;
		}
		for (URI uri : sourceUris) {
			if (uri.isAbsolute()) {
				if (uri.toASCIIString().toLowerCase().startsWith(stringTable[24])) {
					// keystore contents are read now and loaded below
					try {
						byte[] trustedCert = DataReader.readBytes(uri);
						boolean isKnownCert = false;
						for (byte[] knownCert : trustedCerts) {
							if (Arrays.equals(knownCert, trustedCert)) {
								isKnownCert = true;
								break;
							}
						}
						if (!isKnownCert) {
							trustedCerts.add(trustedCert);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (isDirectoryUri(uri)) {
					for (URI uri3 : listCertFiles(uri)) {
						addSlot(new KeyStoreSource(new File(uri3)), password);
					}
				} else {
					addSlot(new KeyStoreSource(new File(uri)), password);
				}
			} else {
				// look for files
				URI[] candidates = candidateUris(uri);
				for (URI uri2 : candidates) {
					if (isDirectoryUri(uri2)) {
						for (URI uri3 : listCertFiles(uri2)) {
							addSlot(new KeyStoreSource(new File(uri3)), password);
						}
					} else {
						addSlot(new KeyStoreSource(new File(uri2)), password);
					}
				}
			}
		}

		for (byte[] trustedCert : trustedCerts) {
			addSlot(new KeyStoreSource(trustedCert), password);
		}
		keyCertList.addAll(loadKeyCertInfos());

		closed = false;
	}

	private boolean closed = false;

	@Override
	public synchronized List<KeyCertInfo> getKeyCertList() {
		return keyCertList;
	}

	private PrivateKey getPrivateKey(KeyCertInfo keyCert,
			PasswordContainer passContainer)
			throws ProviderException, PasswordException {
		PrivateKey key = null;
		KeyStore keyStore = null;
		X509Certificate certificate;
		boolean wrongPass = false;
		while (true) {
			try {
				key = null;
				final char password[] = passContainer.getPassword(keyCert,
						wrongPass);
				if (keyCert.hasLockedPrivateprovider()) {
					KeyStoreSource slot = findSlot(keyCert.getSlotName());
					keyStore = slot.loadKeyStore(password);
					String alias = findAlias(keyStore);
					certificate = (X509Certificate) keyStore.getCertificate(alias);
					if (!arraysEqual(certificate.getEncoded(), keyCert.getCert())) {
						throw new ProviderException(stringTable[5]
								+ keyCert.getSlotName() + stringTable[7]);
					}
				} else {
					keyStore = findKeyStore(keyCert);
				}
				key = (PrivateKey) keyStore.getKey(findAlias(keyStore), password);
				return key;
			} catch (KeyStoreException e) {
				throw new ProviderException(e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				throw new ProviderException(e.getMessage());
			} catch (UnrecoverableKeyException e) {
				wrongPass = true;
				passContainer.clearPassword(keyCert);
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
	public boolean isHardware() {
		return false;
	}

	@Override
	public byte[] signData(byte[] signingData, SupportedDigestAlgorithm dgstAlgorithm,
			KeyCertInfo keyCert, PasswordContainer passContainer) throws ProviderException, PasswordException {

		PrivateKey key = getPrivateKey(keyCert, passContainer);
		byte[] signature = null;
		try {
			String keyType = keyCert.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID()
					.toDottedString();
			if (keyType.equalsIgnoreCase(stringTable[44])) {
				Signature signatureEngine = Signature.getInstance(stringTable[34]);
				signatureEngine.initSign(key);
				signatureEngine.update(signingData);
				signature = signatureEngine.sign();
			} else if (keyType.equalsIgnoreCase(stringTable[3])) {
				Signature signatureEngine = Signature.getInstance(stringTable[11]);
				signatureEngine.initSign(key);
				signatureEngine.update(signingData);
				signature = signatureEngine.sign();
			} else {
				byte dgstInfo[] = DigestInfoEncoder.encode(signingData, dgstAlgorithm);
				String algorithm = stringTable[23];
				signature = encryptWithCipher(key, dgstInfo, algorithm);
			}
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
		if (XmlNodeBase.getState() != null) {
			setTestMode(true);
		}
		return signature;
	}

	@Override
	public synchronized void close() {
		slots.clear();
		keyCertList.clear();
		closed = true;
	}

	protected byte[] encryptWithCipher(PrivateKey key, byte[] data,
			String algorithm) throws Exception {
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] result = cipher.doFinal(data);
		return result;
	}

	protected KeyStore findKeyStore(KeyCertInfo keyCert) throws Exception {
		X509Certificate certificate;
		for (KeyStore keyStore : keyStores) {
			String alias = findAlias(keyStore);
			certificate = (X509Certificate) keyStore.getCertificate(alias);
			if (arraysEqual(certificate.getEncoded(), keyCert.getCert())) {
				return keyStore;
			}
		}
		return null;
	}

	protected String findAlias(KeyStore keyStore) throws KeyStoreException {
		if (keyStore.containsAlias(alias)) {
			return alias;
		}
		Enumeration<String> aliases = keyStore.aliases();
		if (aliases.hasMoreElements()) {
			// the first alias is used, the stored one stays as it is
			return (String) aliases.nextElement();
		} else {
			alias = null;
			throw new KeyStoreException(stringTable[17]);
		}
	}

	private boolean containsTrustedKey(KeyStoreSource keySource) throws InvalidBERException, IOException {
		boolean result = false;
		InputStream inStream = null;
		try {
			inStream = new BufferedInputStream(keySource.openStream());
			PFX content = (PFX) new org.mozilla.jss.pkcs12.PFX.Template().decode(inStream);
			// get the bag containing the safebags out of the ContentInfo
			SEQUENCE safeBags = content.getAuthSafes().getSequence();
			for (int sb = 0; sb < safeBags.size(); sb++) {
				org.mozilla.jss.pkcs7.ContentInfo safeBag = (org.mozilla.jss.pkcs7.ContentInfo) safeBags.elementAt(sb);
				if (safeBag != null &&
						safeBag.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
					SEQUENCE bagAttrs = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()),
							((OCTET_STRING) safeBag.getInterpretedContent()).toByteArray());
					for (int ba = 0; ba < bagAttrs.size(); ba++) {
						SafeBag attr = (SafeBag) bagAttrs.elementAt(ba);
						if (attr.getBagType().equals(SafeBag.CERT_BAG)) {
							result = false;
							break;
						}
						result = true;
					}
					// only the first matching bag is examined
					break;
				}
			}
		} finally {
			if (inStream != null) {
				inStream.close();
			}
		}
		return result;
	}

	protected List<KeyCertInfo> loadKeyCertInfos() throws ProviderException {
		ArrayList<KeyCertInfo> keyCertList = new ArrayList<KeyCertInfo>();
		try {
			ArrayList<KeyStore> tmpStores = new ArrayList<KeyStore>();
			for (KeyStoreSource keySource : slots) {
				boolean trusted = containsTrustedKey(keySource);
				KeyStore keyStore = keySource.loadKeyStore(password);
				if (!trusted) {
					String alias = findAlias(keyStore);
					X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
					if (certificate == null) {
						System.out.println(stringTable[37] + keySource.toString() + stringTable[41]);
						continue;
					}
					KeyCertInfo info = new KeyCertInfo();
					info.setSlotID(-1);
					info.setCert(certificate.getEncoded());
					info.setCertID(null);
					info.setSlotName(keySource.getSourceName());
					info.setPrivateProvider(this);
					info.setCertOrigin(stringTable[6]);
					keyCertList.add(info);
					tmpStores.add(keyStore);
				} else {
					Enumeration<String> e1 = keyStore.aliases();
					for (String alias : Collections.list(e1)) {
						boolean isCert = keyStore.isCertificateEntry(alias);
						if (isCert || keyStore.isKeyEntry(alias)) {
							KeyCertInfo info = new KeyCertInfo();
							info.setSlotID(-1);
							info.setCertID(alias.getBytes());
							info.setSlotName(keySource.getSourceName());
							info.setLockedPrivateProvider(this);
							info.setLocked(true);
							info.setCertOrigin(stringTable[6]);
							keyCertList.add(info);
							tmpStores.add(keyStore);
						}
					}
				}
			}
			keyStores = new KeyStore[tmpStores.size()];
			tmpStores.toArray(keyStores);
		} catch (KeyStoreException e1) {
			e1.printStackTrace();
		} catch (CertificateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (InvalidBERException e1) {
			e1.printStackTrace();
		}

		return keyCertList;
	}

	@Override
	public boolean loadCertificate(char[] pin, KeyCertInfo keyCert) {
		try {
			KeyStoreSource slot = findSlot(keyCert.getSlotName());
			KeyStore keyStore = slot.loadKeyStore(pin);
			X509Certificate certificate = (X509Certificate) keyStore.getCertificate(new String(keyCert.getCertID()));
			keyCert.setSlotID(-1);
			keyCert.setCert(certificate.getEncoded());
			keyCert.setCertID(null);
			keyCert.setPrivateProvider(this);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean hasPrivateKey(KeyCertInfo keyCert) {
		return true;
	}

	/**
	 * Sets URIs of keystore files and/or directories containing keystore
	 * files. The provider is reopened on the next {@link #open()}.
	 */
	public synchronized void setSourceUris(List<URI> sourceUris) {
		if (sourceUris != null) {
			this.sourceUris.clear();
			this.sourceUris.addAll(sourceUris);
		}
		closed = true;
	}

	/**
	 * Sets keystore contents that are loaded as additional slots on the next
	 * {@link #open()}.
	 * 
	 * @param trustedCerts encoded keystores
	 */
	public synchronized void setTrustedCerts(List<byte[]> trustedCerts) {
		if (trustedCerts != null) {
			this.trustedCerts.clear();
			this.trustedCerts.addAll(trustedCerts);
		}
		closed = true;
	}

	public static String getProviderName() {
		return providerName;
	}

	protected boolean isDirectoryUri(URI uri) {
		File directoryFile = null;
		if (uri.isAbsolute()) {
			directoryFile = new File(uri);
		} else {
			directoryFile = new File(uri.getRawPath());
		}
		return directoryFile.isDirectory();
	}

	protected void addSlot(KeyStoreSource slot, char[] password) {
		try {
			slot.loadKeyStore(password);
			if (!slots.contains(slot)) {
				slots.add(slot);
			}
		} catch (FileNotFoundException e1) {
			System.out.println(slot.toString() + stringTable[35]);
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	protected URI[] listCertFiles(URI dirUri) {
		List<URI> files = new ArrayList<URI>();
		if (dirUri.isAbsolute()) {
			File directoryFile = new File(dirUri);
			if (directoryFile.isDirectory()) {
				File[] dirFiles = directoryFile.listFiles();
				for (int i = 0; i < dirFiles.length; i++) {
					boolean good = false;
					if (dirFiles[i].isFile()) {
						good |= dirFiles[i].getAbsolutePath().toUpperCase().endsWith(stringTable[10]);
						if (good) {
							files.add(dirFiles[i].toURI());
						}
					}
				}
			}
		}
		return files.toArray(new URI[files.size()]);
	}

	protected URI[] candidateUris(URI original) {
		System.out.println(stringTable[21]);
		try {
			URI jarDir = new File(getJarDirectory(), original.getPath()).toURI();
			URI homeDir = new File(System.getProperty(stringTable[29]),
					original.getPath()).toURI();
			URI localDir = new File(original.getPath()).toURI();
			URI[] uris = new URI[] { jarDir, homeDir, localDir };
			return uris;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new URI[0];
	}

	protected String getJarDirectory() throws URISyntaxException {
		ProtectionDomain pd = CertificateKeyProvider.class.getProtectionDomain();
		String s = new File(new URI(pd.getCodeSource().getLocation().toString()).getPath()).getAbsolutePath();
		if (s.endsWith(stringTable[15])) {
			int endJarPath = s.lastIndexOf('/');
			if (endJarPath == -1) {
				endJarPath = s.lastIndexOf('\\');
			}
			s = s.substring(0, endJarPath);
		}
		return s;
	}

	/**
	 * Generates a new key pair, builds a certificate request for it signed
	 * with the new key, and saves the new key together with the request data
	 * in the key directory.
	 */
	@Override
	public byte[] generateKey(KeyCertInfo template, PasswordContainer passContainer)
			throws ProviderException, PasswordException {
		boolean wrongPass = false;
		String algorithm = stringTable[13];
		// prepare for storing
		KeyStore keyStore = null;
		KeyStore tmpKeyStore = null;
		byte[] requestBytes = null;
		do {
			try {
				PrivateKey key = null;
				char password[] = passContainer.getPassword(template, wrongPass);
				{
					keyStore = KeyStore.getInstance(stringTable[16]);
					if (template.hasLockedPrivateprovider()) {
						FileInputStream kis = new FileInputStream(
								new File(new URI(template.getSlotName())));
						keyStore.load(kis, password);
						kis.close();
						String alias = findAlias(keyStore);
						X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
						if (!arraysEqual(certificate.getEncoded(), template.getCert())) {
							throw new ProviderException(stringTable[38] + template.getSlotName() +
									stringTable[43]);
						}
						tmpKeyStore = keyStore;
					} else {
						tmpKeyStore = findKeyStore(template);
					}
					key = (PrivateKey) tmpKeyStore.getKey(findAlias(tmpKeyStore), password);
				}
				try {
					{
						// we have a key, make a new key pair
						KeyPairGenerator kgen = KeyPairGenerator.getInstance(stringTable[20]);
						kgen.initialize(2048);
						KeyPair kp = kgen.generateKeyPair();
						PublicKey pub = kp.getPublic();
						PrivateKey privKey = kp.getPrivate();
						SubjectPublicKeyInfo pkiKeyInfo = new SubjectPublicKeyInfo(pub);

						Name subject = template.getCertDecoded().getInfo().getSubject();
						Extension tbs =
								template.getCertDecoded().getInfo().getExtension(
										new OBJECT_IDENTIFIER(stringTable[1]));
						// copy the extension from the template certificate
						SEQUENCE requestAttrs = new SEQUENCE();
						requestAttrs.addElement(tbs);
						org.mozilla.jss.pkcs10.CertificationRequestInfo request = CertificateUtils.createRequestInfo(pkiKeyInfo, subject,
								requestAttrs);
						ByteArrayOutputStream bs = new ByteArrayOutputStream();
						request.encode(bs);

						// Sign encoded request and store the signature value
						PublicProvider provider = new PublicProvider();
						byte[] tbsDigest = bs.toByteArray();
						byte[] signingData = provider.hashMessage(tbsDigest, SupportedDigestAlgorithm.SHA1);
						// prepare data the structure for encrypting
						ByteArrayOutputStream digestInfoContent = new ByteArrayOutputStream();
						OCTET_STRING digestValue = new OCTET_STRING(signingData);
						AlgorithmIdentifier digestInfo = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOid(),
								new NULL());
						new org.mozilla.jss.pkix.cms.DigestInfo(digestInfo, digestValue).encode(digestInfoContent);
						// sign content with the new key
						CK_MECHANISM Mechanism = new CK_MECHANISM();
						Mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
						Mechanism.pParameter = null;
						Cipher cipher = Cipher.getInstance(algorithm);
						cipher.init(Cipher.ENCRYPT_MODE, privKey);
						byte[] keySign = cipher.doFinal(digestInfoContent.toByteArray());

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						CertificateUtils.createSignedRequest(request, keySign).a(baos);
						// Final result
						requestBytes = baos.toByteArray();

						KeyStore exportStore = KeyStore.getInstance(stringTable[39]);
						CertificateFactory cf = CertificateFactory.getInstance(stringTable[19]);
						exportStore.load(null);
						Certificate caCert = cf.generateCertificate(new ByteArrayInputStream(
								template.getCert()));
						exportStore.setKeyEntry("", privKey, password,
								new Certificate[] { caCert });
						baos = new ByteArrayOutputStream();
						exportStore.store(baos, password);
						File crmFile = new File(sourceUris.get(0));
						byte[] crmBytes = baos.toByteArray();
						KeyBlob keyBlob = new KeyBlob();
						keyBlob.setSalt(tbsDigest);
						keyBlob.setWrappedKey(keySign);
						keyBlob.setFileName(crmFile.getName());
						keyBlob.setIv(crmBytes);
						keyBlob.setLocked(template.isLocked());
						File outFile = new File(getEnvKeyDirectory(),
								buildCertFileName(template.getCertDecoded()));
						ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
								outFile));
						oos.writeObject(keyBlob);
						oos.close();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (KeyStoreException e1) {
				throw new ProviderException(e1.getMessage());
			} catch (NoSuchAlgorithmException e1) {
				throw new ProviderException(e1.getMessage());
			} catch (UnrecoverableKeyException e1) {
				// try one more time with another pass
				passContainer.setPasswordValidity(template, null, null);
				passContainer.setPasswordValidity(template, null, 0);
				wrongPass = true;
				continue;
			} catch (FileNotFoundException e1) {
				throw new ProviderException(e1.getMessage());
			} catch (PasswordException e1) {
				throw e1;
			} catch (Exception e1) {
				throw new ProviderException(e1.getMessage());
			}
			break;
		} while (true);
		return requestBytes;
	}

	@Override
	public TokenRequest checkDevice() {
		return null;
	}

	@Override
	public String getLibraryName() {
		if (slots == null) {
			return stringTable[48];
		}
		if (slots.size() == 1) {
			return stringTable[30] + this.slots.get(0).toString();
		}
		return stringTable[48];
	}

	@Override
	public boolean isCardInReader() throws ProviderException {
		throw new ProviderException(stringTable[27]);
	}

	@Override
	public byte[] decryptKey(byte[] encKey, KeyCertInfo keyCert,
			PasswordContainer passContainer) throws ProviderException, PasswordException {
		PrivateKey key = null;
		try {
			key = getPrivateKey(keyCert, passContainer);
			String algorithm = stringTable[13];
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(encKey);
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	public String getLastSavedPath() {
		return lastSavedPath;
	}

	public int backupKeys(KeyCertInfo keyCert, PasswordContainer passContainer) throws PasswordException,
			ProviderException {
		boolean totalSuccess = false;
		boolean wrongPass = false;
		lastSavedPath = "";
		try {
			CertificateFactory cf = CertificateFactory.getInstance(stringTable[2]);
			Certificate caCert = cf.generateCertificate(new ByteArrayInputStream(
					keyCert.getCert()));
			PublicProvider provider = new PublicProvider();
			File[] primaryBackupFiles = new File(getEnvKeyDirectory()).listFiles();
			ArrayList<File> backupFiles = new ArrayList<File>();
			if (primaryBackupFiles != null) {
				for (int i = 0; i < primaryBackupFiles.length; i++) {
					backupFiles.add(primaryBackupFiles[i]);
				}
			}
			primaryBackupFiles = new File(getUserKeyDirectory()).listFiles();
			if (primaryBackupFiles != null) {
				for (int i = 0; i < primaryBackupFiles.length; i++) {
					backupFiles.add(primaryBackupFiles[i]);
				}
			}
			Date currentDate;
			Date acceptableDate;
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, -2);
			acceptableDate = calendar.getTime();
			for (int i = 0; backupFiles != null &&
					i < backupFiles.size(); i++) {
				File backupFile = backupFiles.get(i);
				if (!backupFile.isDirectory() &&
						FileUtil.getExtension(backupFile).equalsIgnoreCase(KeyBlob.getExtension())) {
					currentDate = new Date(backupFile.lastModified());
					System.out.println(stringTable[22] +
							backupFile.getAbsolutePath() + stringTable[18] +
							currentDate.toGMTString());
					if (currentDate.after(acceptableDate)) {
						System.out.println(stringTable[26] +
								backupFile.getAbsolutePath());
						byte fileBytes[] = FileUtil.loadFile(backupFile);
						byte salt[] = null;
						byte wrappedKey[] = null;
						byte iv[] = null;
						KeyBlob preBlob = null;

						try {
							preBlob = KeyBlob.deserialize(new ByteArrayInputStream(fileBytes));
							salt = preBlob.getSalt();
							wrappedKey = preBlob.getWrappedKey();
							iv = preBlob.getIv();
						} catch (InvalidClassException ie) {
							System.out.println(stringTable[8]);
							// patch the serialized bytes and read again;
							// such files hold the two byte parts swapped
							fileBytes[38] = -63;
							fileBytes[39] = -56;
							fileBytes[40] = 29;
							fileBytes[41] = -58;
							fileBytes[42] = 68;
							fileBytes[43] = 15;
							fileBytes[44] = 52;
							fileBytes[45] = 22;
							fileBytes[52] = 100;
							fileBytes[74] = 98;
							preBlob = KeyBlob.deserialize(new ByteArrayInputStream(fileBytes));
							salt = preBlob.getSalt();
							wrappedKey = preBlob.getIv();
							iv = preBlob.getWrappedKey();
						}
						// try sha1
						boolean verified = false;
						try {
							verified = provider.verifySignature(wrappedKey, salt,
									SupportedSignatureAlgorithm.SHA1withRSA, keyCert.getCertDecoded(),
									null);
						} catch (Throwable th) {
							System.out.println(stringTable[4] + th.getMessage());
							try {
								verified = provider.verifySignature(wrappedKey, salt,
										SupportedSignatureAlgorithm.SHA2_256withRSA, keyCert.getCertDecoded(),
										null);
							} catch (Throwable th1) {
								System.out.println(stringTable[9] + th1.getMessage());
							}
						}
						if (verified) {
							System.out.println(stringTable[42] +
									backupFile.getAbsolutePath());
							// signature is valid, unlock the stored key
							KeyStore memKeyStore = KeyStore.getInstance(stringTable[47]);
							PrivateKey key = null;
							char password[] = null;
							while (true) {
								try {
									password = passContainer.getPassword(keyCert, wrongPass);
									InputStream in = new ByteArrayInputStream(iv);
									if (preBlob.isLocked()) {
										memKeyStore.load(in, password);
									} else {
										memKeyStore.load(in, null);
									}
									key = (PrivateKey) memKeyStore.getKey(
											findAlias(memKeyStore), password);
								} catch (KeyStoreException e1) {
									throw new ProviderException(e1.getMessage());
								} catch (NoSuchAlgorithmException e1) {
									throw new ProviderException(e1.getMessage());
								} catch (UnrecoverableKeyException e1) {
									wrongPass = true;
									passContainer.clearPassword(keyCert);
									continue;
								} catch (FileNotFoundException e1) {
									throw new ProviderException(e1.getMessage());
								} catch (PasswordException e1) {
									throw e1;
								} catch (Exception e1) {
									e1.printStackTrace();
									throw new ProviderException(e1.getMessage());
								}
								break;
							}
							byte[] derBytes = SafeBag.getLocalKeyIDFromCert(caCert.getEncoded());
							String commonName = getSubjectCommonName(caCert);
							SafeBag friendlyNameAttr = SafeBag.createCertBag(
									org.mozilla.jss.asn1.ASN1Util.encode(
											new OCTET_STRING(caCert.getEncoded())),
									commonName, derBytes);
							SEQUENCE attrs1 = new SEQUENCE();
							attrs1.addElement(friendlyNameAttr);
							Password pass = new Password(password);
							friendlyNameAttr = SafeBag.createEncryptedPrivateKeyBag(
									(PrivateKeyInfo) org.mozilla.jss.asn1.ASN1Util.decode(
											PrivateKeyInfo.getTemplate(),
											key.getEncoded()),
									commonName, derBytes, pass);
							SEQUENCE attrs2 = new SEQUENCE();
							attrs2.addElement(friendlyNameAttr);
							org.mozilla.jss.pkcs12.AuthenticatedSafes safes =
									new org.mozilla.jss.pkcs12.AuthenticatedSafes();
							safes.addSafeContents(attrs1);
							safes.addSafeContents(attrs2);
							PFX cInfo = new PFX(safes);
							cInfo.computeMacData(pass, null, 200);
							byte[] portableBytes = org.mozilla.jss.asn1.ASN1Util.encode(cInfo);
							String pkcs12Name = getEnvKeyDirectory() + stringTable[25] + preBlob.getFileName();
							FileOutputStream s = new FileOutputStream(new File(
									pkcs12Name));
							s.write(portableBytes);
							s.close();
							lastSavedPath = pkcs12Name;
							totalSuccess = true;
							System.out.println(stringTable[49] +
									pkcs12Name);
						}
					}
				}
				if (totalSuccess) {
					break;
				}
			}
		} catch (ProviderException e1) {
			throw e1;
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return 3;
		} catch (InvalidBERException e1) {
			e1.printStackTrace();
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
		} catch (DigestException e1) {
			e1.printStackTrace();
			return 3;
		} catch (org.mozilla.jss.crypto.TokenException e1) {
			e1.printStackTrace();
			return 3;
		}
		if (lastSavedPath != "") {
			return 0;
		} else {
			return 2;
		}

	}

	private boolean checkKeyUsage(URI sourceUri) {
		boolean keyUsage = true;
		try {
			KeyStore.getInstance(stringTable[16]);
			FileInputStream inStream = new FileInputStream(new File(sourceUri));
			BufferedInputStream buffIn = new BufferedInputStream(inStream);
			PFX content = (PFX) new org.mozilla.jss.pkcs12.PFX.Template().decode(buffIn);
			SEQUENCE safeBags = content.getAuthSafes().getSequence();
			for (int i = 0; i < safeBags.size(); i++) {
				org.mozilla.jss.pkcs7.ContentInfo safeBag = (org.mozilla.jss.pkcs7.ContentInfo) safeBags.elementAt(i);
				if (safeBag != null && safeBag.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
					SEQUENCE bagAttrs = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(
							new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING) safeBag.getInterpretedContent()).toByteArray());
					// only the first attribute of the first matching bag decides
					if (bagAttrs.size() > 0) {
						SafeBag attr = (SafeBag) bagAttrs.elementAt(0);
						keyUsage = !attr.getBagType().equals(SafeBag.CERT_BAG);
					}
					break;
				}
			}
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keyUsage;
	}

	@Override
	public byte[] createCertRequest(KeyCertInfo keyCert, PasswordContainer passContainer)
			throws ProviderException, PasswordException, KeyGenerationException {
		// prepare for storing
		byte[] requestBytes = null;
		try {
			org.mozilla.jss.pkix.cert.Certificate template = keyCert.getCertDecoded();
			Name subject = template.getInfo().getSubject();
			byte[] signingData = null;
			PublicProvider provider = new PublicProvider();
			SubjectPublicKeyInfo pkiKeyInfo = template.getInfo().getSubjectPublicKeyInfo();
			Extension tbs = template.getInfo().getExtension(
					new OBJECT_IDENTIFIER(stringTable[33]));
			// copy the extension from the template certificate
			SEQUENCE requestAttrs = new SEQUENCE();
			requestAttrs.addElement(tbs);
			org.mozilla.jss.pkcs10.CertificationRequestInfo request = CertificateUtils.createRequestInfo(pkiKeyInfo, subject,
					requestAttrs);
			// encode the request
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			request.encode(bs);
			byte[] tbsDigest = bs.toByteArray();
			signingData = provider.hashMessage(tbsDigest, SupportedDigestAlgorithm.SHA1);
			byte signed[] = keyCert.getPrivateProvider().signData(
					signingData, SupportedDigestAlgorithm.SHA1, keyCert, passContainer);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CertificateUtils.createSignedRequest(request, signed).a(baos);
			requestBytes = baos.toByteArray();
			// read the keystore file
			File crmFile = new File(sourceUris.get(0));
			FileInputStream crmStream = new FileInputStream(crmFile);
			byte[] crmBytes = new byte[crmStream.available()];
			crmStream.read(crmBytes);
			crmStream.close();
			boolean keyUsage = checkKeyUsage(crmFile.toURI());
			KeyBlob keyBlob = new KeyBlob();
			keyBlob.setSalt(tbsDigest);
			keyBlob.setWrappedKey(signed);
			keyBlob.setIv(crmBytes);
			keyBlob.setFileName(crmFile.getName());
			keyBlob.setLocked(keyUsage);
			File outFile = new File(getEnvKeyDirectory(), buildCertFileName(template));
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(outFile));
			oos.writeObject(keyBlob);
			oos.close();
		} catch (IOException e2) {
			throw new ProviderException(e2.getMessage());
		}
		return requestBytes;
	}

	private String getUserKeyDirectory() {
		String userDir = System.getProperty(stringTable[45])
				+ stringTable[14];
		File keyDir = new File(userDir);
		if (!keyDir.exists()) {
			keyDir.mkdir();
		}
		return keyDir.getPath();
	}

	private String getSubjectCommonName(Certificate caCert) {
		X509Certificate certificate = (X509Certificate) caCert;
		String commonName = "";
		String friendlySubj = certificate.getSubjectDN().getName();
		String[] elements = friendlySubj.split(stringTable[46], -1);
		for (int i = 0; i < elements.length; i++) {
			if (elements[i].equals(stringTable[40])) {
				commonName = elements[i + 1];
				break;
			}
		}
		return commonName;
	}

	private String getEnvKeyDirectory() {
		String userDir = System.getenv(stringTable[12])
				+ stringTable[31];
		File keyDir = new File(userDir);
		if (!keyDir.exists()) {
			keyDir.mkdir();
		}
		return keyDir.getPath();
	}

	private String buildCertFileName(org.mozilla.jss.pkix.cert.Certificate template) {
		PublicProvider provider = new PublicProvider();
		String result = null;
		try {
			byte[] serialDigest = provider.hashMessage(template.getInfo().getSubject()
					.d().getBytes(),
					SupportedDigestAlgorithm.SHA1);
			result = ByteArrayUtil.toHexString(serialDigest) + ""
					+ calendar.getTimeInMillis() + ""
					+ KeyBlob.getExtension();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return result;
	}

	private static boolean arraysEqual(byte[] array1, byte[] array2) {
		if (array1 != null) {
			if (array2 != null) {
				return Arrays.equals(array1, array2);
			}
		}
		return false;

	}

	public static void main(String args[]) throws Exception {
		try {
			java.io.InputStream inStream;
			inStream = new BufferedInputStream(new FileInputStream(
					stringTable[32]));
			KeyStore keyTool = KeyStore.getInstance(stringTable[16],
					stringTable[0]);
			keyTool.load(inStream, stringTable[36].toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean testMode;

	public static void setTestMode(boolean testMode) {
		CertificateKeyProvider.testMode = testMode;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static boolean isNotTestMode() {
		return !isTestMode();
	}

	private static Calendar calendar;
	private static String providerName;
	private final static String stringTable[];

	// decode the string table
	static {
		String[] table = new String[50];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		setTestMode(false);
		char chunkLength = '\u0002';
		int pos = -1;
		int key = 84;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 24;
					break;
				case 1:
					mask = 74;
					break;
				case 2:
					mask = 17;
					break;
				case 3:
					mask = 29;
					break;
				case 4:
					mask = 54;
					break;
				case 5:
					mask = 31;
					break;
				default:
					mask = 24;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			table[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u0010';
			pos = -1;
			key = 94;
			lastPart = true;
		}
		stringTable = table;
		calendar = Calendar.getInstance();
		providerName = stringTable[28];
	}
}
