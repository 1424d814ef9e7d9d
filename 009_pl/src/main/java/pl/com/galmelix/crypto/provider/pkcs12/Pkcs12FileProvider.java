package pl.com.galmelix.crypto.provider.pkcs12;

import pl.com.galmelix.encoding.NameStrings;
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
import java.util.Iterator;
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
import pl.com.galmelix.cert.CertUtils;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyStoreSource;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.ILockedPrivateProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.xml.AbstractXmlNode;

/**
 * Provider handling software key stores loaded from files or fetched blobs
 */
public class Pkcs12FileProvider implements CryptoProvider, ILockedPrivateProvider {
	
	private String importedPath = "";
	protected ArrayList<KeyCertInfo> keyCertList = new ArrayList<KeyCertInfo>();
	private String alias = "";

	private List<KeyStoreSource> keyFiles = new ArrayList<KeyStoreSource>();
	private List<URI> uris = new ArrayList<URI>();
	private List<byte[]> certBlobs = new ArrayList<byte[]>();
	private char[] password = null;
	protected KeyStore[] keyStores;
	
	public void setPassword(char[] password) {
		this.password = password;
	}

	private KeyStoreSource findKeyFile(String sourceId) {
		for (KeyStoreSource keyFile : keyFiles) {
			if (sourceId.equals(keyFile.getName()))
				return keyFile;
		}
		return null;
	}

