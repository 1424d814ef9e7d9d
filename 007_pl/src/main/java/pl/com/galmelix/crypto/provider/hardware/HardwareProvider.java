package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Attribute;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenProvider;
import pl.com.galmelix.crypto.provider.toolkit.CertificateObject;
import pl.com.galmelix.crypto.provider.toolkit.DataObject2;
import pl.com.galmelix.crypto.provider.toolkit.KeyUsage;
import pl.com.galmelix.crypto.provider.toolkit.PrivateKeyItem;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.crypto.provider.toolkit.TokenObject;
import pl.com.galmelix.engineutil.TokenInfo;

/**
 * The key provider on a PKCS#11 module that the crypto.provider.hardware callers make from the
 * module's path (011's HardwareKeyGenerator and ProviderSettings.canOpenProvider, 008/009's
 * adapters): 028's Pkcs11TokenProvider on that module.
 */
public class HardwareProvider extends Pkcs11TokenProvider {

	/** The module's path as the settings name it (the provider manager compares them). */
	public final String libraryPath;

	public HardwareProvider(String libraryPath) {
		this.libraryPath = libraryPath;
		setModulePath(libraryPath);
	}

	/**
	 * Closes the device session the thread opened (KeyCertInfo, in close-session mode). Each
	 * operation here logs out and closes its own session, so none stays open for a thread.
	 */
	public void closeThreadSession(long threadId) {
	}

	/** The slot of the selected token and its session (-1: none). */
	private long selectedSlot = -1;
	private long tokenSession = -1;

	private void connect() throws ProviderException {
		try {
			if (pkcs11 == null) {
				pkcs11 = PKCS11Connector.connectToPKCS11Module(libraryPath);
				pkcs11.C_Initialize(null);
			}
		} catch (PKCS11Exception e) {
			if (e.getErrorCode() != PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
				throw new ProviderException(e);
			}
		} catch (IOException e) {
			throw new ProviderException(e.getMessage());
		}
	}

	/** The tokens in the module's slots. */
	public List<TokenDescription> getTokenList() throws ProviderException, IOException {
		connect();
		List<TokenDescription> tokens = new ArrayList<TokenDescription>();
		try {
			for (long slot : pkcs11.C_GetSlotList(true)) {
				CK_TOKEN_INFO info = pkcs11.C_GetTokenInfo(slot);
				TokenDescription token = new TokenDescription();
				token.setName(new String(info.label));
				token.setLabel(new String(info.label).trim());
				token.setSerial(new String(info.serialNumber));
				token.setModel(new String(info.model));
				token.setManufacturer(new String(info.manufacturerID).trim());
				token.setSlotNumber(slot);
				token.setTokenPresent(true);
				token.setInitialized((info.flags & PKCS11Constants.CKF_TOKEN_INITIALIZED) != 0);
				token.setPinRequired((info.flags & PKCS11Constants.CKF_LOGIN_REQUIRED) != 0);
				token.setPinLocked((info.flags & PKCS11Constants.CKF_USER_PIN_LOCKED) != 0);
				token.setReadOnly((info.flags & PKCS11Constants.CKF_WRITE_PROTECTED) != 0);
				token.setConnected(slot == selectedSlot);
				token.setProvider(this);
				tokens.add(token);
			}
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}
		return tokens;
	}

	/** The selected token's label, maker and model, and whether it is ready for use. */
	public TokenInfo getTokenInfo() throws ProviderException, IOException {
		if (selectedSlot == -1) {
			throw new ProviderException("no token selected");
		}
		try {
			CK_TOKEN_INFO info = pkcs11.C_GetTokenInfo(selectedSlot);
			TokenInfo tokenInfo = new TokenInfo();
			tokenInfo.setLabel(new String(info.label).trim());
			tokenInfo.setDescription(new String(info.manufacturerID).trim() + " " + new String(info.model).trim());
			tokenInfo.setEnabled((info.flags & PKCS11Constants.CKF_TOKEN_INITIALIZED) != 0
					&& (info.flags & PKCS11Constants.CKF_USER_PIN_LOCKED) == 0);
			tokenInfo.setSource(libraryPath);
			return tokenInfo;
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}
	}

