package pl.com.galmelix.crypto.provider;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.codec.AuthorityKeyId;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.CertificateQualifier;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.KeyCertProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.xml.XmlNodeBase;

@SuppressWarnings({"deprecation", "restriction"})
public class KeyCertInfo {
	
	private byte[] cert = null;
	private byte[] certID = null;
	private long slotID = 0;
	
	/**
	 * nazwa slotu
	 */
	private String slotName = null;
	
	/**
	 * identyfikator sesji
	 */
	private long session = -1;
	
	/**
	 * identyfikator klucza prywatnego
	 */
	private long signatureKey = -1;
	
	/**
	 * nr seryjny modu³u
	 */
	private String moduleSerialNumber = null;
	
	/**
	 * etykieta tokena
	 */
	private String tokenLabel = null;
	
	/**
	 * pole subject - cz. nazwa
	 */
	private String commonName = "";
	
	/**
	 * rozmiar klucza
	 */
	private int keySize = 0;
	
	/**
	 * nazwa algorytmu klucza publicznego
	 */
	private String keyAlgorithm = "";
	
	/**
	 * Authority Key Identifier
	 */
	private String authorityKeyIdentifier = "";
	
	/**
	 * Interfejs kryptograficzny u¿ywany do odblokowania prywatnego dostêpu
	 * do klucza 
	 */
	private CryptoProvider privateProvider;
	
	/**
	 * Konektor u¿ywany do odblokowywania certyfikatu
	 */
	private KeyCertProvider lockedPrivateProvider = null;
	
	/**
	 * Klasa u¿ywana do sprawdzania kwalifikowania certyfikatu
	 */
	private CertificateQualifier qualifyingChecker = null;
	
	
	/**
	 * local cache
	 */
	private Name subjectName;
	private Name issuerName;
	private String basicIssuer = "";
	private String basicSubject = "";
	private String serial = "";
	private Date validityNotBefore = null;
	private Date validityNotAfter = null;
	private String extendedIssuer = null;
	private String extendedSubject = null;
	private Boolean qualified = null;
	private boolean qualifiedNonDetermined = false;
	private org.mozilla.jss.pkix.cert.Certificate certDecoded = null;
	private boolean locked = false;
	private boolean keyEncipherment = false;
	private List<String> keyUsageNames = null;
	private List<Integer> keyUsageIds = new ArrayList<Integer>();
	private boolean forSignature = false;
	private boolean forEnciperent = false;
	private String signatureAlgorithm = null;

	private CertificateUsage certUsage = CertificateUsage.SIGNATURES;
	
	/**
	 * Dane CAPI
	 */
	
	private String capiProviderName;
	private String capiContainerName;
	private int capiProviderType;
	private int capiKeySpec;
	private int capiImpType;
	private String certOrigin;
	private static String currentTag;
	private static final String[] strings;