	@Override
	public synchronized void open() throws ProviderException {
		if (!needsReload)
			return;
		keyFiles.clear();
		keyCertList.clear();
		
		for (URI uri : this.uris) {
			if (uri.isAbsolute()) {
				if (uri.toASCIIString().toLowerCase().startsWith(decodedStrings[33])) {
					// such URIs are read through DataReader and kept as blobs
					try {
						byte b[] = DataReader.readData(uri);
						if(!this.certBlobs.contains(b)) 
							this.certBlobs.add(b);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
				else if(this.isDirectoryUri(uri)) {
					URI[] candidates = this.listKeyFileUris(uri);
					for(URI fileUri : candidates) {
						this.addKeyFile( new KeyStoreSource(new File(fileUri)), password );
					}
				}
				else {
					this.addKeyFile(new KeyStoreSource(new File(uri)), password);
				}
			}
			else {
				// relative path: try every candidate location
				URI[] candidates = this.candidateUris(uri);
				for(URI fileUri : candidates) {
					if(this.isDirectoryUri(fileUri)) {
						URI[] keyFallbackls = this.listKeyFileUris(fileUri);
						for(URI fileUri1 : keyFallbackls) {
							this.addKeyFile(new KeyStoreSource(new File(fileUri1)), password);
						}
					}
					else {
						this.addKeyFile(new KeyStoreSource(new File(fileUri)), password);
					}
				}
				
			}
		}

		for(byte b[] : this.certBlobs) {
			this.addKeyFile(new KeyStoreSource(b), password);
		}

		keyCertList.addAll(loadKeyCertInfos());
		needsReload = false;
	}

	private boolean needsReload = false;

	@Override
	public synchronized List<KeyCertInfo> getKeyCertList() {
		return keyCertList;
	}

	private PrivateKey loadPrivateKey(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer)	throws ProviderException, PasswordException {
		boolean clearPwd = false;
		do {
			try {
				char[] password = passwordContainer.getPassword(keyCertInfo, clearPwd);
				KeyStore ks;
				if (keyCertInfo.hasLockedPrivateprovider()) {
					KeyStoreSource keyFile = findKeyFile(keyCertInfo.getSlotName());
					ks = keyFile.loadKeyStore(password);
					X509Certificate cert = (X509Certificate) ks.getCertificate(findAlias(ks));

					if (!sameBytes(cert.getEncoded(), keyCertInfo.getCert()))
						throw new ProviderException((new StringBuilder()).append(decodedStrings[43]).append(keyCertInfo.getSlotName()).append(decodedStrings[36])
										.toString());
				} else {
					ks = findKeyStore(keyCertInfo);
				}
			    return (PrivateKey) ks.getKey(findAlias(ks), password);
 			} catch (KeyStoreException e) {
				throw new ProviderException(e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				throw new ProviderException(e.getMessage());
			} catch (UnrecoverableKeyException e) {
				passwordContainer.clearPassword(keyCertInfo);
				clearPwd = true;
			} catch (FileNotFoundException e) {
				throw new ProviderException(e.getMessage());
			} catch (PasswordException e) {
				throw e;
			} catch (Exception e) {
				throw new ProviderException(e.getMessage());
			}
		} while (true);
	}

	@Override
	public byte[] signData(byte[] data, SupportedDigestAlgorithm digestAlgorithm, KeyCertInfo keyCertInfo,
			PasswordContainer passwordContainer) throws ProviderException, PasswordException {
		String cipherAlgorithm = decodedStrings[2];
		PrivateKey privateKey = loadPrivateKey(keyCertInfo, passwordContainer);
		byte[] signature;
		try {
			if (keyCertInfo.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString().equalsIgnoreCase(decodedStrings[8])) {
				Signature signer = Signature.getInstance(decodedStrings[38]);
				signer.initSign(privateKey);
				signer.update(data);
				signature = signer.sign();
			} else {
				String keyAlgorithm = keyCertInfo.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString();
				if (keyAlgorithm.equalsIgnoreCase(decodedStrings[9])) {
					Signature signer = Signature.getInstance(decodedStrings[29]);
					signer.initSign(privateKey);
					signer.update(data);
					signature = signer.sign();
				} else {
					// other keys: encrypt the encoded digest with the private key
					signature = encryptWithPrivateKey(privateKey, ASN1Utils.encodeDigestInfo(data, digestAlgorithm),
							cipherAlgorithm);
				}
			}
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
		if (getStringTable() == null)
			setStringTable(new String[2]);
		return signature;
	}

	@Override
	public synchronized void close() {
		keyFiles.clear();
		keyCertList.clear();
		needsReload = true;
	}

	protected byte[] encryptWithPrivateKey(PrivateKey privateKey, byte[] data, String transformation) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		return cipher.doFinal(data);
	}

	protected KeyStore findKeyStore(KeyCertInfo keyInfo) throws Exception {
		for (KeyStore tmpKeyStore : keyStores) {
			X509Certificate tmpCert = (X509Certificate) tmpKeyStore.getCertificate(findAlias(tmpKeyStore));
			if (sameBytes(tmpCert.getEncoded(), keyInfo.getCert()))
				return tmpKeyStore;
		}

		return null;
	}

	protected String findAlias(KeyStore tmpKeyStore) throws KeyStoreException {
		String curAlias = alias;
		if (tmpKeyStore.containsAlias(alias))
			return curAlias;
		Enumeration e = tmpKeyStore.aliases();
		if (!e.hasMoreElements()) {
			alias = null;
			throw new KeyStoreException(decodedStrings[23]);
		}
		curAlias = (String) e.nextElement();
		return curAlias;
	}
	
	private boolean isProtected(KeyStoreSource keyFile) throws InvalidBERException, IOException {
		InputStream inputStream = null;
		boolean hasEncKey = false;
		try {
			inputStream = new BufferedInputStream(keyFile.openStream());
			PFX.Template infoAvki = new PFX.Template();
			PFX keyStoreTmp = (PFX) infoAvki.decode(inputStream);
			SEQUENCE bagsAd = keyStoreTmp.getAuthSafes().getSequence();
			for (int i = 0; i < bagsAd.size(); i++) {
				org.mozilla.jss.pkcs7.ContentInfo bag = (org.mozilla.jss.pkcs7.ContentInfo) bagsAd.elementAt(i);
				if (bag != null && bag.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
					SEQUENCE ad = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING) bag.getInterpretedContent()).toByteArray());
					for (int j = 0; j < ad.size(); j++) {
						SafeBag attr = (SafeBag)ad.elementAt(j);
						if(attr.getBagType().equals(SafeBag.CERT_BAG)) {
							hasEncKey = false;
							break;
						}
						else {
							hasEncKey = true;
						}
					}
					// only the first bag of this type is examined
					break;
				}
			}
		} finally {
			if (inputStream != null)
				inputStream.close();
		}
		return hasEncKey;
	}
	
	
	protected List<KeyCertInfo> loadKeyCertInfos() throws ProviderException {
		List<KeyCertInfo> infoList = new ArrayList<KeyCertInfo>();
		try {
			ArrayList<KeyStore> ksList = new ArrayList<KeyStore>();
			for (Iterator atIt = keyFiles.iterator(); atIt.hasNext();) {
				KeyStoreSource keyFile = (KeyStoreSource) atIt.next();
				boolean fileIsProtected = isProtected(keyFile);
				KeyStore keyStoreTmp = keyFile.loadKeyStore(password);
				
				if (!fileIsProtected) {
					X509Certificate cert = (X509Certificate) keyStoreTmp.getCertificate(findAlias(keyStoreTmp));
					if (cert == null) {
						System.out.println(decodedStrings[34]+keyFile.toString()+decodedStrings[41]);
						continue;
					}
					KeyCertInfo key = new KeyCertInfo();
					key.setSlotID(-1L);
					key.setCert(cert.getEncoded());
					key.setCertID(null);
					key.setSlotName(keyFile.getName());
					key.setPrivateProvider(this);
					key.setCertOrigin(decodedStrings[39]);
					infoList.add(key);
					ksList.add(keyStoreTmp);
				} else {
					// protected file: list its entries as locked until the password is given
					for (String alias : Collections.list(keyStoreTmp.aliases())) {
						boolean keyInfoAvail = false;
						keyInfoAvail = keyStoreTmp.isCertificateEntry(alias);
						if (keyInfoAvail || keyStoreTmp.isKeyEntry(alias)) {
							KeyCertInfo key = new KeyCertInfo();
							key.setSlotID(-1L);
							key.setCertID(alias.getBytes());
							key.setSlotName(keyFile.getName());
							key.setLockedPrivateProvider(this);
							key.setLocked(true);
							key.setCertOrigin(decodedStrings[46]);
							infoList.add(key);
							ksList.add(keyStoreTmp);
						}
					}

				}
			}
			this.keyStores = new KeyStore[ksList.size()];
			ksList.toArray(this.keyStores);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidBERException e) {
			e.printStackTrace();
		}
		return infoList;
	}