	/** Opens a read/write session on the token; the operations below work in it. */
	public void selectToken(TokenDescription token) throws ProviderException {
		if (selectedSlot == token.getSlotNumber() && tokenSession != -1) {
			return;
		}
		releaseToken(token);
		connect();
		try {
			tokenSession = pkcs11.C_OpenSession(token.getSlotNumber(),
					PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION, null, null);
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}
		selectedSlot = token.getSlotNumber();
		token.setConnected(true);
		token.setSessionOpen(true);
	}

	/** Logs the user in to the token with the PIN the container gives; a wrong PIN is asked again. */
	public void login(TokenDescription token, PasswordContainer passwords) throws PasswordException, ProviderException {
		selectToken(token);
		boolean retry = false;
		while (true) {
			try {
				pkcs11.C_Login(tokenSession, PKCS11Constants.CKU_USER, passwords.getPassword(token, retry));
				break;
			} catch (PKCS11Exception e) {
				if (e.getErrorCode() == PKCS11Constants.CKR_USER_ALREADY_LOGGED_IN) {
					break;
				}
				if (e.getErrorCode() != PKCS11Constants.CKR_PIN_INCORRECT
						&& e.getErrorCode() != PKCS11Constants.CKR_PIN_LEN_RANGE) {
					throw new ProviderException(e);
				}
				passwords.setPasswordValidity(token, null, 0);
				retry = true;
			}
		}
		token.setLoggedIn(true);
	}

	/** Logs out of the selected token and closes its session. */
	public void releaseToken(TokenDescription token) throws ProviderException {
		if (tokenSession == -1) {
			return;
		}
		try {
			try {
				pkcs11.C_Logout(tokenSession);
			} catch (PKCS11Exception e) {
				if (e.getErrorCode() != PKCS11Constants.CKR_USER_NOT_LOGGED_IN) {
					throw e;
				}
			}
			pkcs11.C_CloseSession(tokenSession);
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		} finally {
			tokenSession = -1;
			selectedSlot = -1;
			token.setLoggedIn(false);
			token.setConnected(false);
			token.setSessionOpen(false);
		}
	}

	private long session(TokenDescription token) throws ProviderException {
		selectToken(token);
		return tokenSession;
	}

	private static CK_ATTRIBUTE attribute(long type, Object value) {
		CK_ATTRIBUTE attribute = new CK_ATTRIBUTE();
		attribute.type = type;
		attribute.pValue = value;
		return attribute;
	}

	private static byte[] unsigned(BigInteger value) {
		byte[] bytes = value.toByteArray();
		return bytes[0] == 0 && bytes.length > 1 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
	}

	/** The certificates and data objects, each as its kind is stored. */
	public void importObjects(TokenDescription token, List<TokenObject> objects) throws ProviderException {
		for (TokenObject object : objects) {
			if (object instanceof CertificateObject) {
				importCertificate(token, ((CertificateObject) object).getKeyCertInfo());
			} else if (object instanceof DataObject2) {
				importData(token, ((DataObject2) object).getData());
			}
		}
	}

