package pl.com.galmelix.crypto.provider.filestore;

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
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyStoreSource;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.ILockedPrivateProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;
import pl.com.galmelix.cert.CertUtils;
import pl.com.galmelix.timestamp.CmsHelper;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.FileUtil;

public class FileKeyStoreProvider implements CryptoProvider, ILockedPrivateProvider {
	private static Calendar startTime;
	private static String providerName;
	private static XmlNodeHolder[] guard;

	public void setPassword(char[] password) {
		this.password = password;
	}

	/** Finds key file entry with given identifier */
	private KeyStoreSource findKeyFile(String identifier) {
		for (KeyStoreSource keyFile : keyFiles) {
			if (identifier.equals(keyFile.getName())) {
				return keyFile;
			}
		}
		return null;
	}

	@Override
	public synchronized void open() throws ProviderException {
		if (!closed) {
			return;
		}
		keyFiles.clear();
		keyCertInfos.clear();
		for (URI uri : sourceUris) {
			if (uri.isAbsolute()) {
				if (uri.toASCIIString().toLowerCase().startsWith(strings[45])) {
					try {
						byte[] bytes = DataReader.fetchBytes(uri.toURL());
						if (!certificateBytes.contains(bytes)) {
							certificateBytes.add(bytes);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (isDirectoryUri(uri)) {
					for (URI file : expandUri(uri)) {
						this.addKeyFile(new KeyStoreSource(new File(file)), password);
					}
				} else {
					this.addKeyFile(new KeyStoreSource(new File(uri)), password);
				}
			} else {
				// relative locations are looked up in several base directories
				for (URI file : fallbackUris(uri)) {
					if (isDirectoryUri(file)) {
						for (URI file2 : expandUri(file)) {
							this.addKeyFile(new KeyStoreSource(new File(file2)), password);
						}
					} else {
						this.addKeyFile(new KeyStoreSource(new File(file)), password);
					}
				}
			}
		}

		// Try to load key files provided in certificate data
		for (byte[] certificateBytes : certificateBytes) {
			this.addKeyFile(new KeyStoreSource(certificateBytes), password);
		}
		keyCertInfos.addAll(loadKeyCertInfos());
		closed = false;
	}

	private boolean closed = false;

	@Override
	public synchronized List<KeyCertInfo> getKeyCertList() {
		return keyCertInfos;
	}

	@Override
	public synchronized void close() {
		keyFiles.clear();
		keyCertInfos.clear();
		closed = true;
	}

	protected ArrayList<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();

	@Override
	public byte[] signData(byte[] messageDigest,
			SupportedDigestAlgorithm algorithm,
			KeyCertInfo keyCertInfo,
			PasswordContainer passwordContainer) throws ProviderException, PasswordException {
		final String signatureAlgorithm = strings[16];
		PrivateKey privateKey = loadPrivateKey(keyCertInfo, passwordContainer);
		try {
			String alg = keyCertInfo.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString();
			if (alg.equalsIgnoreCase(strings[10])) {
				Signature sig = Signature.getInstance(strings[41]);
				sig.initSign(privateKey);
				sig.update(messageDigest);
				return sig.sign();
			} else if (alg.equalsIgnoreCase(strings[28])) {
				Signature sig = Signature.getInstance(strings[24]);
				sig.initSign(privateKey);
				sig.update(messageDigest);
				return sig.sign();
			} else {
				messageDigest = ASN1Utils.encodeDigestInfo(messageDigest, algorithm);
				return signBytes(privateKey, messageDigest, signatureAlgorithm);
			}
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	protected byte[] signBytes(PrivateKey key, byte[] messageDigest, String algorithm) throws Exception {
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(messageDigest);
	}

	/**
	 * Finds the loaded key store whose certificate matches the selected one.
	 */
	protected KeyStore findKeyStore(KeyCertInfo keyCertInfo) throws Exception {
		for (KeyStore ks : keyStores) {
			X509Certificate x509certificate = (X509Certificate) ks.getCertificate(this.findAlias(ks));
			if (bytesEqual(x509certificate.getEncoded(), keyCertInfo.getCert())) {
				return ks;
			}
		}
		return null;
	}

	protected KeyStore[] keyStores;

	private char[] password = null;

	private String aliasName = "";

	protected String findAlias(KeyStore ks) throws KeyStoreException {
		if (ks.containsAlias(aliasName)) {
			return aliasName;
		}
		Enumeration<String> aliases = ks.aliases();
		if (!aliases.hasMoreElements()) {
			aliasName = null;
			throw new KeyStoreException(strings[35]);
		}
		return aliases.nextElement();
	}

	private boolean hasKeyUsage(KeyStoreSource file) throws InvalidBERException, IOException {
		boolean ku = false;
		InputStream is = null;
		try {
			is = new BufferedInputStream(file.openStream());
			PFX decSignerInfo = (PFX) new PFX.Template().decode(is);
			SEQUENCE en = decSignerInfo.getAuthSafes().getSequence();
			for (int i = 0; i < en.size(); i++) {
				org.mozilla.jss.pkcs7.ContentInfo e = (org.mozilla.jss.pkcs7.ContentInfo) en.elementAt(i);
				if (e != null && e.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
					SEQUENCE o = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING) e
							.getInterpretedContent()).toByteArray());
					for (int j = 0; j < o.size(); j++) {
						SafeBag elem = (SafeBag) o.elementAt(j);
						boolean extKU = elem.getBagType().equals(SafeBag.CERT_BAG);
						if (extKU) {
							ku = false;
							break;
						}
						ku = true;
					}
					// only the first data content is examined
					break;
				}
			}
		} finally {
			if (is != null)
				is.close();
		}
		return ku;
	}

	/**
	 * Builds key and certificate entries for all loaded key files. Files
	 * whose key is locked get an entry for each certificate or key alias.
	 * 
	 * @return list of found entries
	 */
	protected List<KeyCertInfo> loadKeyCertInfos() throws ProviderException {
		List<KeyCertInfo> resultList = new ArrayList<KeyCertInfo>();
		try {
			List<KeyStore> tmpStores = new ArrayList<KeyStore>();
			for (KeyStoreSource kFile : keyFiles) {
				boolean isKeyUsage = hasKeyUsage(kFile);
				KeyStore keyStore = kFile.loadKeyStore(password);
				if (!isKeyUsage) {
					// select certificate relating to this key
					X509Certificate x509certificate = (X509Certificate) keyStore.getCertificate(this
							.findAlias(keyStore));
					if (x509certificate != null) {
						KeyCertInfo kcInfo = new KeyCertInfo();
						kcInfo.setSlotID(-1L);
						kcInfo.setCert(x509certificate.getEncoded());
						kcInfo.setCertID(null);
						kcInfo.setSlotName(kFile.getName());
						kcInfo.setPrivateProvider(this);
						kcInfo.setCertOrigin(strings[1]);
						resultList.add(kcInfo);
						tmpStores.add(keyStore);
					} else {
						System.out.println(strings[32] + kFile.toString() + strings[17]);
					}
				} else {
					Enumeration<String> aliases = Collections.enumeration(Collections.<String> list(keyStore
							.aliases()));
					while (aliases.hasMoreElements()) {
						String nextElement = aliases.nextElement();
						if ((keyStore.isCertificateEntry(nextElement))
								|| (keyStore.isKeyEntry(nextElement))) {
							KeyCertInfo kcInfo = new KeyCertInfo();
							kcInfo.setSlotID(-1L);
							kcInfo.setCertID(nextElement.getBytes());
							kcInfo.setSlotName(kFile.getName());
							kcInfo.setLockedPrivateProvider(this);
							kcInfo.setLocked(true);
							kcInfo.setCertOrigin(strings[1]);
							resultList.add(kcInfo);
							tmpStores.add(keyStore);
						}
					}
				}
			}
			keyStores = new KeyStore[tmpStores.size()];
			tmpStores.toArray(keyStores);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidBERException e) {
			e.printStackTrace();
		}
		return resultList;
	}

	@Override
	public boolean unlock(char[] password, KeyCertInfo kcInfo) {
		try {
			KeyStoreSource kFile = this.findKeyFile(kcInfo.getSlotName());
			KeyStore keyStore = kFile.loadKeyStore(password);

			X509Certificate x509cert = (X509Certificate) keyStore.getCertificate(new String(kcInfo.getCertID()));
			kcInfo.setSlotID(-1L);
			kcInfo.setCert(x509cert.getEncoded());
			kcInfo.setCertID(null);
			kcInfo.setPrivateProvider(this);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean isHardware() {
		return false;
	}

	@Override
	public boolean hasPrivateKey(KeyCertInfo keyCertInfo) {
		return true;
	}

	private List<URI> sourceUris = new ArrayList<URI>();

	public synchronized void setSourceUris(List<URI> sourceUris) {
		if (sourceUris != null) {
			this.sourceUris.clear();
			this.sourceUris.addAll(sourceUris);
		}
		this.closed = true;
	}

	private List<byte[]> certificateBytes = new ArrayList<byte[]>();

	public synchronized void setCertificateBytes(List<byte[]> certificateBytes) {
		if (certificateBytes != null) {
			this.certificateBytes.clear();
			this.certificateBytes.addAll(certificateBytes);
		}
		closed = true;
	}

	public static String getProviderName() {
		return providerName;
	}

	/** The obfuscator's switch {@link KeyStoreData#deserialize} reads: unset, its ordinary path. */
	public static XmlNodeHolder[] getGuard() {
		return guard;
	}

	protected boolean isDirectoryUri(URI file) {
		File tmp;
		if (file.isAbsolute()) {
			tmp = new File(file);
		} else {
			tmp = new File(file.getRawPath());
		}
		return tmp.isDirectory();
	}

	/**
	 * Adds the key file to the list if its key store can be loaded.
	 */
	protected void addKeyFile(KeyStoreSource keyStoreSource, char[] password) {
		try {
			// initial verification
			keyStoreSource.loadKeyStore(password);
			if (keyFiles.contains(keyStoreSource))
				return;
			keyFiles.add(keyStoreSource);
		} catch (FileNotFoundException e) {
			System.out.println(keyStoreSource.toString() + strings[38]);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String[] strings;
	static {
		String[] decoded = new String[50];
		int count = 0;
		// Two packed tables, each entry preceded by its length, decoded with different keys
		String packed = "";
		int packedLength = ""
				.length();
		char entryLength = '\u0003';
		int position = -1;
		int key = 29;
		boolean lastTable = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + entryLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 100;
					break;
				case 1:
					mask = 18;
					break;
				case 2:
					mask = 58;
					break;
				case 3:
					mask = 64;
					break;
				case 4:
					mask = 40;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 74;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += entryLength) < packedLength) {
				entryLength = packed.charAt(position);
				continue;
			}
			if (lastTable) {
				break;
			}
			packed = "";
			packedLength = ""
					.length();
			entryLength = '\u001f';
			position = -1;
			key = 33;
			lastTable = true;
		}
		strings = decoded;
		startTime = Calendar.getInstance();
		providerName = strings[20];
	}

	protected URI[] expandUri(URI directoryUri) {
		List<URI> result = new ArrayList<URI>();
		if (directoryUri.isAbsolute()) {
			File dir = new File(directoryUri);
			if (dir.isDirectory()) {
				for (File f : dir.listFiles()) {
					if (f.isFile()) {
						if (f.getAbsolutePath().toUpperCase().endsWith(strings[0])) {
							result.add(f.toURI());
						}
					}
				}
			}
		}
		return result.toArray(new URI[result.size()]);
	}

	protected URI[] fallbackUris(URI directoryUri) {
		System.out.println(strings[47]);
		try {
			File userDir = new File(getBaseDirectory(), directoryUri.getPath());
			String tomcatHome = System.getProperty(strings[3]);
			File tomcatDir = new File(tomcatHome, directoryUri.getPath());
			File rootDir = new File(directoryUri.getPath());
			return new URI[] { userDir.toURI(), tomcatDir.toURI(), rootDir.toURI() };
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new URI[] {};
	}

	protected String getBaseDirectory() throws URISyntaxException {
		String path = FileKeyStoreProvider.class.getProtectionDomain().getCodeSource().getLocation().toString();
		path = new File(new java.net.URI(path).getPath()).getAbsolutePath();
		if (path.endsWith(strings[49])) {
			int i = path.lastIndexOf('/');
			if (i == -1) {
				i = path.lastIndexOf('\\');
			}
			path = path.substring(0, i);
		}
		return path;
	}

	@Override
	public ProviderSettings generateKey(KeyCertInfo certInfo, PasswordContainer passwordContainer)
			throws ProviderException, PasswordException {
		final String signatureAlgorithm = strings[16];
		final String keyPairAlgorithm = strings[46];
		ProviderSettings result = new ProviderSettings();
		byte[] data = null;
		byte[] signature = null;
		char[] password = null;
		KeyStore keyStore = null;
		PrivateKey peerPriv;
		for (boolean invalidDevice = false;;) { // Password retry loop.
			try {
				password = passwordContainer.getPassword(certInfo, invalidDevice);
				keyStore = KeyStore.getInstance(strings[27]);
				if (certInfo.hasLockedPrivateprovider()) {
					String fileName = certInfo.getSlotName();
					URI url = new URI(fileName);
					FileInputStream fis = new FileInputStream(new File(url));
					keyStore.load(fis, password);
					fis.close();
					X509Certificate x509cert = (X509Certificate) keyStore.getCertificate(findAlias(keyStore));
					// verify
					if (!bytesEqual(x509cert.getEncoded(), certInfo.getCert())) {
						throw new ProviderException(
								strings[4] + certInfo.getSlotName() + strings[5]);
					}
				} else {
					keyStore = this.findKeyStore(certInfo);
				}
				peerPriv = (PrivateKey) keyStore.getKey(findAlias(keyStore), password);
				break;
			} catch (KeyStoreException e) {
				throw new ProviderException(e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				throw new ProviderException(e.getMessage());
			} catch (UnrecoverableKeyException e) {
				passwordContainer.setPasswordValidity(certInfo, null, null);
				passwordContainer.setPasswordValidity(certInfo, null, 0);
				// retry input
				invalidDevice = true;
			} catch (FileNotFoundException e) {
				throw new ProviderException(e.getMessage());
			} catch (PasswordException e) {
				throw e;
			} catch (Exception e) {
				throw new ProviderException(e.getMessage());
			}
		}
		try {
			// Generate KeyPair, select public key and save encoded data
			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(keyPairAlgorithm);
			keyPairGen.initialize(2048);
			KeyPair keyPair = keyPairGen.generateKeyPair();
			PublicKey publicKey = keyPair.getPublic();
			PrivateKey privateKey = keyPair.getPrivate();
			SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(publicKey);
			// select parameters
			Name tmp = certInfo.getCertDecoded().getInfo().getSubject();
			Extension extension = certInfo.getCertDecoded().getInfo().getExtension(new OBJECT_IDENTIFIER(strings[6]));
			SEQUENCE extensions = new SEQUENCE();
			extensions.addElement(extension);
			// prepare certificate request
			org.mozilla.jss.pkcs10.CertificationRequestInfo certificationRequest = CertUtils.createRequest(spki, tmp, extensions);
			ByteArrayOutputStream requestOutputStream = new ByteArrayOutputStream();
			certificationRequest.encode(requestOutputStream);
			PublicProvider publicProvider = new PublicProvider();
			data = requestOutputStream.toByteArray();
			// data to be signed
			byte[] digestData = publicProvider.hashMessage(data, SupportedDigestAlgorithm.SHA1);
			ByteArrayOutputStream digestOutputStream = new ByteArrayOutputStream();
			// prepare for signing
			OCTET_STRING osd = new OCTET_STRING(digestData);
			// encode the digest together with its algorithm identifier
			AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOid(), new NULL());
			new org.mozilla.jss.pkix.cms.DigestInfo(algorithmIdentifier, osd).encode(digestOutputStream);
			// sign
			CK_MECHANISM ckMechanism = new CK_MECHANISM();
			ckMechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
			ckMechanism.pParameter = null;

			Cipher cipher = Cipher.getInstance(signatureAlgorithm);
			cipher.init(Cipher.ENCRYPT_MODE, privateKey);

			byte[] signedDigest = cipher.doFinal(digestOutputStream.toByteArray());
			ByteArrayOutputStream pkcs10OutputStream = new ByteArrayOutputStream();
			// build the signed request
			CmsHelper.buildContentInfo(certificationRequest, signedDigest).encode(pkcs10OutputStream);
			signature = pkcs10OutputStream.toByteArray();
			// export a new key pair.
			KeyStore exportKeyStore = KeyStore.getInstance(strings[15]);
			exportKeyStore.load(null);
			Certificate certificate = CertificateFactory.getInstance(strings[26])
					.generateCertificate(new ByteArrayInputStream(certInfo.getCert()));
			exportKeyStore.setKeyEntry("", privateKey, password, new java.security.cert.Certificate[] { certificate });
			ByteArrayOutputStream keyStoreOutputStream = new ByteArrayOutputStream();
			exportKeyStore.store(keyStoreOutputStream, password);

			// encode to save as a file in internal format.
			File sourceFile = new File(sourceUris.get(0));
			byte[] requestBytes = keyStoreOutputStream.toByteArray();
			KeyStoreData entry = new KeyStoreData();
			entry.setWrappedKey(data);
			entry.setSalt(signedDigest);
			entry.setLabel(sourceFile.getName());
			entry.setCipherText(requestBytes);
			entry.setExportable(certInfo.isLocked());
			File tmpDir = new File(getKeyDirectory(), buildFileName(certInfo.getCertDecoded()));
			try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(tmpDir))) {
				oos.writeObject(entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		result.setData(signature);
		return result;
	}

	@Override
	public boolean isCardInReader() throws ProviderException {
		throw new ProviderException(strings[29]);
	}

	@Override
	public byte[] decryptKey(byte[] encryptedKey, KeyCertInfo keyCertInfo, PasswordContainer passwordContainer)
			throws ProviderException, PasswordException {
		final String keyAlgorithm = strings[12];
		try {
			PrivateKey privateKey = loadPrivateKey(keyCertInfo, passwordContainer);
			Cipher cipher = Cipher.getInstance(keyAlgorithm);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			return cipher.doFinal(encryptedKey);
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
	}

	/**
	 * Retrieves the private key for keyCertInfo from its key store, asking
	 * again for the password while it is wrong.
	 * 
	 * @return PrivateKey
	 */
	private PrivateKey loadPrivateKey(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer)
			throws ProviderException, PasswordException {
		PrivateKey peerPriv = null;
		for (boolean invalidDevice = false;;) {
			try {
				char[] password = passwordContainer.getPassword(keyCertInfo, invalidDevice);
				KeyStore keyStore = null;
				if (!keyCertInfo.hasLockedPrivateprovider()) {
					keyStore = this.findKeyStore(keyCertInfo);
				} else {
					String fileName = keyCertInfo.getSlotName();
					KeyStoreSource kFile = this.findKeyFile(fileName);
					keyStore = kFile.loadKeyStore(password);
					X509Certificate x509cert = (X509Certificate) keyStore.getCertificate(this.findAlias(keyStore));
					// verify
					if (!bytesEqual(x509cert.getEncoded(), keyCertInfo.getCert())) {
						throw new ProviderException(
								strings[30] + keyCertInfo.getSlotName() + strings[48]);
					}
				}
				peerPriv = (PrivateKey) keyStore.getKey(findAlias(keyStore), password);
				break;
			} catch (KeyStoreException e) {
				throw new ProviderException(e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				throw new ProviderException(e.getMessage());
			} catch (UnrecoverableKeyException e) {
				passwordContainer.clearPassword(keyCertInfo);
				invalidDevice = true;
			} catch (FileNotFoundException e) {
				throw new ProviderException(e.getMessage());
			} catch (PasswordException e) {
				throw e;
			} catch (Exception e) {
				throw new ProviderException(e.getMessage());
			}
		}
		return peerPriv;
	}

	private String lastSavedPath = "";

	public String getLastSavedPath() {
		return lastSavedPath;
	}

	/**
	 * Looks through the key and certificate directories for saved key store
	 * data not older than two months, verifies its signature with the given
	 * certificate and saves the contained key together with the certificate
	 * as a password protected key store file in the key directory.
	 * 
	 * @return 0 when a file was saved, 2 when none was, 3 on error
	 */
	public int importFiles(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer) throws PasswordException,
			ProviderException {
		int rs = 0;
		lastSavedPath = "";
		try {
			Certificate cert = CertificateFactory.getInstance(strings[18])
					.generateCertificate(new ByteArrayInputStream(keyCertInfo.getCert()));
			PublicProvider publicProvider = new PublicProvider();
			boolean invalidDevice = false;
			File root = new File(this.getKeyDirectory());
			List<File> l = new ArrayList<File>();
			File[] files = root.listFiles();
			File[] filesCert = null;
			boolean whichFiles = false;
			int i = 0;

			Date newestFileDate = null;

			for (;;) {
				if (!whichFiles) {
					i = 0;
					if (files != null) {
						for (i = 0; i < files.length; i++) {
							l.add(files[i]);
						}
					}
					i = 0;
					filesCert = new File(this.getCertDirectory()).listFiles();
					whichFiles = true;
					if (filesCert != null) {
						for (i = 0; i < filesCert.length; i++) {
							l.add(filesCert[i]);
						}
					}
				}

				// Only files modified within the last two months are used.
				Calendar m = Calendar.getInstance();
				m.add(Calendar.MONTH, -2);
				newestFileDate = m.getTime();

				if (l != null) {
					for (int j = 0; j < l.size(); j++) {
						File file = l.get(j);
						if (!file.isDirectory() && FileUtil.getExtension(file).equalsIgnoreCase(KeyStoreData.getDefaultLabel())) {
							Date modificationDate = new Date(file.lastModified());
							System.out.println(strings[40] + file.getAbsolutePath()
									+ strings[23] + modificationDate.toGMTString());
							if (modificationDate.after(newestFileDate)) {
								System.out.println(strings[33] + file.getAbsolutePath());
								byte[] data = null;
								byte[] keyStoreEncoded = null;
								byte[] signature = null;
								byte[] encryptedKeyStore = null;
								KeyStoreData entry = null;
								try {
									data = FileUtil.loadFile(file);
									entry = KeyStoreData.deserialize(new ByteArrayInputStream(data));
									signature = entry.getSalt();
									encryptedKeyStore = entry.getWrappedKey();
									keyStoreEncoded = entry.getCipherText();
								} catch (InvalidClassException e1) {
									// patch the serialized class description and read again
									System.out.println(strings[31]);
									data[38] = (byte) 'Á';
									data[39] = (byte) 'È';
									data[40] = (byte) 29;
									data[41] = (byte) 'Æ';
									data[42] = (byte) 'D';
									data[43] = (byte) 15;
									data[44] = (byte) '4';
									data[45] = (byte) 22;
									data[52] = (byte) 'd';
									data[74] = (byte) 'b';
									entry = KeyStoreData.deserialize(new ByteArrayInputStream(data));
									signature = entry.getSalt();
									encryptedKeyStore = entry.getCipherText();
									keyStoreEncoded = entry.getWrappedKey();
								}
								boolean peerChecked = false;
								try {
									peerChecked = publicProvider.verifySignature(encryptedKeyStore, signature,
											SupportedSignatureAlgorithm.SHA1withRSA, keyCertInfo.getCertDecoded());
								} catch (Throwable e) {
									System.out.println(strings[21]
											+ e.getMessage());
									try {
										peerChecked = publicProvider.verifySignature(encryptedKeyStore, signature,
												SupportedSignatureAlgorithm.SHA2_256withRSA, keyCertInfo.getCertDecoded());
									} catch (Throwable e1) {
										System.out.println(strings[37]
												+ e1.getMessage());
									}
								}
								if (peerChecked) {
									System.out.println(
											strings[44] + file.getAbsolutePath());
									KeyStore exportKeyStore = KeyStore.getInstance(strings[27]);
									char[] password = null;
									PrivateKey key;
									for (;;) { // Password retry loop.
										try {
											password = passwordContainer.getPassword(keyCertInfo, invalidDevice);
											ByteArrayInputStream baos = new ByteArrayInputStream(
													keyStoreEncoded);
											if (entry.isExportable()) {
												exportKeyStore.load(baos, password);
											} else {
												exportKeyStore.load(baos, null);
											}
											key = (PrivateKey) exportKeyStore.getKey(findAlias(exportKeyStore),
													password);
											break;
										} catch (KeyStoreException e) {
											throw new ProviderException(e.getMessage());
										} catch (NoSuchAlgorithmException e) {
											throw new ProviderException(e.getMessage());
										} catch (UnrecoverableKeyException e) {
											// retry with a new password
											passwordContainer.clearPassword(keyCertInfo);
											invalidDevice = true;
										} catch (FileNotFoundException e) {
											throw new ProviderException(e.getMessage());
										} catch (PasswordException e) {
											throw e;
										} catch (Exception e) {
											e.printStackTrace();
											throw new ProviderException(e.getMessage());
										}
									}

									byte[] ski = SafeBag
											.getLocalKeyIDFromCert(cert.getEncoded());
									String alias = getCommonName(cert);
									SafeBag entryCertificate = SafeBag
											.createCertBag(org.mozilla.jss.asn1.ASN1Util.encode(new OCTET_STRING(cert.getEncoded())), alias, ski);
									SEQUENCE keyBag = new SEQUENCE();
									keyBag.addElement(entryCertificate);

									Password pwd = new Password(password);
									PrivateKeyInfo pk = (PrivateKeyInfo) org.mozilla.jss.asn1.ASN1Util.decode(
											PrivateKeyInfo.getTemplate(), key.getEncoded());
									SafeBag entryPk = SafeBag
											.createEncryptedPrivateKeyBag(pk, alias, ski, pwd);
									SEQUENCE keyBagPk = new SEQUENCE();
									keyBagPk.addElement(entryPk);
									org.mozilla.jss.pkcs12.AuthenticatedSafes safeContent = new org.mozilla.jss.pkcs12.AuthenticatedSafes();
									safeContent.addSafeContents(keyBag);
									safeContent.addSafeContents(keyBagPk);
									PFX safeBag = new PFX(
											safeContent);
									safeBag.computeMacData(pwd, null, 200);
									byte[] fileBytes = org.mozilla.jss.asn1.ASN1Util.encode(safeBag);
									String ksFileName = getKeyDirectory()
											+ strings[7] + entry.getLabel();
									try (FileOutputStream ksFos = new FileOutputStream(new File(ksFileName))) {
										ksFos.write(fileBytes);
									}
									lastSavedPath = ksFileName;
									System.out.println(strings[25] + ksFileName);
									break;
								}
							}
						}
					}

				}
				break;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return 3;
		} catch (InvalidBERException e) {
			e.printStackTrace();
			return 3;
		} catch (CertificateException e) {
			e.printStackTrace();
			return 3;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 3;
		} catch (IOException e) {
			e.printStackTrace();
			return 3;
		} catch (KeyStoreException e) {
			e.printStackTrace();
			return 3;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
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
		if (lastSavedPath != "") {
			rs = 0;
		} else {
			rs = 2;
		}
		return rs;
	}

	@Override
	public ProviderSettings createCertRequest(KeyCertInfo certInfo, PasswordContainer passwordContainer)
			throws ProviderException, PasswordException, CodedException {
		ProviderSettings result = new ProviderSettings();
		byte[] signature = null;

		try {
			org.mozilla.jss.pkix.cert.Certificate certificationRequestInfo = certInfo.getCertDecoded();
			Name subject = certificationRequestInfo.getInfo().getSubject();

			PublicProvider publicProvider = new PublicProvider();
			SubjectPublicKeyInfo spki = certificationRequestInfo.getInfo().getSubjectPublicKeyInfo();
			// select parameters
			Extension extension = certificationRequestInfo.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[11]));
			SEQUENCE extensions = new SEQUENCE();
			extensions.addElement(extension);
			// prepare certificate request
			org.mozilla.jss.pkcs10.CertificationRequestInfo certificationRequest = CertUtils.createRequest(spki, subject, extensions);
			ByteArrayOutputStream requestOutputStream = new ByteArrayOutputStream();
			certificationRequest.encode(requestOutputStream);
			byte[] preparedRequestData = requestOutputStream.toByteArray();
			// data to be signed
			byte[] digestedData = publicProvider.hashMessage(preparedRequestData, SupportedDigestAlgorithm.SHA1);
			byte[] signedDigest = certInfo.getPrivateProvider().signData(digestedData, SupportedDigestAlgorithm.SHA1,
					certInfo, passwordContainer);
			ByteArrayOutputStream pkcs10OutputStream = new ByteArrayOutputStream();
			CmsHelper.buildContentInfo(certificationRequest, signedDigest).encode(pkcs10OutputStream);
			signature = pkcs10OutputStream.toByteArray();

			// encode to save as a file in internal format.
			File sourceFile = new File(sourceUris.get(0));
			FileInputStream fis = new FileInputStream(sourceFile);
			byte[] certBytes = new byte[fis.available()];
			fis.read(certBytes);
			fis.close();
			boolean isKeyUsage = hasCodeSigning(sourceFile.toURI());
			KeyStoreData entry = new KeyStoreData();
			entry.setWrappedKey(preparedRequestData);
			entry.setSalt(signedDigest);
			entry.setCipherText(certBytes);
			entry.setLabel(sourceFile.getName());
			entry.setExportable(isKeyUsage);
			File tmpDir = new File(getKeyDirectory(), buildFileName(certificationRequestInfo));
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(tmpDir));
			oos.writeObject(entry);
			oos.close();
		} catch (IOException e) {
			throw new ProviderException(e.getMessage());
		}
		result.setData(signature);
		return result;
	}

	/** Checks the first bag of the first data content in the given key file */
	private boolean hasCodeSigning(URI rootCAredirectFileName) {
		boolean isKeyUsage = true;
		try {
			KeyStore keyStore = KeyStore.getInstance(strings[22]);
			PFX decSignerInfo;
			try (InputStream is = new BufferedInputStream(new FileInputStream(new File(rootCAredirectFileName)))) {
				decSignerInfo = (PFX) new PFX.Template()
						.decode(is);
			}
			SEQUENCE en = decSignerInfo.getAuthSafes().getSequence();
			for (int i = 0; i < en.size(); i++) {
				org.mozilla.jss.pkcs7.ContentInfo e = (org.mozilla.jss.pkcs7.ContentInfo) en
						.elementAt(i);
				if (e != null && e.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
					SEQUENCE o = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(
							new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING) e
									.getInterpretedContent()).toByteArray());
					if (o.size() > 0) {
						SafeBag elem = (SafeBag) o.elementAt(0);
						boolean extKU = elem.getBagType().equals(SafeBag.CERT_BAG);
						if (extKU) {
							isKeyUsage = false;
						} else {
							isKeyUsage = true;
						}
					}
					return isKeyUsage;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isKeyUsage;
	}

	private String getCertDirectory() {
		File dir = new File(System.getProperty(strings[19])
				+ strings[13]);
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir.getPath();
	}

	private String getCommonName(Certificate certificate) {
		String commonName = "";
		X509Certificate x509cert = (X509Certificate) certificate;
		String subject = x509cert.getSubjectDN().getName();
		String[] tmp = subject.split(strings[8], -1);
		for (int i = 0; i < tmp.length; i++) {
			subject = tmp[i];
			if (subject.equals(strings[2])) {
				commonName = tmp[i + 1];
				break;
			}
		}
		return commonName;
	}

	private String getKeyDirectory() {
		String envVar = System.getenv(strings[42]);
		File dir = new File(envVar + strings[14]);
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir.getPath();
	}

	private String buildFileName(org.mozilla.jss.pkix.cert.Certificate certificationRequestInfo) {
		PublicProvider publicProvider = new PublicProvider();
		String fileName = null;
		try {
			byte[] digestedData = publicProvider.hashMessage(certificationRequestInfo.getInfo().getSubject().getRFC1485()
					.getBytes(), SupportedDigestAlgorithm.SHA1);
			fileName = ByteArrayUtil.toHexString(digestedData) + ""
					+ startTime.getTimeInMillis() + "" + KeyStoreData.getDefaultLabel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}

	private static boolean bytesEqual(byte[] first, byte[] second) {
		if (first == null || second == null) {
			return false;
		}
		return Arrays.equals(first, second);
	}

	public static void main(String[] args) throws Exception {
		try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(strings[36]))) {
			KeyStore keyStore = KeyStore.getInstance(strings[27], strings[9]);
			keyStore.load(is, strings[39].toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public TokenRequestBuilder checkDevice() {
		return null;
	}

	@Override
	public String getLibraryName() {
		if (keyFiles == null) {
			return strings[43];
		}
		if (keyFiles.size() == 1) {
			return strings[34] + this.keyFiles.get(0).toString();
		}
		return strings[43];
	}

	private List<KeyStoreSource> keyFiles = new ArrayList<KeyStoreSource>();

	@Override
	public boolean isCloseSessionMode() {
		return true;
	}

	@Override
	public void setCloseSessionMode(boolean closeSessionMode) {
		// implementation empty
	}

}