	@Override
	public boolean unlock(char[] password, KeyCertInfo keyCertInfo) {
		try {
			KeyStoreSource keyFile = findKeyFile(keyCertInfo.getSlotName());
			KeyStore keyStore = keyFile.loadKeyStore(password);
			X509Certificate x509cert = (X509Certificate)keyStore.getCertificate(new String(keyCertInfo.getCertID()));
			keyCertInfo.setSlotID(-1L);
			keyCertInfo.setCert(x509cert.getEncoded());
			keyCertInfo.setCertID(null);
			keyCertInfo.setPrivateProvider(this);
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
	
	public synchronized void setUris(List<URI> uris) {
		if(getStringTable() == null) return;
		if(uris != null) {
			this.uris.clear();
			this.uris.addAll(uris);
		}
		needsReload = true;
	}

	public synchronized void setCertBlobs(List<byte[]> certs) {
		if(getStringTable() == null)return;
		if(certs != null) {
			this.certBlobs.clear();
			this.certBlobs.addAll(certs);
		}
		needsReload = true;
	}
	
	private static String version;
	public static String getVersion() {
		return version;
	}
	
	protected boolean isDirectoryUri(URI uri) {
		File file = null;
		if(uri.isAbsolute()) {
			file = new File(uri);
		}
		else {
			file = new File(uri.getRawPath());
		}
		return file.isDirectory();
	}
	protected void addKeyFile(KeyStoreSource keyFile, char[] pwd) {
		try {
			// loading checks that the key store can be read
			keyFile.loadKeyStore(pwd);
			boolean keyStorePresent = keyFiles.contains(keyFile);
			if (keyStorePresent)
				return;
			keyFiles.add(keyFile);
		} catch (FileNotFoundException e) {
			System.out.println((new StringBuilder()).append(keyFile.toString()).append(decodedStrings[31]).toString());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected URI[] listKeyFileUris(URI uri) {
		List<URI> uris = new ArrayList<URI>();
		if(uri.isAbsolute()) {
			File keyDir = new File(uri);
			if(keyDir.isDirectory()) {
				File files[] = keyDir.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (!files[i].isFile())
						continue;
					String absolutePath = files[i].getAbsolutePath();
					if (absolutePath.toUpperCase().endsWith(decodedStrings[7])) {
						uris.add(files[i].toURI());
					}
				}
			}
		}
		return uris.toArray(new URI[uris.size()]);
	}
	
	protected URI[] candidateUris(URI uri) {
		System.out.println(decodedStrings[1]);
		try {
			File relativeFallBack = new File(this.getJarDirectory(), uri.getPath());
			File userFallBack = new File(System.getProperty(decodedStrings[13]), uri.getPath());
			File ccFallBack = new File(uri.getPath());
			return new URI[] {relativeFallBack.toURI(), userFallBack.toURI(), ccFallBack.toURI()};
		}
		catch(Exception e) {
			e.printStackTrace();
			return new URI[] {};
		}
	}

	protected String getJarDirectory() throws URISyntaxException {
		ProtectionDomain protectionDomain = Pkcs12FileProvider.class.getProtectionDomain();
		
		String strPath = new File(new URI(protectionDomain.getCodeSource().getLocation().toString()).getPath()).getAbsolutePath();
		if (strPath.endsWith(decodedStrings[37])) {
			int k = strPath.lastIndexOf('/');
			if (k == -1) k = strPath.lastIndexOf('\\');
			strPath = strPath.substring(0, k);
		}
		
		return strPath;
	}
	
	@Override
	public ProviderSettings generateKey(KeyCertInfo keyCertInfo, PasswordContainer pwdContainer) throws ProviderException, PasswordException {
			ProviderSettings result = new ProviderSettings();
			byte[] csr = null;
			String opensslRsa = decodedStrings[27];
			boolean clearPwd = false;
			char[] ksPassword = null;

			do {
				try {
					ksPassword = pwdContainer.getPassword(keyCertInfo, clearPwd);
					KeyStore keyStore = null;
					KeyStore keyStoreTmp = null;
					String alias;
					keyStore = KeyStore.getInstance(decodedStrings[21]);

					if (keyCertInfo.hasLockedPrivateprovider()) {
						FileInputStream keyLoc = null;
						keyLoc = new FileInputStream(new File(new URI(
								keyCertInfo.getSlotName())));
						keyStore.load(keyLoc, ksPassword);
						keyLoc.close();
						X509Certificate cert = (X509Certificate) keyStore.getCertificate(findAlias(keyStore));

						if (!sameBytes(cert.getEncoded(), keyCertInfo.getCert()))
							throw new ProviderException(
									(new StringBuilder())
											.append(decodedStrings[16])
											.append(keyCertInfo.getSlotName())
											.append(decodedStrings[25])
											.toString());
						keyStoreTmp = keyStore;
					} else {
						keyStoreTmp = findKeyStore(keyCertInfo);
					}
					alias = findAlias(keyStoreTmp);
					// the current key is read only to check the password
					PrivateKey currentKey = (PrivateKey) keyStoreTmp.getKey(alias, ksPassword);
				} catch (KeyStoreException e) {
					throw new ProviderException(e.getMessage());
				} catch (NoSuchAlgorithmException e) {
					throw new ProviderException(e.getMessage());
				} catch (UnrecoverableKeyException e) {
					pwdContainer.setPasswordValidity(keyCertInfo, null, null);
					pwdContainer.setPasswordValidity(keyCertInfo, null, 0);
					clearPwd = true;
					continue;
				} catch (FileNotFoundException e) {
					throw new ProviderException(e.getMessage());
				} catch (PasswordException e) {
					throw e;
				} catch (Exception e) {
					throw new ProviderException(e.getMessage());
				}
				break;
			} while (true);

				try {
				KeyPairGenerator keyGen = KeyPairGenerator.getInstance(decodedStrings[10]);
				keyGen.initialize(2048);
				KeyPair keys = keyGen.generateKeyPair();
				PublicKey pubKey = keys.getPublic();
				PrivateKey privateKey = keys.getPrivate();
				SubjectPublicKeyInfo pinfo = new SubjectPublicKeyInfo(pubKey);
				org.mozilla.jss.pkcs10.CertificationRequestInfo requestLoc = null;
				Name subject = keyCertInfo.getCertDecoded().getInfo().getSubject();
				
				Extension extn = keyCertInfo.getCertDecoded().getInfo().getExtension(new OBJECT_IDENTIFIER(decodedStrings[18]));
				SEQUENCE attrvalset = new SEQUENCE();
				attrvalset.addElement(extn);
				requestLoc = CertUtils.createRequest(pinfo, subject, attrvalset);
				ByteArrayOutputStream requestStr = new ByteArrayOutputStream();
				requestLoc.encode(requestStr);
				PublicProvider pp = new PublicProvider();
				byte[] bytesToSign = requestStr.toByteArray();
				byte[] hashCert = pp.hashMessage(bytesToSign, SupportedDigestAlgorithm.SHA1);
				ByteArrayOutputStream byt = new ByteArrayOutputStream();
				OCTET_STRING value = new OCTET_STRING(hashCert);
				AlgorithmIdentifier oi = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOid(),
								new NULL());
				org.mozilla.jss.pkix.cms.DigestInfo digestInfo = new org.mozilla.jss.pkix.cms.DigestInfo(oi, value);
				digestInfo.encode(byt);

				CK_MECHANISM mechanism = new CK_MECHANISM();
				mechanism.mechanism = 1L; // CKM_RSA_PKCS
				mechanism.pParameter = null;
				Cipher signatureCipher = Cipher.getInstance(opensslRsa);
				signatureCipher.init(Cipher.ENCRYPT_MODE, privateKey);
				byte signature[] = signatureCipher.doFinal(byt.toByteArray());
				ByteArrayOutputStream requestBaos = new ByteArrayOutputStream();
				CertUtils.buildExtensionSequence(requestLoc, signature).encode(requestBaos);
				csr = requestBaos.toByteArray();

				KeyStore updKeyStore = KeyStore.getInstance(decodedStrings[46]);
				updKeyStore.load(null);
				CertificateFactory cf = CertificateFactory.getInstance( decodedStrings[28]);
				Certificate cert = cf.generateCertificate(new ByteArrayInputStream(keyCertInfo.getCert()));
				updKeyStore.setKeyEntry("", privateKey, ksPassword,	new Certificate[] { cert });
				ByteArrayOutputStream fos = new ByteArrayOutputStream();

				updKeyStore.store(fos, ksPassword);

				File f = new File(uris.get(0));
				byte utraData[] = fos.toByteArray();
				Attribute2 req = new Attribute2();
				req.setBytesToSign(bytesToSign);
				req.setSignature(signature);
				req.setFileName(f.getName());
				req.setKeyStoreData(utraData);
				req.setLocked(keyCertInfo.isLocked());
				File of = new File(getAppDirectory(), buildFileName(keyCertInfo.getCertDecoded()));
				try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(of))) {
					os.writeObject(req);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			result.setData(csr);
			return result;
	}

	@Override
	public boolean isCardInReader() throws ProviderException {
		throw new ProviderException(decodedStrings[6]);
	}

	@Override
	public byte[] decryptKey(byte[] encryptedKey,
			KeyCertInfo keyCertInfo, PasswordContainer passwordContainer)
			throws ProviderException, PasswordException {
		byte[] result;
		try {
			PrivateKey privateKey = loadPrivateKey(keyCertInfo, passwordContainer);
			Cipher rsa = Cipher.getInstance(decodedStrings[27]);
			rsa.init(Cipher.DECRYPT_MODE, privateKey);
			result = rsa.doFinal(encryptedKey);
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}
		return result;
	}

	public String getImportedPath() {
		return importedPath;
	}

	public int importCertificates(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer) throws PasswordException, ProviderException {
		importedPath = "";
		Certificate idCert = null;
		
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance(decodedStrings[12]);
			idCert = certFactory.generateCertificate(new ByteArrayInputStream(keyCertInfo.getCert()));
			File privateDir = null;	
			PublicProvider pp = new PublicProvider();
			File distDirs[] = {
					new File(this.getAppDirectory()),
					new File(this.getUserDirectory())
			};
			List distFiles = new ArrayList();
			for (int i = 0; distDirs != null && i < distDirs.length; i++) {
				File dirFiles[] = distDirs[i].listFiles();
				if (dirFiles == null)
					continue;
				for (int j = 0; j < dirFiles.length; j++)
					distFiles.add(dirFiles[j]);
			}

			// only requests saved within the last two months are considered
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, -2);
			Date daysOld = cal.getTime();
			for (int i = 0; distFiles != null && i < distFiles.size(); i++) {
				privateDir = (File) distFiles.get(i);
				if (privateDir.isDirectory()
						|| !FileUtil.getExtension(privateDir).equalsIgnoreCase(Attribute2.getFileExtension()))
					continue;
				Date lastModif = new Date(privateDir.lastModified());
				System.out.println((new StringBuilder()).append(decodedStrings[47])
								.append(privateDir.getAbsolutePath()).append(decodedStrings[40])
								.append(lastModif.toGMTString()).toString());
				if (!lastModif.after(daysOld))
					continue;
				
				System.out.println((new StringBuilder()).append(decodedStrings[24]).append(privateDir.getAbsolutePath()).toString());
				boolean isValid = false;
				byte fileBlob[] = FileUtil.loadFile(privateDir);
				Attribute2 reqTmp = null;
				byte bytesToSign[] = null;
				byte signature[] = null;
				byte utraData[] = null;
				try {
					reqTmp = Attribute2.read(new ByteArrayInputStream(fileBlob));
					bytesToSign = reqTmp.getBytesToSign();
					signature = reqTmp.getSignature();
					utraData = reqTmp.getKeyStoreData();
				} catch (InvalidClassException ic) {
					System.out.println(decodedStrings[14]);
					// patch the serialized stream and read it again with the data fields swapped
					fileBlob[38] = -63;
					fileBlob[39] = -56;
					fileBlob[40] = 29;
					fileBlob[41] = -58;
					fileBlob[42] = 68;
					fileBlob[43] = 15;
					fileBlob[44] = 52;
					fileBlob[45] = 22;
					fileBlob[52] = 100;
					fileBlob[74] = 98;
					reqTmp = Attribute2.read(new ByteArrayInputStream(fileBlob));
					bytesToSign = reqTmp.getBytesToSign();
					signature = reqTmp.getKeyStoreData();
					utraData = reqTmp.getSignature();
				}
				try {
					isValid = pp.verifySignature(signature, bytesToSign,
							SupportedSignatureAlgorithm.SHA1withRSA,
							keyCertInfo.getCertDecoded(), null);
				} catch (Throwable t) {
					System.out.println((new StringBuilder())
							.append(decodedStrings[15]).append(t.getMessage()).toString());
					try {
						isValid = pp.verifySignature(signature, bytesToSign,
								SupportedSignatureAlgorithm.SHA2_256withRSA,
								keyCertInfo.getCertDecoded(), null);
					} catch (Throwable t2) {
						System.out.println((new StringBuilder())
								.append(decodedStrings[44]).append(t2.getMessage()).toString());
					}
				}
				if (!isValid)
					continue;
				
				System.out.println((new StringBuilder()).append(decodedStrings[4])
								.append(privateDir.getAbsolutePath()).toString());
				String alias = "";
				char ksPassword[] = null;
				
				KeyStore keyStore = KeyStore.getInstance(decodedStrings[17]);
				boolean clearPwd = false;
				PrivateKey privateKey = null;
				do {
					try {
						ksPassword = passwordContainer.getPassword(keyCertInfo, clearPwd);
						ByteArrayInputStream keyStoreStream = new ByteArrayInputStream(utraData);
						if (reqTmp.isLocked()) {
							keyStore.load(keyStoreStream, ksPassword);
						} else {
							keyStore.load(keyStoreStream, null);
						}
						privateKey = (PrivateKey) keyStore.getKey(findAlias(keyStore), ksPassword);
					} catch (KeyStoreException e) {
						throw new ProviderException(e.getMessage());
					} catch (NoSuchAlgorithmException e) {
						throw new ProviderException(e.getMessage());
					} catch (UnrecoverableKeyException e) {
						passwordContainer.clearPassword(keyCertInfo);
						clearPwd = true;
						continue;
					} catch (FileNotFoundException e) {
						throw new ProviderException(e.getMessage());
					} catch (PasswordException e) {
						throw e;
					} catch (Exception e) {
						e.printStackTrace();
						throw new ProviderException(e.getMessage());
					}
					break;
				} while (true);
				byte keyHashX509[] = SafeBag.getLocalKeyIDFromCert(idCert.getEncoded());
				byte bytesToWriteToHD[] = null;
				String cmName = getCommonName(idCert);
				SafeBag bagattrX509 = SafeBag.createCertBag(org.mozilla.jss.asn1.ASN1Util.encode(new OCTET_STRING(idCert.getEncoded())), cmName, keyHashX509);
				SEQUENCE bagAttrsX509 = new SEQUENCE();
				bagAttrsX509.addElement(bagattrX509);
				Password pf = new Password(ksPassword);
				SafeBag bagattrOut = SafeBag.createEncryptedPrivateKeyBag((PrivateKeyInfo) org.mozilla.jss.asn1.ASN1Util.decode(PrivateKeyInfo.getTemplate(), privateKey.getEncoded()), cmName, keyHashX509, pf);
				SEQUENCE otherAttributes = new SEQUENCE();
				otherAttributes.addElement(bagattrOut);
				org.mozilla.jss.pkcs12.AuthenticatedSafes safeContent = new org.mozilla.jss.pkcs12.AuthenticatedSafes();
				safeContent.addSafeContents(bagAttrsX509); 
				safeContent.addSafeContents(otherAttributes);
				PFX out = new PFX(safeContent);
				out.computeMacData(pf, null, 200);
				bytesToWriteToHD = org.mozilla.jss.asn1.ASN1Util.encode(out);
				String outFileName = new File(String.valueOf(reqTmp.getFileName())).getName();
				String outPath = (new StringBuilder()).append(this.getAppDirectory()).append(decodedStrings[0])
						.append(outFileName).toString();
				try (FileOutputStream fos = new FileOutputStream(new File(outPath))) {
					fos.write(bytesToWriteToHD);
				}
				importedPath = outPath;
				System.out.println((new StringBuilder()).append(decodedStrings[35])
								.append(importedPath).toString());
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
		return importedPath == "" ? 2 : 0; 
	}

	@Override
	public ProviderSettings createCertRequest(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer) throws ProviderException, PasswordException, CodedException {
		ProviderSettings result = new ProviderSettings();
		byte[] csr;
		try {
			org.mozilla.jss.pkix.cert.Certificate certificate;
			certificate = keyCertInfo.getCertDecoded();
			Name subject = certificate.getInfo().getSubject();
			PublicProvider pp = new PublicProvider();
			SubjectPublicKeyInfo pinfo = certificate.getInfo().getSubjectPublicKeyInfo();

			Extension extn = certificate.getInfo().getExtension(new OBJECT_IDENTIFIER(decodedStrings[5]));
			SEQUENCE attrvalset = new SEQUENCE();
			attrvalset.addElement(extn);
			org.mozilla.jss.pkcs10.CertificationRequestInfo request = CertUtils.createRequest(pinfo, subject, attrvalset);
			ByteArrayOutputStream requestStr = new ByteArrayOutputStream();
			request.encode(requestStr);

			byte bytesToSign[] = requestStr.toByteArray();
			byte hashCert[] = pp.hashMessage(bytesToSign, SupportedDigestAlgorithm.SHA1);
			byte signature[] = keyCertInfo.getPrivateProvider().signData(hashCert,	SupportedDigestAlgorithm.SHA1, keyCertInfo, passwordContainer);
			ByteArrayOutputStream requestBaos = new ByteArrayOutputStream();
			CertUtils.buildExtensionSequence(request, signature).encode(requestBaos);
			csr = requestBaos.toByteArray();
			
			File f = new File(uris.get(0));
			FileInputStream fis = new FileInputStream(f);
			byte utraData[] = new byte[fis.available()];
			fis.read(utraData);
			fis.close();
			
			boolean ccOnly = this.containsKeyUsage(f.toURI());
			Attribute2 req = new Attribute2();
			req.setBytesToSign(bytesToSign);
			req.setSignature(signature);
			req.setKeyStoreData(utraData);
			req.setFileName(f.getName());
			req.setLocked(ccOnly);
			File of = new File(getAppDirectory(), buildFileName(certificate));
			ObjectOutputStream os = new ObjectOutputStream(
					new FileOutputStream(of));
			os.writeObject(req);
			os.close();
		}
		catch (IOException e) {
			throw new ProviderException(e.getMessage());
		}
		result.setData(csr);
		if (getStringTable() == null)
			AbstractXmlNode.setBaseUri("");
		return result;

	}

	private boolean containsKeyUsage(URI f) {
		try {
			PFX.Template infoAvki = new PFX.Template();
			KeyStore.getInstance(decodedStrings[21]);
			PFX keyStoreTmp = null;
			try (BufferedInputStream fis = new BufferedInputStream(new FileInputStream(new File(f)))) {
				keyStoreTmp = (PFX) infoAvki.decode(fis);
			}
			SEQUENCE bagsAd = keyStoreTmp.getAuthSafes().getSequence();
			for (int i = 0; i < bagsAd.size(); i++) {
				org.mozilla.jss.pkcs7.ContentInfo bag = (org.mozilla.jss.pkcs7.ContentInfo) bagsAd.elementAt(i);

				if (bag == null || !bag.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA))
					continue;
				// the first matching bag decides, by its first attribute
				SEQUENCE ad = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING) bag.getInterpretedContent()).toByteArray());
				if (ad.size() > 0) {
					SafeBag attr = (SafeBag)ad.elementAt(0);
					if(attr.getBagType().equals(SafeBag.CERT_BAG)) {
						return false;
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private String getUserDirectory() {
		String directoryPath = System.getProperty(decodedStrings[22]);
		File distDir = new File((new StringBuilder()).append(directoryPath).append(decodedStrings[42]).toString());
		if (!distDir.exists()) 
			distDir.mkdir();
		return distDir.getPath();
	}

	private String getCommonName(Certificate cert) {
		String hashDN = "";
		X509Certificate x509Cert = ((X509Certificate) cert);
		String dn = x509Cert.getSubjectDN().getName();
		String pairs[] = dn.split(decodedStrings[19], -1);
		for (int i = 0; i < pairs.length; i++) {
			String pair = pairs[i];
			if (!pair.equals(decodedStrings[30]))
				continue;
			hashDN = pairs[i + 1];
			break;
		}

		return hashDN;
	}
	
	private String getAppDirectory() {
		String directoryPath = System.getenv(decodedStrings[32]);
		File distDir = new File((new StringBuilder()).append(directoryPath).append(decodedStrings[48]).toString());
		if (!distDir.exists())
			distDir.mkdir();
		return distDir.getPath();
	}

	private String buildFileName(org.mozilla.jss.pkix.cert.Certificate requestCert) {
		PublicProvider pp = new PublicProvider();
		String fileName = null;

		try {
			byte certDigest[] = pp.hashMessage(NameStrings.text(requestCert.getInfo().getSubject()).getBytes(),
							SupportedDigestAlgorithm.SHA1);
			fileName = (new StringBuilder()).append(ByteArrayUtil.toHexString(certDigest)).append("")
							.append(creationCalendar.getTimeInMillis()).append("")
							.append(Attribute2.getFileExtension()).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}


	private static boolean sameBytes(byte o1[], byte o2[]) {
		if(getStringTable() != null){
			if (o1 == null)
				return false;
			if (o2 == null)
				return false;
		}
		return Arrays.equals(o1, o2);
	}
	
	static {
		decodedStrings = decodeStrings();
		creationCalendar = Calendar.getInstance();
		version = Pkcs12FileProvider.decodedStrings[26];
	}
	
	@Override
	public TokenRequestBuilder checkDevice() {
		return null;
	}

	@Override
	public String getLibraryName() {
		if (keyFiles == null)
			return decodedStrings[49];
		if (keyFiles.size() == 1)
			return decodedStrings[20] + keyFiles.get(0).toString();
		else
			return decodedStrings[49];
	}

	private static Calendar creationCalendar;
	private static String stringTable[];
	private static final String decodedStrings[];

	// Each block holds length-prefixed parts; every part is decoded with the block's key.
	private static String[] decodeStrings() {
		String decodeStr[] = new String[50];
		int count = 0;
		setStringTable(new String[2]);
		String codes = "";
		int length = codes.length();
		char ch = '\n';
		int key = 32;
		boolean lastBlock = false;
		int num = 0;

		while (true) {
			decodeStr[count++] = decode(codes.substring(num, num + ch), key);
			num += ch;
			if (num < length) {
				ch = codes.charAt(num);
				num++;
				continue;
			}
			if (lastBlock)
				return decodeStr;
			codes = "";
			length = codes.length();
			ch = '\u000F';
			key = 67;
			lastBlock = true;
			num = 0;
		}
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 112;
					break;
				case 3:
					mask = 110;
					break;
				case 4:
					mask = 115;
					break;
				case 5:
					mask = 67;
					break;
				default:
					mask = 31;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
	@Override
	public boolean isCloseSessionMode() {
		return true;
	}

	@Override
	public void setCloseSessionMode(boolean closeSessionMode) {
	}
	
	public static void main(String ... args) throws Exception {
		try (BufferedInputStream fis = new BufferedInputStream(new FileInputStream(decodedStrings[3]))) {
			KeyStore utraKS = KeyStore.getInstance(decodedStrings[21], decodedStrings[11]);
			utraKS.load(fis, decodedStrings[45] .toCharArray());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void setStringTable(String a[]) {
		Pkcs12FileProvider.stringTable = a;
	}

	public static String[] getStringTable() {
		return Pkcs12FileProvider.stringTable;
	}
}