	// dekodowanie tablicy napisow uzywanych w klasie
	static {
		String[] values = new String[46];
		int count = 0;
		setCurrentTag("");
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000b';
		int index = -1;
		outer:
		while (true) {
			int key = 111;
			index++;
			String chunk = data.substring(index, index + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int pos = 0;
				do {
					int mask;
					switch (pos % 7) {
						case 0:
							mask = 49;
							break;
						case 1:
							mask = 79;
							break;
						case 2:
							mask = 125;
							break;
						case 3:
							mask = 11;
							break;
						case 4:
							mask = 76;
							break;
						case 5:
							mask = 13;
							break;
						default:
							mask = 45;
							break;
					}
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
					pos++;
				} while (pos < chars.length);
				String value = new String(chars).intern();
				values[count++] = value;
				index += chunkLength;
				if (phase == 0) {
					if (index < dataLength) {
						chunkLength = data.charAt(index);
					} else {
						strings = values;
						break outer;
					}
				} else {
					if (index < dataLength) {
						chunkLength = data.charAt(index);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					chunkLength = '\t';
					index = -1;
				}
				key = 31;
				index++;
				chunk = data.substring(index, index + chunkLength);
				phase = 0;
			}
		}
	}
	
	public SupportedCertificateType getCertificateType() {
		String currentTag = currentTag();
		
		if (currentTag != null) {
			if(isLocked()) { 
				/*
				 * je¿eli jest zablokowany nie mo¿e byæ jako kwalifikowany
				 */			
				return SupportedCertificateType.LOCKED;
			}
		}
		
		if (currentTag != null) {
			if (this.getCertDecoded() == null) { 
				return SupportedCertificateType.NON_DETERMINED;
			} 
		}
			
		boolean certKwalifikowany = this.isQualified();
		if (currentTag != null) {
			if( certKwalifikowany ) { 
				return SupportedCertificateType.QUALIFIED;
			}
			certKwalifikowany = ASN1Utils.isPersonalCertificate(this.getCertDecoded());
		}
		
		if (currentTag != null) {
			if (certKwalifikowany) { 
				return SupportedCertificateType.NONQUALIFIED_OSOBISTY; 
			}
			certKwalifikowany = this.isQualifiedNonDetermined();
		}
		
		if(certKwalifikowany) { return SupportedCertificateType.QUALIFIED_NON_CONFIRMED; }
		return SupportedCertificateType.NONQUALIFIED;	
		}


	/**
	 * @return the certOrigin
	 */
	public String getCertOrigin() {
		return certOrigin;
	}


	/**
	 * @param certOrigin the certOrigin to set
	 */
	public void setCertOrigin(String certOrigin) {
		this.certOrigin = certOrigin;
	}

	/**
	 * @return the capiImpType
	 */
	public int getCapiImpType() {
		return capiImpType;
	}


	/**
	 * @param capiImpType the capiImpType to set
	 */
	public void setCapiImpType(int capiImpType) {
		this.capiImpType = capiImpType;
	}


	/**
	 * @return the capiProviderName
	 */
	public String getCapiProviderName() {
		return capiProviderName;
	}


	/**
	 * @param capiProviderName the capiProviderName to set
	 */
	public void setCapiProviderName(String capiProviderName) {
		this.capiProviderName = capiProviderName;
	}


	/**
	 * @return the capiContainerName
	 */
	public String getCapiContainerName() {
		return capiContainerName;
	}


	/**
	 * @param capiContainerName the capiContainerName to set
	 */
	public void setCapiContainerName(String capiContainerName) {
		this.capiContainerName = capiContainerName;
	}


	/**
	 * @return the capiProviderType
	 */
	public int getCapiProviderType() {
		return capiProviderType;
	}


	/**
	 * @param capiProviderType the capiProviderType to set
	 */
	public void setCapiProviderType(int capiProviderType) {
		this.capiProviderType = capiProviderType;
	}


	/**
	 * @return the capiKeySpec
	 */
	public int getCapiKeySpec() {
		return capiKeySpec;
	}


	/**
	 * @param capiKeySpec the capiKeySpec to set
	 */
	public void setCapiKeySpec(int capiKeySpec) {
		this.capiKeySpec = capiKeySpec;
	}


	public Name getSubjectName() {
		return subjectName;
	}
	
	public Name getIssuerName() {
		return issuerName;
	}
	
	/**
	 * @return the basicIssuer
	 */
	public String getBasicIssuer() {
		return basicIssuer;
	}


	/**
	 * @param basicIssuer the basicIssuer to set
	 */
	public void setBasicIssuer(String basicIssuer) {
		this.basicIssuer = basicIssuer;
	}


	public String getSerial() {
		return serial;
	}
	
	public String getSerialHex() {
		return new BigInteger(serial).toString(16);
	}
	
	/**
	 * @param serial the serial to set
	 */
	public void setSerial(String serial) {
		this.serial = serial;
	}

	
	/**
	 * @return the basicSubject
	 */
	public String getBasicSubject() {
		return basicSubject;
	}


	/**
	 * @param basicSubject the basicSubject to set
	 */
	public void setBasicSubject(String basicSubject) {
		this.basicSubject = basicSubject;
	}


	public Date getValidityNotAfter() {
		return validityNotAfter;
	}

	/**
	 * @param validityNotAfter data koñca wa¿noœci certyfikatu do ustawienia
	 */
	public void setValidityNotAfter(Date validityNotAfter) {
		this.validityNotAfter = validityNotAfter;
	}


	/**
	 * @return data pocz¹tku wa¿noœci certyfikatu
	 */
	public Date getValidityNotBefore() {
		return validityNotBefore;
	}


	/**
	 * @param validityNotBefore data pocz¹tku wa¿noœci certyfikatu do ustawienia
	 */
	public void setValidityNotBefore(Date validityNotBefore) {
		this.validityNotBefore = validityNotBefore;
	}


	/**
	 * @return the privateProvider
	 */
	public CryptoProvider getPrivateProvider() {
		return privateProvider;
	}

	/**
	 * @param privateProvider the privateProvider to set
	 */
	public void setPrivateProvider(CryptoProvider privateProvider) {
		this.privateProvider = privateProvider;
	}
	
	/**
	 * @param lockedPrivateProvider the lockedPrivateProvider to set
	 */
	public void setLockedPrivateProvider(KeyCertProvider lockedPrivateProvider) {
		this.lockedPrivateProvider = lockedPrivateProvider;
	}

	
	public boolean hasLockedPrivateprovider() {
		if (lockedPrivateProvider != null) 
			return true;
		return false;
	}
	
	/**
	 * @return the slotName
	 */
	public String getSlotName() {
		return slotName;
	}

	/**
	 * @param slotName the slotName to set
	 */
	public void setSlotName(String slotName) {
		this.slotName = slotName;
	}
	
	/**
	 * @return the signatureKey
	 */
	public long getSignatureKey() {
		return signatureKey;
	}

	/**
	 * @param signatureKey the signatureKey to set
	 */
	public void setSignatureKey(long signatureKey) {
		this.signatureKey = signatureKey;
	}

	/**
	 * @return the session
	 */
	public long getSession() {
		return session;
	}

	/**
	 * @param session the session to set
	 */
	public void setSession(long session) {
		this.session = session;
	}

	/**
	 * @return the cert
	 */
	public byte[] getCert() {
		return cert;
	}

	/**
	 * @param cert the cert to set
	 * @throws InvalidBERException 
	 */
	public void setCert(byte[] cert) throws InvalidBERException {
		this.cert = decodeCertBytes(cert);
		org.mozilla.jss.pkix.cert.Certificate decoded;

		decoded = (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(
				org.mozilla.jss.pkix.cert.Certificate.getTemplate(),
				this.cert);
		applyCertFields(decoded);

	}	
	
	/**
	 * @return the certID
	 */
	public byte[] getCertID() {
		return certID;
	}

	/**
	 * @param certID the certID to set
	 */
	public void setCertID(byte[] certID) {
		this.certID = certID;
	}
	
	
	/**
	 * @return the slot id
	 */
	public long getSlotID() {
		return slotID;
	}
	
	/**
	 * @param slotID the slot id to set
	 */
	public void setSlotID(long slotID) {
		this.slotID = slotID;
	}

	
	/**
	 * 
	 * @return the certificate ASN.1
	 */
	public org.mozilla.jss.pkix.cert.Certificate getCertDecoded() {
		return certDecoded;
	}
	
	/**
	 * @param cert the cert to set
	 */
	public void setCertDecoded(org.mozilla.jss.pkix.cert.Certificate cert) {
		String currentTag = currentTag();
		this.certDecoded = cert;
		try {
			PublicProvider pp = new PublicProvider();
			PublicKey pk = pp.toPublicKey(cert.getInfo().getSubjectPublicKeyInfo());
			String algoName = pk.getAlgorithm(); 
			if (currentTag == null || algoName.equals(strings[36])) {
				if (currentTag != null) { algoName = strings[14]; }
				KeyFactory fact = KeyFactory.getInstance(algoName);
				RSAPublicKeySpec pub;
				pub = fact.getKeySpec(pk, RSAPublicKeySpec.class);
				BigInteger modulus = pub.getModulus();
				keySize = modulus.bitLength();
			}
			keyAlgorithm = cert.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
			readKeyUsage(cert);
			readAuthorityKeyId(cert);
		} catch (Exception e) {
			// nie wysadzamy bledu z-powodu odczytu algorytmi klucza publicznego
			e.printStackTrace();
		}
	}

	/**
	 * @return status kwalifikowania certyfikatu
	 */
	public Boolean getQualified() {
		return qualified;
	}

	/**
	 * @param qualified kwalifikowanie do ustawienia
	 */
	public void setQualified(Boolean qualified) {
		this.qualified = qualified;
	}

	/**
	 * 
	 * @return czy certyfikat jest kwalifikowany
	 */
	public boolean isQualified() {
		String currentTag = currentTag();
		Boolean Qualified = getQualified();
		
		if (currentTag != null) {
			if (Qualified == null) {
				return false;
			}
		Qualified = getQualified();
		}
		if (currentTag == null) {
			return Qualified;
		}
		if (Qualified) {
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @return czy certyfikat jest niekwalifikowany
	 */
	public boolean isNonQualified() {
		String currentTag = currentTag();
		Boolean Qualified = getQualified();
		
		if (currentTag != null) {
			if (Qualified == null) {
				return false;
			}
		Qualified = getQualified();
		}
		if (currentTag == null) {
			return Qualified;
		}
		if (!Qualified) {
			return true;
		}
		return false;
	}	
	
	/**
	 * @return czy certyfikat jest uznawany za kwalifikowany przed uwierzytelnieniem programowym
	 */
	public boolean isQualifiedNonDetermined() {
		return qualifiedNonDetermined;
	}

	/**
	 * @param qualifiedNonDetermined kwalifikowanie do ustawienia
	 */
	public void setQualifiedNonDetermined(boolean qualifiedNonDetermined) {
		this.qualifiedNonDetermined = qualifiedNonDetermined;
	}
	
	
	/**
	 * konstruktor domyœlny
	 */
	public KeyCertInfo() {
		String currentTag = currentTag();
		slotName = null;
		session = -1;
		signatureKey = -1;
		moduleSerialNumber = null;
		tokenLabel = null;
		commonName = "";
		organizationName = "";
		keySize = 0;
		keyAlgorithm = "";
		authorityKeyIdentifier = "";
		lockedPrivateProvider = null;
		qualifyingChecker = null;
		basicIssuer = "";
		basicSubject = "";
		serial = "";
		validityNotBefore = null;
		validityNotAfter = null;
		extendedIssuer = null;
		extendedSubject = null;
		qualified = null;
		qualifiedNonDetermined = false;
		locked = false;
		keyEncipherment = false;
		subjectName = null;
		issuerName = null;
		keyUsageNames = null;
		keyUsageIds = new ArrayList<Integer>();
		signatureAlgorithm = null;
		certUsage = CertificateUsage.SIGNATURES;
		forSignature = false;
		forEnciperent = false;
		if (XmlNodeBase.getContext() != null){
			KeyCertInfo.setCurrentTag("");
		}
	}
	
	/**
	 * Usuwa z przekazanej zawartoœci wskazane wzorce i dekoduje j¹ z base64
	 * @param base64bytes
	 * @return zdekodowana zawartoœæ lub przekazana tablica, gdy nie wymaga dekodowania
	 */
	private static byte[] decodeCertBytes(byte[] base64bytes) {
			String b64 = new String(base64bytes);
			String currentTag = currentTag();
			String testPattern1 = strings[10];
			if (currentTag != null) {
				if (b64.indexOf(testPattern1) < 0) {
					return base64bytes; 
				}
				testPattern1 = strings[18];
			}
			b64 = b64.replaceFirst(testPattern1, "");
			b64 = b64.replaceFirst(strings[20], "");
			b64 = b64.replaceAll(strings[13], "");
			
			return Base64Helper.decode(b64.trim());
	}
	
	/**
	 * Sprawdza czy certyfikat ma w key usage ustawiony bit keyEncipherment
	 * @param cert
	 * @return true jeœli bit jest ustawiony
	 * @throws InvalidBERException
	 */
	public static boolean checkCertKeyEncipherment(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException {
		String currentTag = currentTag();
		org.mozilla.jss.pkix.cert.Extension extension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[2]));
		org.mozilla.jss.asn1.ASN1Value value = extension;
		if (currentTag != null) {
			if (extension == null) {
				return false;
			}
			value = org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.BIT_STRING.getTemplate(), extension.getExtnValue().toByteArray());
		}
		boolean[] bitsUsage = ((org.mozilla.jss.asn1.BIT_STRING) value).toBooleanArray();
		return bitsUsage.length > 2 && bitsUsage[2];
	}
	
	
	/**
	 * Konstruktor z zakodowanego certyfikatu
	 * @param certBytes
	 * @param qualifyingChecker
	 * @throws Exception 
	 */
	public KeyCertInfo(byte[] certBytes, CertificateQualifier qualifyingChecker) throws Exception {
		this((org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(
				org.mozilla.jss.pkix.cert.Certificate.getTemplate(),
				decodeCertBytes(certBytes)));
		try {
			this.setQualified(new Boolean(qualifyingChecker.isQualifyingCertificicate(this)));
		} catch (Exception e) {
		}
	}
	
	/**
	 * @param cert certyfikat na podstawie którego maja byæ wype³nione pola pomocnicze
	 * @throws InvalidBERException w przypadku problemów odczytem np. sk³adni DN
	 */
	public KeyCertInfo(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException {
		String currentTag = currentTag();
		slotName = null;
		session = -1;
		signatureKey = -1;
		moduleSerialNumber = null;
		tokenLabel = null;
		commonName = "";
		organizationName = "";
		keySize = 0;
		keyAlgorithm = "";
		authorityKeyIdentifier = "";
		lockedPrivateProvider = null;
		qualifyingChecker = null;
		basicIssuer = "";
		basicSubject = "";
		serial = "";
		validityNotBefore = null;
		validityNotAfter = null;
		extendedIssuer = null;
		extendedSubject = null;
		qualified = null;
		qualifiedNonDetermined = false;
		locked = false;
		keyEncipherment = false;
		subjectName = null;
		issuerName = null;
		keyUsageNames = null;
		keyUsageIds = new ArrayList<Integer>();
		signatureAlgorithm = null;
		certUsage = CertificateUsage.SIGNATURES;
		forSignature = false;
		forEnciperent = false;
		this.cert = ASN1Utils.encode(cert);
		
		applyCertFields(cert);

		if (currentTag == null) {
			XmlNodeBase.setContext("");
		}
	}
	
	/**
	 * Reader pól
	 * @param cert
	 * @throws InvalidBERException
	 */
	private void applyCertFields(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException {
		basicIssuer = cert.getInfo().getIssuer().d();
		String currentTag = currentTag();
		{
			basicSubject = cert.getInfo().getSubject().d();
		}
		subjectName = cert.getInfo().getSubject();
		issuerName = cert.getInfo().getIssuer();
		try {
			extendedIssuer = cert.getInfo().getIssuer().g();
			try {
				extendedSubject = cert.getInfo().getSubject().g();
			} catch (Exception ignoreCertSubjectDecode) {}
		} catch (Exception igonreCertIssuerDeocde) {}
		serial = cert.getInfo().getSerialNumber().toString();
		validityNotAfter = cert.getInfo().getNotAfter();
		validityNotBefore = cert.getInfo().getNotBefore();
		setKeyEncipherment(checkCertKeyEncipherment(cert));
		commonName = cert.getInfo().getSubject().h();
		organizationName = cert.getInfo().getSubject().m();
		{
			SupportedSignatureAlgorithm tmpSig = SupportedSignatureAlgorithm.fromAlgorithm(cert.b());
			signatureAlgorithm = (currentTag != null && tmpSig == null) ? null : tmpSig.toString();
		}
		certUsage = CertificateUsage.fromValue(ASN1Utils.getCertUsageValue(cert));
		setCertDecoded(cert);
	}
	
	/**
	 * @return the extendedIssuer
	 */
	public String getExtendedIssuer() {
		return extendedIssuer;
	}
	
	/**
	 * @param extendedIssuerext the extendedIssuer to set
	 */
	public void setExtendedIssuer(String extendedIssuerext) {
		this.extendedIssuer = extendedIssuerext;
	}

	/**
	 * @return the extendedSubject
	 */
	public String getExtendedSubject() {
		return extendedSubject;
	}
	
	/**
	 * @param extendedSubject the extendedSubject to set
	 */
	public void setExtendedSubject(String extendedSubject) {
		this.extendedSubject = extendedSubject;
	}
	
	
	
	/**
	 * @return the moduleSerialNumber
	 */
	public String getModuleSerialNumber() {
		return moduleSerialNumber;
	}

	/**
	 * @param moduleSerialNumber the moduleSerialNumber to set
	 */
	public void setModuleSerialNumber(String moduleSerialNumber) {
		this.moduleSerialNumber = moduleSerialNumber;
	}
	
	/**
	 * @return true jesli klucz jest zablokowany.
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * @param locked do ustawienia
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * 
	 * @param password
	 * @return boolean odblokowana
	 */
	public boolean unLock(char[] password) {
		String currentTag = currentTag();
		if (currentTag != null) {
			if (lockedPrivateProvider != null) {
				boolean unlocked = lockedPrivateProvider.unlock(password, this);
				if (unlocked) {
					/*
					 * kiedy certyfikat zostanie odblokowany nale¿y sprawdziæ czy jest kwalifikowany
					 */
					try {
						this.setQualified(new Boolean(qualifyingChecker.isQualifyingCertificicate(this)));
					} catch (Exception e) {
						e.printStackTrace();
						this.setQualified(null);
					}
					
					locked = false;
					return true;
				}
				locked = true;
				return false;
			}
		}
		locked = false;
		return true;
	}

	/**
	 * 
	 * @param qualifyingChecker Ustawia logikê sprawdzania kwalifikowania certyfikatu
	 */
	public void SetIQualifyingCertificate(CertificateQualifier qualifyingChecker) {
		this.qualifyingChecker = qualifyingChecker;
	}
	

	/**
	 * 
	 * @return obiekt w postaci xml + odcisk certyfikatu
	 */
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		sb.append(strings[41]);
		sb.append(strings[22]);
		sb.append(escapeXml(extendedSubject));
		sb.append(strings[30]);
		sb.append(strings[33]);
		sb.append(escapeXml(extendedIssuer));
		sb.append(strings[32]);
		sb.append(strings[24]);
		sb.append(serial);
		sb.append(strings[4]);
		sb.append(strings[15]);
		sb.append(validityNotBefore);
		sb.append(strings[40]);
		sb.append(strings[44]);
		sb.append(validityNotAfter);
		sb.append(strings[34]);
		sb.append(strings[42]);
		try {
			sb.append(ByteUtils.toHexString(new PublicProvider().hashMessage(cert, SupportedDigestAlgorithm.SHA1)));
		} catch (ProviderException pe) {
			sb.append(strings[37]);
		}
		sb.append(strings[1]);
		sb.append(strings[0]);
		sb.append(this.qualified);
		sb.append(strings[28]);
		sb.append(strings[43]);
		try {
			sb.append(ByteUtils.toBase64(cert));
		}catch(Exception e) {
			sb.append(strings[21]);
		}
		sb.append(strings[5]);
		sb.append(strings[39]);
		return sb.toString();
	}

	private static String escapeXml(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * Odczyt identyfikatora Authority Key Identifier
	 * @param cert
	 * @throws InvalidBERException 
	 */
	private void readAuthorityKeyId(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException {
		String currentTag = currentTag();
		org.mozilla.jss.pkix.cert.Extension extension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[8]));
		org.mozilla.jss.asn1.ASN1Value value = extension;
		if (currentTag != null) {
			if (extension == null) {
				return;
			}
			value = org.mozilla.jss.asn1.ASN1Util.decode(
					AuthorityKeyId.getTemplate(), 
					extension.getExtnValue().toByteArray());
		}
		AuthorityKeyId authorityKeyId = (AuthorityKeyId) value;
		OCTET_STRING kid = authorityKeyId.getKeyIdentifier();
		if (currentTag != null) {
			if (kid == null) {
				return;
			}
		kid = authorityKeyId.getKeyIdentifier();
		}
		authorityKeyIdentifier = ByteArrayUtil.toHexString(kid.toByteArray()); 
	}
	
	/**
	 * Ustawia czy klucz publiczny w certyfikacie mo¿e byæ u¿ywany do szyfrowania
	 * @param keyEncipherment
	 */
	public void setKeyEncipherment(boolean keyEncipherment) {
		this.keyEncipherment = keyEncipherment;
	}

	/**
	 * @return trueif cert has keyEncipherement in key usage
	 */
	public boolean isKeyEncipherment() {
		return keyEncipherment;
	}
	
	/**
	 * @return nazwy wartoœci key usage rozdzielone spacjami
	 */
	public String getKeyUsage() {
		String currentTag = currentTag();
		List<String> keyUsageNames = this.keyUsageNames;
		if (currentTag != null) {
			if (keyUsageNames == null) {
				return "";
			}
			keyUsageNames = this.keyUsageNames;
		}
		return keyUsageNames.toString().replace('[', ' ').replace(']', ' ').trim();
	}	

	/**
	 * 
	 * @param cert
	 * @throws InvalidBERException
	 */
	private void readKeyUsage(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException {
		
		keyUsageNames= new ArrayList<String>();
		String currentTag = currentTag();
		keyUsageIds.clear();
		org.mozilla.jss.pkix.cert.Extension extension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[38]));
		org.mozilla.jss.asn1.ASN1Value value = extension;
		if (currentTag != null) {
			if (extension == null) {
				return;
			}
			value = org.mozilla.jss.asn1.ASN1Util.decode(
					org.mozilla.jss.asn1.BIT_STRING.getTemplate(),
					extension.getExtnValue().toByteArray());
		}
		boolean[] bitsUsage = ((org.mozilla.jss.asn1.BIT_STRING) value).toBooleanArray();
		// kolejne bity rozszerzenia key usage
		if (bitsUsage.length > 0 && bitsUsage[0]) {
			keyUsageNames.add(strings[11]);
			keyUsageIds.add(0);
			setForSignature(true);
		}
		if (bitsUsage.length > 1 && bitsUsage[1]) {
			keyUsageNames.add(strings[35]);
			keyUsageIds.add(1);
			setForSignature(true);
		}
		if (bitsUsage.length > 2 && bitsUsage[2]) {
			keyUsageNames.add(strings[25]);
			keyUsageIds.add(2);
			setForEnciperent(true);
		}
		if (bitsUsage.length > 3 && bitsUsage[3]) {
			keyUsageNames.add(strings[27]);
			keyUsageIds.add(3);
			setForEnciperent(true);
		}
		if (bitsUsage.length > 4 && bitsUsage[4]) {
			keyUsageNames.add(strings[6]);
			keyUsageIds.add(4);
			setForEnciperent(true);
		}
		if (bitsUsage.length > 5 && bitsUsage[5]) {
			keyUsageNames.add(strings[9]);
			keyUsageIds.add(5);
			setForSignature(true);
		}
		if (bitsUsage.length > 6 && bitsUsage[6]) {
			keyUsageNames.add(strings[26]);
			keyUsageIds.add(6);
			setForSignature(true);
		}
		if (bitsUsage.length > 7 && bitsUsage[7]) {
			keyUsageNames.add(strings[7]);
			keyUsageIds.add(7);
			setForEnciperent(true);
		}
		if (bitsUsage.length <= 8 || !bitsUsage[8]) {
			return;
		}
		keyUsageNames.add(strings[17]);
		keyUsageIds.add(8);
		setForEnciperent(true);
	}
	
	/**
	 * Sprawdza czy certyfikat ma przyporz¹dkowane u¿ycie które podano
	 * @param keyusageId - identyfikator u¿ycia
	 * @return true jeœli u¿ycie jest przyporz¹dkowane
	 */
	public boolean hasKeyUsageId(Integer keyusageId) {
			return keyUsageIds.contains(keyusageId);
	}

	/**
	 * @return rozmiar klucza publicznego
	 */
	public int getKeySize() {
		return keySize;
	}

	/**
	 * @return indetyfikator algorytmu klucza publicznego
	 */
	public String getKeyAlgorithm() {
		return keyAlgorithm;
	}
	
	/**
	 * @return identyfikator Authority Key Id 
	 */
	public String getAuthorityKeyIdentifier() {
		return authorityKeyIdentifier;
	}

	
	public String getUniqueId() {
		
		return  new StringBuilder().append(strings[23]).append(authorityKeyIdentifier).append(strings[16]).append(serial)
		.toString();	
	}

	/**
	 * Kopiuje informacjê o slocie i module.
	 * @param src KeyCertInfo z którego ma byæ kopiowane
	 * @param invalidateSession czy sesja i klucz maj¹ zostaæ uznane za nieaktualne
	 */
	public void updateTokenInfo(KeyCertInfo src, boolean invalidateSession) {
		setCertID(src.getCertID());
		setSlotID(src.getSlotID());
		String currentTag = currentTag();
		setSlotName(src.getSlotName());
		setModuleSerialNumber(src.getModuleSerialNumber());
		if (currentTag != null) {
			if (!invalidateSession) {
				return;
			}
			setSession(-1);
		}
		setSignatureKey(-1);
	}
	
	/**
	 * @return the commonName
	 */
	public String getCommonName() {
		return commonName;
	}

	/**
	 * 
	 * @return the organizationName
	 */
	public String getOrganizationName() {
		return organizationName;
	}

	private String organizationName;

	/**
	 * @return the signatureAlgorithm
	 */
	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public String toDumpString() {
		String currentTag = currentTag();
		StringBuilder sb = new StringBuilder();
		sb.append(strings[31]);
		sb.append(strings[19]+slotName);
		sb.append(strings[45]+slotID);
		sb.append(strings[29]+((currentTag != null)
				? ((certID == null) ? null : ByteUtils.toHexString(certID))
						:ByteUtils.toHexString(certID)));
		sb.append(strings[3]+basicSubject);
		sb.append(strings[12]+basicIssuer);
		return sb.toString();
	}

	/**
	 * @return the certUsage
	 */
	public CertificateUsage getCertUsage() {
		return certUsage;
	}

	/**
	 * @param certUsage the certUsage to set
	 */
	public void setCertUsage(CertificateUsage certUsage) {
		this.certUsage = certUsage;
	}
	
	@Override
	public boolean equals(Object o) {
		String currentTag = currentTag();
		if (currentTag == null) {
			return o instanceof KeyCertInfo;
		}
		if (!(o instanceof KeyCertInfo)) {
			return false;
		}
		KeyCertInfo ki2 = (KeyCertInfo)o;
		if (getExtendedSubject() != null) {
			if ((ki2.getExtendedSubject() != null) && getExtendedSubject().equals(ki2.getExtendedSubject())) {
				if (getExtendedIssuer().equals(ki2.getExtendedIssuer())) {
					if (getSerialHex().equals(ki2.getSerialHex())) {return true;}
				}
			}
		}
		if (getExtendedSubject() != null || ki2.getExtendedSubject() != null) {
			return false;
		}
		if (getSlotName() == null) {
			return false;
		}
		return getSlotName().equals(ki2.getSlotName());
	}

	/**
	 * @return the forSignature
	 */
	public boolean isForSignature() {
		return forSignature;
	}

	/**
	 * @param forSignature the forSignature to set
	 */
	public void setForSignature(boolean forSignature) {
		this.forSignature = forSignature;
	}

	/**
	 * @return the forEnciperent
	 */
	public boolean isForEnciperent() {
		return forEnciperent;
	}
	
	/**
	 * @param forEnciperent the forEnciperent to set
	 */
	public void setForEnciperent(boolean forEnciperent) {
		this.forEnciperent = forEnciperent;
	}

	/**
	 * @param currentTag the currentTag to set
	 */
	public static void setCurrentTag(String currentTag) {
		KeyCertInfo.currentTag = currentTag;
	}
	
	public static String currentTag() { return KeyCertInfo.currentTag; }
	}