	/** Stores an X.509 certificate; its id is that of the private key on the token with its modulus. */
	public void importCertificate(TokenDescription token, KeyCertInfo keyCertInfo) throws ProviderException {
		try {
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(keyCertInfo.getCert()));
			importCertificate(session(token), cert, null);
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		} catch (java.security.GeneralSecurityException e) {
			throw new ProviderException(e.getMessage());
		}
	}

	private void importCertificate(long session, X509Certificate cert, byte[] id)
			throws PKCS11Exception, java.security.GeneralSecurityException {
		if (id == null) {
			id = findKeyId(session, ((RSAPublicKey) cert.getPublicKey()).getModulus());
		}
		pkcs11.C_CreateObject(session, new CK_ATTRIBUTE[] {
				attribute(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE),
				attribute(PKCS11Constants.CKA_CERTIFICATE_TYPE, PKCS11Constants.CKC_X_509),
				attribute(PKCS11Constants.CKA_TOKEN, true),
				attribute(PKCS11Constants.CKA_ID, id),
				attribute(PKCS11Constants.CKA_LABEL, cert.getSerialNumber().toString(16).toCharArray()),
				attribute(PKCS11Constants.CKA_SUBJECT, cert.getSubjectX500Principal().getEncoded()),
				attribute(PKCS11Constants.CKA_ISSUER, cert.getIssuerX500Principal().getEncoded()),
				attribute(PKCS11Constants.CKA_SERIAL_NUMBER, ASN1Util.encode(new INTEGER(cert.getSerialNumber()))),
				attribute(PKCS11Constants.CKA_VALUE, cert.getEncoded()) });
	}

	/** The id of the private key with this modulus; a new one when no key on the token has it. */
	private byte[] findKeyId(long session, BigInteger modulus) throws PKCS11Exception {
		pkcs11.C_FindObjectsInit(session, new CK_ATTRIBUTE[] {
				attribute(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_PRIVATE_KEY) });
		long[] keys = pkcs11.C_FindObjects(session, 100);
		pkcs11.C_FindObjectsFinal(session);
		for (long key : keys) {
			CK_ATTRIBUTE[] template = { attribute(PKCS11Constants.CKA_MODULUS, null),
					attribute(PKCS11Constants.CKA_ID, null) };
			pkcs11.C_GetAttributeValue(session, key, template);
			if (modulus.equals(new BigInteger(1, (byte[]) template[0].pValue))) {
				return (byte[]) template[1].pValue;
			}
		}
		return newId();
	}

	private static byte[] newId() {
		byte[] id = new byte[16];
		new SecureRandom().nextBytes(id);
		return id;
	}

	/** Stores the bytes as a public data object. */
	public void importData(TokenDescription token, byte[] data) throws ProviderException {
		try {
			pkcs11.C_CreateObject(session(token), new CK_ATTRIBUTE[] {
					attribute(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_DATA),
					attribute(PKCS11Constants.CKA_TOKEN, true),
					attribute(PKCS11Constants.CKA_PRIVATE, false),
					attribute(PKCS11Constants.CKA_VALUE, data) });
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}
	}

	/**
	 * Stores each RSA key of a PKCS#12 file with its certificate chain; the file's password comes
	 * from the container, asked for under the file's name.
	 */
	public void importFromFile(TokenDescription token, File file, PasswordContainer passwords)
			throws ProviderException, PasswordException {
		TokenDescription fileEntry = new TokenDescription();
		fileEntry.setName(file.getName());
		KeyStore store;
		char[] password;
		boolean retry = false;
		while (true) {
			password = passwords.getPassword(fileEntry, retry);
			try (InputStream in = new FileInputStream(file)) {
				store = KeyStore.getInstance("PKCS12");
				store.load(in, password);
				break;
			} catch (IOException e) {
				if (!(e.getCause() instanceof java.security.UnrecoverableKeyException)) {
					throw new ProviderException(e.getMessage());
				}
				passwords.setPasswordValidity(fileEntry, null, 0);
				retry = true;
			} catch (java.security.GeneralSecurityException e) {
				throw new ProviderException(e.getMessage());
			}
		}
		try {
			long session = session(token);
			for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
				if (!store.isKeyEntry(alias) || !(store.getKey(alias, password) instanceof RSAPrivateCrtKey)) {
					continue;
				}
				RSAPrivateCrtKey key = (RSAPrivateCrtKey) store.getKey(alias, password);
				byte[] id = newId();
				pkcs11.C_CreateObject(session, new CK_ATTRIBUTE[] {
						attribute(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_PRIVATE_KEY),
						attribute(PKCS11Constants.CKA_KEY_TYPE, PKCS11Constants.CKK_RSA),
						attribute(PKCS11Constants.CKA_TOKEN, true),
						attribute(PKCS11Constants.CKA_PRIVATE, true),
						attribute(PKCS11Constants.CKA_SENSITIVE, true),
						attribute(PKCS11Constants.CKA_SIGN, true),
						attribute(PKCS11Constants.CKA_DECRYPT, true),
						attribute(PKCS11Constants.CKA_ID, id),
						attribute(PKCS11Constants.CKA_LABEL, alias.toCharArray()),
						attribute(PKCS11Constants.CKA_MODULUS, unsigned(key.getModulus())),
						attribute(PKCS11Constants.CKA_PUBLIC_EXPONENT, unsigned(key.getPublicExponent())),
						attribute(PKCS11Constants.CKA_PRIVATE_EXPONENT, unsigned(key.getPrivateExponent())),
						attribute(PKCS11Constants.CKA_PRIME_1, unsigned(key.getPrimeP())),
						attribute(PKCS11Constants.CKA_PRIME_2, unsigned(key.getPrimeQ())),
						attribute(PKCS11Constants.CKA_EXPONENT_1, unsigned(key.getPrimeExponentP())),
						attribute(PKCS11Constants.CKA_EXPONENT_2, unsigned(key.getPrimeExponentQ())),
						attribute(PKCS11Constants.CKA_COEFFICIENT, unsigned(key.getCrtCoefficient())) });
				java.security.cert.Certificate[] chain = store.getCertificateChain(alias);
				for (int i = 0; chain != null && i < chain.length; i++) {
					importCertificate(session, (X509Certificate) chain[i], i == 0 ? id : newId());
				}
			}
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		} catch (java.security.GeneralSecurityException e) {
			throw new ProviderException(e.getMessage());
		}
	}

	/**
	 * Generates an RSA key pair of the length on the token, for the usage the key-usage bits give
	 * (bits 0-1 signing, bits 2-3 encipherment); a key for a qualified request can't be extracted.
	 */
	public PrivateKeyItem generateKeyPair(TokenDescription token, int keyLength, Name subject,
			boolean qualified, BIT_STRING keyUsage) throws ProviderException {
		java.util.BitSet bits = keyUsage == null ? new java.util.BitSet() : keyUsage.toBitSet();
		boolean signing = keyUsage == null || bits.get(0) || bits.get(1);
		boolean encipherment = keyUsage == null || bits.get(2) || bits.get(3);
		byte[] id = newId();
		char[] label;
		try {
			label = subject.getRFC1485().toCharArray();
		} catch (Exception e) {
			label = new char[0];
		}
		CK_MECHANISM mechanism = new CK_MECHANISM();
		mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS_KEY_PAIR_GEN;
		try {
			long session = session(token);
			long[] pair = pkcs11.C_GenerateKeyPair(session, mechanism, new CK_ATTRIBUTE[] {
					attribute(PKCS11Constants.CKA_TOKEN, true),
					attribute(PKCS11Constants.CKA_MODULUS_BITS, (long) keyLength),
					attribute(PKCS11Constants.CKA_PUBLIC_EXPONENT, new byte[] { 1, 0, 1 }),
					attribute(PKCS11Constants.CKA_VERIFY, signing),
					attribute(PKCS11Constants.CKA_ENCRYPT, encipherment),
					attribute(PKCS11Constants.CKA_ID, id),
					attribute(PKCS11Constants.CKA_LABEL, label) }, new CK_ATTRIBUTE[] {
					attribute(PKCS11Constants.CKA_TOKEN, true),
					attribute(PKCS11Constants.CKA_PRIVATE, true),
					attribute(PKCS11Constants.CKA_SENSITIVE, true),
					attribute(PKCS11Constants.CKA_EXTRACTABLE, !qualified),
					attribute(PKCS11Constants.CKA_SIGN, signing),
					attribute(PKCS11Constants.CKA_DECRYPT, encipherment),
					attribute(PKCS11Constants.CKA_ID, id),
					attribute(PKCS11Constants.CKA_LABEL, label) });
			CK_ATTRIBUTE[] publicKey = { attribute(PKCS11Constants.CKA_MODULUS, null),
					attribute(PKCS11Constants.CKA_PUBLIC_EXPONENT, null) };
			pkcs11.C_GetAttributeValue(session, pair[0], publicKey);
			PrivateKeyItem key = new PrivateKeyItem();
			key.setKeyId(HexFormat.of().formatHex(id));
			key.setLabel(new String(label));
			key.setModulus(new BigInteger(1, (byte[]) publicKey[0].pValue).toString(16));
			key.setExponent(new BigInteger(1, (byte[]) publicKey[1].pValue).toString(16));
			key.setSensitive(true);
			key.setExtractable(!qualified);
			key.setSignable(signing);
			key.setUsage(signing && encipherment ? KeyUsage.BOTH
					: signing ? KeyUsage.DIGITAL_SIGNATURE : KeyUsage.ENCIPHERMENT);
			return key;
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}
	}

	/**
	 * A PKCS#10 request (DER) for the subject and the key's public half, asking for the key-usage
	 * extension, signed with SHA-256/RSA by the key on the token.
	 */
	public byte[] createCertificateRequest(TokenDescription token, Name subject, PrivateKeyItem key,
			BIT_STRING keyUsage) throws ProviderException, PasswordException {
		try {
			long session = session(token);
			RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(key.getModulus(), 16),
					new BigInteger(key.getExponent(), 16));
			SET attributes = new SET();
			if (keyUsage != null) {
				ByteArrayOutputStream usage = new ByteArrayOutputStream();
				keyUsage.encode(usage);
				SEQUENCE extensions = new SEQUENCE();
				extensions.addElement(new Extension(new OBJECT_IDENTIFIER("2.5.29.15"), true,
						new OCTET_STRING(usage.toByteArray())));
				SET values = new SET();
				values.addElement(extensions);
				attributes.addElement(new Attribute(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.14"), values));
			}
			CertificationRequestInfo info = new CertificationRequestInfo(new INTEGER(0), subject,
					new SubjectPublicKeyInfo(KeyFactory.getInstance("RSA").generatePublic(spec)), attributes);
			ByteArrayOutputStream tbs = new ByteArrayOutputStream();
			info.encode(tbs);
			pkcs11.C_FindObjectsInit(session, new CK_ATTRIBUTE[] {
					attribute(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_PRIVATE_KEY),
					attribute(PKCS11Constants.CKA_ID, HexFormat.of().parseHex(key.getKeyId())) });
			long[] found = pkcs11.C_FindObjects(session, 1);
			pkcs11.C_FindObjectsFinal(session);
			if (found.length == 0) {
				throw new ProviderException("no private key " + key.getKeyId());
			}
			CK_MECHANISM mechanism = new CK_MECHANISM();
			mechanism.mechanism = PKCS11Constants.CKM_SHA256_RSA_PKCS;
			pkcs11.C_SignInit(session, mechanism, found[0]);
			byte[] signature = pkcs11.C_Sign(session, tbs.toByteArray());
			SEQUENCE request = new SEQUENCE();
			request.addElement(info);
			request.addElement(new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.11"), new NULL()));
			request.addElement(new BIT_STRING(signature, 0));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			request.encode(out);
			return out.toByteArray();
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		} catch (IOException | java.security.GeneralSecurityException | org.mozilla.jss.asn1.InvalidBERException e) {
			throw new ProviderException(e.getMessage());
		}
	}

	// the obfuscator's switch that 010's hardware.SessionObject tests; unset, its ordinary path
	private static String[] status;

	public static String[] getStatus() {
		return status;
	}
}
