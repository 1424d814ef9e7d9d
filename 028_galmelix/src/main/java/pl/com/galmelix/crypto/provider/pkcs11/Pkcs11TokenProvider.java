/*
 * Exposes a PKCS#11 module, loaded through the IAIK wrapper, as a CryptoProvider. It connects to
 * the module and lists the certificates on the slots holding a token as KeyCertInfo entries. With
 * the private key that shares a certificate's CKA_ID it signs and decrypts, and it can also create
 * a new RSA key pair with a signed request for it. scanSlots, reached through open, must run
 * first, since it connects the module and fills keyCertInfos; close finalizes the module again.
 * Each sign, decrypt or key generation opens its own session on the certificate's slot, logs in
 * with a PIN from a PasswordContainer, keeps the session and key handles in the KeyCertInfo, and
 * logs out at the end. The module handle pkcs11 is shared by all methods and is null whenever the
 * module is not connected.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;
import pl.com.galmelix.timestamp.CmsHelper;

public class Pkcs11TokenProvider implements CryptoProvider {
  /**
   * Constant messages and names looked up by index throughout the class; each entry is built once,
   * at class load, by passing a literal through toXorChars and then xorDecode.
   */
  private static final String[] stringTable = new String[] {
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars(""))
  };
  
  /**
   * Static name returned by getProviderName, built the same way as the table entries.
   */
  private static String providerName = xorDecode(toXorChars(""));

  /**
   * Module library to load; starts as table entry 14 and is replaced by setModulePath. It is read
   * only when a method connects because pkcs11 is null, so a new path takes effect only after the
   * module has been closed.
   */
  String modulePath = stringTable[14];
  /**
   * Connected module, or null when not connected; isTokenPresent and closeModule set it back to
   * null, after which sign and decrypt return null and getTokenDescription and getSerialNumber
   * return table strings.
   */
  public PKCS11 pkcs11 = null;
  /**
   * Handle of the certificate object loadCertificates read last; -1 before any scan.
   */
  long objectHandle = -1;
  /**
   * Certificates found by the latest scanSlots; null until the first scan, and replaced by a new
   * list on every scan.
   */
  ArrayList keyCertInfos = null;
  /** The container the interface's calls hand in; the shared one is read until one is. */
  private PasswordContainer passwords = null;
  private boolean closeSessionMode = true;

  public PKCS11 getPkcs11() {
    return pkcs11;
  }

  public KeyCertInfo[] getKeyCertInfos() {
    // Throws NullPointerException when called before scanSlots, since the list is still null then.
    KeyCertInfo[] keyInfos = new KeyCertInfo[keyCertInfos.size()];
    keyCertInfos.toArray(keyInfos);
    return keyInfos;
  }

  /**
   * Reads the certificate objects visible in the session, up to the 100 handles one C_FindObjects
   * call returns, and appends a KeyCertInfo per certificate to keyCertInfos, which scanSlots must
   * have created. A null search result ends the search and throws; an empty array adds nothing and
   * returns normally. Every PKCS#11 error is wrapped in ProviderException, so callers never see
   * PKCS11Exception from here.
   */
  void loadCertificates(long session, long slotID) throws ProviderException {
    CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[1];
    template[0] = new CK_ATTRIBUTE();
    template[0].type = PKCS11Constants.CKA_ID;
    try {
      CK_ATTRIBUTE[] attribute = { new CK_ATTRIBUTE() };
      attribute[0].type = PKCS11Constants.CKA_CLASS;
      attribute[0].pValue = new Long(PKCS11Constants.CKO_CERTIFICATE);
      // A search must be closed with C_FindObjectsFinal before another can start in this session,
      // which is why both branches below call it.
      pkcs11.C_FindObjectsInit(session, attribute);
      long[] foundObjects = pkcs11.C_FindObjects(session, 100);
      if (foundObjects != null) {
        for (int i = 0; i < foundObjects.length; i++) {
          objectHandle = foundObjects[i];
          // Get the value
          attribute = new CK_ATTRIBUTE[2];
          // Value and ID are read in two separate calls, each into its own one-element template,
          // and then placed as attribute[0] and attribute[1].
          CK_ATTRIBUTE[] temp = new CK_ATTRIBUTE[1];
          temp[0] = new CK_ATTRIBUTE();
          temp[0].type = PKCS11Constants.CKA_VALUE;
          pkcs11.C_GetAttributeValue(session, objectHandle, temp);
          attribute[0] = temp[0];
          // Get the ID
          temp = new CK_ATTRIBUTE[1];
          temp[0] = new CK_ATTRIBUTE();
          temp[0].type = PKCS11Constants.CKA_ID;
          pkcs11.C_GetAttributeValue(session, objectHandle, temp);
          attribute[1] = temp[0];
          // Create KeyCertInfo object
          try {
            KeyCertInfo keyCertInfo = new KeyCertInfo();
            keyCertInfo.setCert(((byte[]) attribute[0].pValue));
            keyCertInfo.setCertID(((byte[]) attribute[1].pValue));
            keyCertInfo.setSlotID(slotID);
            // The DER bytes are decoded with the JSS certificate template; issuer, subject, serial
            // and validity below all come from this decoded form, and the basic and extended
            // fields receive the same RFC 1485 strings.
            keyCertInfo.setCertDecoded((Certificate)ASN1Util.decode(Certificate.getTemplate(), keyCertInfo.getCert()));
            keyCertInfo.setBasicIssuer(keyCertInfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
            keyCertInfo.setBasicSubject(keyCertInfo.getCertDecoded().getInfo().getSubject().getRFC1485());
            keyCertInfo.setExtendedIssuer(keyCertInfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
            keyCertInfo.setExtendedSubject(keyCertInfo.getCertDecoded().getInfo().getSubject().getRFC1485());
            keyCertInfo.setSerial(keyCertInfo.getCertDecoded().getInfo().getSerialNumber().toString());
            keyCertInfo.setValidityNotAfter(keyCertInfo.getCertDecoded().getInfo().getNotAfter());
            keyCertInfo.setValidityNotBefore(keyCertInfo.getCertDecoded().getInfo().getNotBefore());
            // Token label and serial are read once per certificate from the slot's token info and
            // turned into strings without trimming.
            CK_TOKEN_INFO tokenInfo = pkcs11.C_GetTokenInfo(slotID);
            keyCertInfo.setSlotName(new String(tokenInfo.label));
            keyCertInfo.setModuleSerialNumber(new String(tokenInfo.serialNumber));
            keyCertInfo.setPrivateProvider(this);
            keyCertInfo.setKeyEncipherment(KeyCertInfo.checkCertKeyEncipherment(keyCertInfo.getCertDecoded()));
            keyCertInfos.add(keyCertInfo);
          } catch (Exception e) {
            System.out.println(stringTable[15] + e.getMessage());
          }
        }
      } else {
        pkcs11.C_FindObjectsFinal(session);
        throw new ProviderException(stringTable[2]);
      }

      pkcs11.C_FindObjectsFinal(session);
    } catch (PKCS11Exception e1) {
      throw new ProviderException(e1);
    } catch (Exception e2) {
      throw new ProviderException(e2.getMessage());
    }
  }

  public int rejectOperation(KeyCertInfo keyCertInfo) throws IOException,
    PKCS11Exception, ProviderException, PasswordException {
    throw new ProviderException(stringTable[20]);
  }

  /**
   * Creates a new 2048-bit RSA key pair on the token of the certificate's slot and returns the
   * encoding of the request CmsHelper.buildContentInfo builds from the new public key and the
   * existing certificate's subject, signed with the new private key. Returns null when no slot
   * holding a token has the certificate's slot ID. A PKCS11Exception raised before the try below,
   * for example by C_GenerateKeyPair, leaves as TokenException, which generateKey turns into
   * ProviderException.
   */
  public byte[] exportKey(KeyCertInfo keyCertInfo)
    throws IOException, ProviderException, TokenException, PasswordException {
    byte[] result = null;
    long[] slotIDs = pkcs11.C_GetSlotList(true);
    if (slotIDs.length == 0)
      throw new ProviderException(stringTable[4]);
    long session;
search_slot_id:
    for (int i = 0; i < slotIDs.length; i++) {
      if (keyCertInfo.getSlotID() == slotIDs[i]) {
        // Read-write session, unlike the one login opens, since key generation and C_CreateObject
        // create objects on the token.
        session = pkcs11.C_OpenSession(slotIDs[i], PKCS11Constants.CKF_SERIAL_SESSION
          | PKCS11Constants.CKF_RW_SESSION, null, null);
        boolean retry = false;
        // PIN loop: the first pass asks with newValue false; a PIN reported incorrect, invalid or
        // of wrong length is invalidated and the next pass asks with newValue true. Any other
        // login error ends the method, as does a PasswordException from the container.
        for (;;) {
          try {
            char[] password = getPassword(keyCertInfo, retry);
            pkcs11.C_Login(session, PKCS11Constants.CKU_USER,
              password);
            // The session is stored in the entry before findSignatureKey and logout, which both
            // read it from there.
            keyCertInfo.setSession(session);
          } catch (PKCS11Exception e) {
            if (e.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT) {
              invalidatePassword(keyCertInfo);
              retry = true;
            } else if (e.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID) {
              invalidatePassword(keyCertInfo);
              retry = true;
            } else if (e.getErrorCode() == PKCS11Constants.CKR_PIN_LEN_RANGE) {
              invalidatePassword(keyCertInfo);
              retry = true;
            } else {
              throw new ProviderException(e);
            }
            continue;
          }
          break;
        }
        findSignatureKey(keyCertInfo);
        // CKM_RSA_PKCS_KEY_PAIR_GEN takes no parameter; size and exponent come from the public key
        // template.
        CK_MECHANISM rsaMechanism = new CK_MECHANISM();
        rsaMechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS_KEY_PAIR_GEN;
        rsaMechanism.pParameter = null;
        CK_ATTRIBUTE[] publicKeyTemplate = buildPublicKeyTemplate(keyCertInfo);
        CK_ATTRIBUTE[] privateKeyTemplate = buildPrivateKeyTemplate(keyCertInfo);
        long[] keyPair = pkcs11.C_GenerateKeyPair(session, rsaMechanism,
          publicKeyTemplate, privateKeyTemplate);
        // Anything but exactly two handles closes the session and resumes the slot loop at the
        // next slot, which runs again only if that slot has the same ID.
        if ((keyPair == null) || (keyPair.length != 2)) {
          pkcs11.C_CloseSession(session);
          continue search_slot_id;
        }
        // C_GenerateKeyPair returns the public handle first and the private handle second.
        long publicKey = keyPair[0];
        long privateKey = keyPair[1];
        // Modulus and exponent of the new key are read back from the token so the request can
        // carry the public key.
        CK_ATTRIBUTE[] publicKeyAttributes = new CK_ATTRIBUTE[3];
        publicKeyAttributes[0] = new CK_ATTRIBUTE();
        publicKeyAttributes[0].type = PKCS11Constants.CKA_MODULUS;
        publicKeyAttributes[1] = new CK_ATTRIBUTE();
        publicKeyAttributes[1].type = PKCS11Constants.CKA_MODULUS_BITS;
        publicKeyAttributes[2] = new CK_ATTRIBUTE();
        publicKeyAttributes[2].type = PKCS11Constants.CKA_PUBLIC_EXPONENT;
        try {
          pkcs11.C_GetAttributeValue(session, publicKey,
            publicKeyAttributes);
          // A separate public RSA object is created from the read modulus, with CKA_WRAP set and a
          // label from the table; its handle is not kept.
          CK_ATTRIBUTE[] attributes = new CK_ATTRIBUTE[6];
          CK_ATTRIBUTE attribute = new CK_ATTRIBUTE();
          attribute.type = PKCS11Constants.CKA_CLASS;
          attribute.pValue = new Long(PKCS11Constants.CKO_PUBLIC_KEY);
          attributes[0] = attribute;
          attribute = new CK_ATTRIBUTE();
          attribute.type = PKCS11Constants.CKA_KEY_TYPE;
          attribute.pValue = new Long(PKCS11Constants.CKK_RSA);
          attributes[1] = attribute;
          attribute = new CK_ATTRIBUTE();
          attribute.type = PKCS11Constants.CKA_WRAP;
          attribute.pValue = true;
          attributes[2] = attribute;
          attribute = new CK_ATTRIBUTE();
          attribute.type = PKCS11Constants.CKA_MODULUS;
          attribute.pValue = publicKeyAttributes[0].pValue;
          attributes[3] = attribute;
          attribute = new CK_ATTRIBUTE();
          attribute.type = PKCS11Constants.CKA_PUBLIC_EXPONENT;
          attribute.pValue = RSAKeyGenParameterSpec.F4.toByteArray();
          attributes[4] = attribute;
          attribute = new CK_ATTRIBUTE();
          attribute.type = PKCS11Constants.CKA_LABEL;
          attribute.pValue = stringTable[18];
          attributes[5] = attribute;
          pkcs11.C_CreateObject(session, attributes);
          // The modulus is read as unsigned (signum 1) because the token returns it big-endian
          // without a sign byte; a leading byte of 0x80 or more would otherwise give a negative
          // number. The exponent uses the signed constructor: for 65537 the bytes 0x01 0x00 0x01
          // are positive either way.
          BigInteger modulus = new BigInteger(1,
            (byte[]) publicKeyAttributes[0].pValue);
          BigInteger publicExponent = new BigInteger(
            (byte[]) publicKeyAttributes[2].pValue);
          RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(
            modulus, publicExponent);
          // The public key is built with the JCA KeyFactory for the algorithm named in the table
          // and then wrapped in a JSS SubjectPublicKeyInfo.
          KeyFactory keyFactory = KeyFactory.getInstance(stringTable[19]);
          PublicKey publicKeyJSS = keyFactory
            .generatePublic(rsaPublicKeySpec);
          // The request body pairs the new public key with the subject of the certificate the
          // entry holds.
          CertificationRequestInfo certificationRequest = CmsHelper
            .createSignerInfo(new SubjectPublicKeyInfo(publicKeyJSS),
            keyCertInfo.getCertDecoded().getInfo().getSubject());
          ByteArrayOutputStream tbsBos = new ByteArrayOutputStream();
          certificationRequest.encode(tbsBos);
          PublicProvider pp = new PublicProvider();
          // CKM_RSA_PKCS only pads and applies RSA, so the SHA-1 digest of the encoded request is
          // first wrapped in a DigestInfo with the SHA-1 OID and NULL parameters; signing that
          // gives a standard PKCS #1 v1.5 signature. That DigestInfo is 35 bytes: a 15-byte header
          // and the 20-byte digest.
          byte[] digest = pp.hashMessage(tbsBos.toByteArray(),
            SupportedDigestAlgorithm.SHA1);
          ByteArrayOutputStream bosDa = new ByteArrayOutputStream();
          OCTET_STRING octetDigest = new OCTET_STRING(digest);
          AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(
            SupportedDigestAlgorithm.SHA1.getOid(), new NULL());
          DigestInfo digestAlgorithmIdentifier = new DigestInfo(
            digestAlgorithm, octetDigest);
          digestAlgorithmIdentifier.encode(bosDa);
          CK_MECHANISM signRsaMechanism = new CK_MECHANISM();
          signRsaMechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
          signRsaMechanism.pParameter = null;
          // Signed with the new private key, not with the certificate's key found earlier.
          pkcs11.C_SignInit(session, signRsaMechanism, privateKey);
          byte[] signature = pkcs11.C_Sign(session, bosDa
            .toByteArray());
          ByteArrayOutputStream bosSignedCertificationRequest = new ByteArrayOutputStream();
          CmsHelper.buildContentInfo(certificationRequest, signature)
            .encode(bosSignedCertificationRequest);
          result = bosSignedCertificationRequest.toByteArray();
          // On success the method logs out and closes the session itself, then resets the entry's
          // session to -1 so a later logout does nothing.
          pkcs11.C_Logout(session);
          pkcs11.C_CloseSession(session);
          keyCertInfo.setSession(-1);
          break search_slot_id;
        } catch (PKCS11Exception e) {
          logout(keyCertInfo);
          throw new ProviderException(e);
        } catch (Exception e) {
          logout(keyCertInfo);
          throw new ProviderException(e.getMessage());
        }
      }
    }
    return result;
  }

  /**
   * Connects the module if needed, asks for the slots holding a token and returns whether there is
   * at least one. The module is finalized and pkcs11 set to null on every successful return, even
   * when it was connected before the call, so a provider opened with scanSlots must be scanned
   * again before sign or decrypt do anything.
   */
  public boolean isTokenPresent() throws ProviderException, IOException {
    try {
      if (getPkcs11() == null) {
        pkcs11 = PKCS11Connector.connectToPKCS11Module(modulePath);
        pkcs11.C_Initialize(null);
      }
      long slotIDs[] = pkcs11.C_GetSlotList(true);
      pkcs11.C_Finalize(null);
      pkcs11.finalize();
      pkcs11 = null;
      if (0 != slotIDs.length)
        return true;
      else
        return false;
    } catch (PKCS11Exception e1) {
      // When initialization reports the library as already initialized and a handle exists, the
      // module is finalized and the check starts over by recursion.
      if (e1.getErrorCode() == PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED)
        if (pkcs11 != null) {
          try {
            pkcs11.C_Finalize(null);
            pkcs11.finalize();
            pkcs11 = null;
            return isTokenPresent();
          } catch (PKCS11Exception e1a) {
            throw new ProviderException(e1a);
          } catch (Throwable e1b) {
            throw new ProviderException(e1b.getMessage());
          }
        }
      throw new ProviderException(e1);
    } catch (UnsatisfiedLinkError e2) {
      throw e2;
    } catch (Throwable e3) {
      throw new ProviderException(e3.getMessage());
    }
  }

  /**
   * Finds the private key whose CKA_ID equals the certificate's ID in the entry's session and
   * stores its handle as the entry's signature key. The handle is reset to -1 first, so an empty
   * search leaves -1, which is then what C_SignInit or C_DecryptInit receive. Of several matches
   * only the first handle is kept. The entry's session must already be open and, for private
   * objects to be visible, logged in.
   */
  void findSignatureKey(KeyCertInfo keyCertInfo) throws ProviderException {
    keyCertInfo.setSignatureKey(-1);
    try {
      CK_ATTRIBUTE[] attribute = new CK_ATTRIBUTE[2];
      attribute[0] = new CK_ATTRIBUTE();
      attribute[0].type = PKCS11Constants.CKA_CLASS;
      attribute[0].pValue = new Long(PKCS11Constants.CKO_PRIVATE_KEY);
      attribute[1] = new CK_ATTRIBUTE();
      attribute[1].type = PKCS11Constants.CKA_ID;
      attribute[1].pValue = keyCertInfo.getCertID();
      pkcs11.C_FindObjectsInit(keyCertInfo.getSession(), attribute);
      long[] foundObjects = pkcs11
        .C_FindObjects(keyCertInfo.getSession(), 100);
      if (foundObjects != null)
        for (int i = 0; i < foundObjects.length; i++) {
          if (i == 0) {
            keyCertInfo.setSignatureKey(foundObjects[i]);
          }
        }
      else {
        pkcs11.C_FindObjectsFinal(keyCertInfo.getSession());
        throw new ProviderException(stringTable[2]);
      }
      pkcs11.C_FindObjectsFinal(keyCertInfo.getSession());
    } catch (PKCS11Exception ex) {
      throw new ProviderException(ex);
    }
  }

  /**
   * Reads the token in slot 0 by number, not a slot from the scan, and returns manufacturer and
   * label on two lines; with no module connected it returns a copy of a table string.
   */
  public String getTokenDescription() throws ProviderException {
    try {
      if (pkcs11 != null) {
        CK_TOKEN_INFO tokenInfo = pkcs11
          .C_GetTokenInfo(0L);
        return new String(tokenInfo.manufacturerID) + "\n"
          + new String(tokenInfo.label);
      }
    } catch (PKCS11Exception ex) {
      throw new ProviderException(ex);
    }
    return new String(stringTable[1]);
  }

  /**
   * Same slot-0 lookup as getTokenDescription, returning the token serial, or a copy of a table
   * string when not connected.
   */
  public String getSerialNumber() throws ProviderException {
    try {
      if (pkcs11 != null) {
        CK_TOKEN_INFO tokenInfo = pkcs11
          .C_GetTokenInfo(0L);
        return new String(tokenInfo.serialNumber);
      }
    } catch (PKCS11Exception ex) {
      throw new ProviderException(ex);
    }
    return new String(stringTable[0]);
  }

  /**
   * PINs come from the container set by the last signData, decryptKey, generateKey or
   * setPasswordContainer, or from the shared instance while none is set; setting null falls back
   * to the shared one. newValue is true on the retries after a rejected PIN.
   */
  public char[] getPassword(KeyCertInfo keyCertInfo, boolean newValue)
    throws PasswordException {
    return (passwords != null ? passwords : PasswordContainer.getInstance()).getPassword(keyCertInfo,
      newValue);
  }

  /**
   * Works on the same container getPassword would read, so the retry in the login loops goes to
   * the container that supplied the rejected PIN.
   */
  public void invalidatePassword(KeyCertInfo keyCertInfo) {
    PasswordContainer pc = passwords != null ? passwords : PasswordContainer.getInstance();
    pc.setPasswordValidity(keyCertInfo, null, null);
    pc.setPasswordValidity(keyCertInfo, null, 0);
  }

  /**
   * Opens a read-only serial session on the entry's slot, logs in through the PIN loop and finds
   * the signing key; the session stays open and logged in for the caller, who must call logout.
   * Throws with a table message when no slot holding a token has the entry's slot ID.
   */
  public void login(KeyCertInfo keyCertInfo) throws ProviderException,
    PasswordException {
    try {
      long[] slotIDs = pkcs11.C_GetSlotList(true);
      for (int i = 0; i < slotIDs.length; i++) {
        if (keyCertInfo.getSlotID() == slotIDs[i]) {
          long session = pkcs11.C_OpenSession(keyCertInfo
            .getSlotID(), PKCS11Constants.CKF_SERIAL_SESSION,
            null, null);
          // Stored before C_Login so the catch below can close the session when login fails.
          keyCertInfo.setSession(session);
          boolean retry = false;
          for (;;) {
            try {
              char[] password = getPassword(keyCertInfo, retry);
              pkcs11.C_Login(keyCertInfo.getSession(),
                PKCS11Constants.CKU_USER, password);
            } catch (PKCS11Exception e) {
              if (e.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT) {
                invalidatePassword(keyCertInfo);
                retry = true;
              } else if (e.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID) {
                invalidatePassword(keyCertInfo);
                retry = true;
              } else if (e.getErrorCode() == PKCS11Constants.CKR_PIN_LEN_RANGE) {
                invalidatePassword(keyCertInfo);
                retry = true;
              } else {
                throw new ProviderException(e);
              }
              continue;
            }
            break;
          }
          findSignatureKey(keyCertInfo);
          return;
        }
      }
      throw new ProviderException(stringTable[12]);
    } catch (PKCS11Exception e) {
      // On a PKCS#11 error the entry is reset to no key and no session; errors while closing are
      // ignored so the original error is the one reported.
      if (pkcs11 != null) {
        keyCertInfo.setSignatureKey(-1);
        try {
          if (keyCertInfo.getSession() != -1) {
            pkcs11.C_CloseSession(keyCertInfo.getSession());
            keyCertInfo.setSession(-1);
          }
        } catch (PKCS11Exception ex2) {}
      }
      throw new ProviderException(e);
    }
  }

  /**
   * Ends the entry's session if it has one; session -1 or no module means nothing to do, so a
   * second call is harmless.
   */
  public void logout(KeyCertInfo keyCertInfo) throws ProviderException {
    try {
      if (pkcs11 != null) {
        if (keyCertInfo.getSession() == -1) {
          return;
        }
        pkcs11.C_Logout(keyCertInfo.getSession());
        pkcs11.C_CloseSession(keyCertInfo.getSession());
        keyCertInfo.setSession(-1);
      }
    } catch (PKCS11Exception ex) {
      throw new ProviderException(ex);
    }
  }

  /**
   * Full login, sign and logout on every call, so each signature needs a PIN from the container.
   * synchronized serializes calls on this instance. Under CKM_RSA_PKCS the token only pads, so
   * dataToSign must already be the encoded DigestInfo and at most the key's byte length minus 11,
   * e.g. 245 bytes for a 2048-bit key. Returns null when the module is not connected.
   */
  public synchronized byte[] sign(byte[] dataToSign,
    KeyCertInfo keyCertInfo) throws ProviderException, PasswordException {
    byte[] signature = null;
    try {
      if (pkcs11 != null) {
        CK_MECHANISM mechanism = new CK_MECHANISM();
        mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
        mechanism.pParameter = null;
        login(keyCertInfo);
        // The key handle is the one findSignatureKey stored in the entry during login.
        pkcs11.C_SignInit(keyCertInfo.getSession(), mechanism,
          keyCertInfo.getSignatureKey());
        signature = pkcs11.C_Sign(keyCertInfo.getSession(),
          dataToSign);
        logout(keyCertInfo);
      }
      return signature;
    } catch (PKCS11Exception ex) {
      // Best-effort logout: a second error is dropped so the signing error is the one thrown.
      try {
        logout(keyCertInfo);
      } catch (Exception ex2) {}
      throw new ProviderException(ex);
    }
  }

  /**
   * Prints the module handle, finalizes the library and drops the handle; does nothing when
   * already closed. Entries from earlier scans keep whatever session values they hold.
   */
  public void closeModule() throws ProviderException {
    try {
      if (pkcs11 != null) {
        System.out
          .println(stringTable[13] + pkcs11.toString());
        pkcs11.C_Finalize(null);
        pkcs11.finalize();
        pkcs11 = null;
      }
    } catch (PKCS11Exception ex) {
      throw new ProviderException(ex);
    } catch (Throwable ex2) {
      throw new ProviderException(ex2.getMessage());
    }
  }

  /**
   * Connects the module if needed and rebuilds keyCertInfos from the certificates on every slot
   * holding a token, opening and closing a read-only session per slot. With no such slot the
   * module is closed and an error thrown.
   */
  public void scanSlots() throws ProviderException, IOException {
    try {
      keyCertInfos = new ArrayList();
      if (getPkcs11() == null) {
        pkcs11 = PKCS11Connector.connectToPKCS11Module(modulePath);
        pkcs11.C_Initialize(null);
      }
      long[] slotIDs = pkcs11.C_GetSlotList(true);
      if (slotIDs.length == 0) {
        closeModule();
        throw new ProviderException(stringTable[4]);
      }
      // A PKCS#11 error on one slot skips it, unless it is the last slot and nothing was found:
      // with three slots failing, the error is rethrown at i = 2, but if slot 0 or 1 yielded a
      // certificate a failure on slot 2 is ignored. loadCertificates wraps its own PKCS#11 errors,
      // so only C_OpenSession and C_CloseSession failures land here; a ProviderException from it
      // ends the scan.
      for (int i = 0; i < slotIDs.length; i++) {
        try {
          long session = pkcs11.C_OpenSession(slotIDs[i],
            PKCS11Constants.CKF_SERIAL_SESSION, null, null);
          loadCertificates(session, slotIDs[i]);
          pkcs11.C_CloseSession(session);
        } catch (PKCS11Exception e) {
          if (i + 1 == slotIDs.length && keyCertInfos.isEmpty()) {
            throw e;
          }
        }
      }
    } catch (PKCS11Exception e1) {
      // Library already initialized: close it and scan again from the start.
      if (e1.getErrorCode() == PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED)
        if (pkcs11 != null) {
          closeModule();
          scanSlots();
          return;
        }
      throw new ProviderException(e1);
    } catch (UnsatisfiedLinkError e2) {
      // A link error is rethrown only when the system property named by table entry 6,
      // upper-cased, starts with table entry 3; otherwise it is printed and the scan returns with
      // an empty list.
      if (System.getProperty(stringTable[6]).toUpperCase().startsWith(stringTable[3]))
        throw e2;
      else
        System.out.println(stringTable[7] + System.getProperty(stringTable[6]) + stringTable[5] + e2.getMessage());
    }
  }

  public boolean isHardwareBased() {
    return true;
  }

  // the provider interface's calls, on the methods above

  public void open() throws ProviderException, IOException {
    // Opening is a scan: it connects the module and refills the certificate list.
    scanSlots();
  }

  public void close() throws ProviderException {
    closeModule();
  }

  public byte[] signData(byte[] data, SupportedDigestAlgorithm digest, KeyCertInfo keyCertInfo,
    PasswordContainer password) throws ProviderException, PasswordException {
    // The container stays in the field after the call, so later logins on this instance read it
    // too. Only data and keyCertInfo reach sign; the digest argument is not passed on, and the
    // data is signed as given.
    passwords = password;
    return sign(data, keyCertInfo);
  }

  public List<KeyCertInfo> getKeyCertList() throws ProviderException {
    // Copied into a new list, so callers can change it without touching keyCertInfos.
    return new ArrayList<KeyCertInfo>(Arrays.asList(getKeyCertInfos()));
  }

  /** A new key pair for the certificate's subject on its token; the request for it in the data. */
  public ProviderSettings generateKey(KeyCertInfo keyCertInfo, PasswordContainer password)
    throws ProviderException, PasswordException {
    // Stored like signData's container, for the PIN loop in exportKey.
    passwords = password;
    ProviderSettings settings = new ProviderSettings();
    try {
      settings.setData(exportKey(keyCertInfo));
    } catch (IOException | TokenException e) {
      throw new ProviderException(e.getMessage());
    }
    return settings;
  }

  public ProviderSettings createCertRequest(KeyCertInfo keyCertInfo, PasswordContainer password)
    throws ProviderException, PasswordException {
    // Same as generateKey, so every call creates a new key pair on the token.
    return generateKey(keyCertInfo, password);
  }

  public boolean isHardware() {
    return isHardwareBased();
  }

  public boolean hasPrivateKey(KeyCertInfo keyCertInfo) {
    return true;
  }

  public boolean isCardInReader() throws ProviderException, IOException {
    // Goes through isTokenPresent, so it leaves the module finalized.
    return isTokenPresent();
  }

  public TokenRequestBuilder checkDevice() {
    return null;
  }

  public byte[] decryptKey(byte[] data, KeyCertInfo keyCertInfo, PasswordContainer password)
    throws ProviderException, PasswordException {
    // Stored container, then decryption with the entry's key handle.
    passwords = password;
    return decrypt(data, keyCertInfo);
  }

  public String getLibraryName() {
    return getModulePath();
  }

  /** The container the next logins read their PINs from. */
  public void setPasswordContainer(PasswordContainer passwords) {
    this.passwords = passwords;
  }

  public void setCloseSessionMode(boolean closeSessionMode) {
    this.closeSessionMode = closeSessionMode;
  }

  public boolean isCloseSessionMode() {
    return closeSessionMode;
  }

  public void setUris(URI[] ids) {
    // not implemented in PKCS11 provider
  }

  /**
   * Changes the path only for later connections. When the class loader's description contains
   * table entry 9, a relative path is replaced by the file of the same name in the directory given
   * by system property table entry 11, if that file exists: a path ending in file name n becomes
   * that directory, a separator and n. Otherwise the path is kept as given.
   */
  public void setModulePath(String modulePath) {
    ClassLoader classLoader;
    if ((classLoader = this.getClass().getClassLoader()) != null) {
      if (classLoader.toString().indexOf(
        stringTable[9]) >= 0) {
        System.out.println(stringTable[10] + modulePath);
        File pathInfo = new File(modulePath);
        if (!pathInfo.isAbsolute()) {
          String name = pathInfo.getName();
          String appHome = System.getProperty(stringTable[11]);
          File oFile = new File(appHome + File.separatorChar
            + name);
          if (oFile.exists()) {
            pathInfo = oFile;
            modulePath = pathInfo.getPath();
          }
        }
        System.out.println(stringTable[8] + modulePath);
      }
    }
    this.modulePath = modulePath;
  }

  public static String getProviderName() {
    return providerName;
  }

  private CK_ATTRIBUTE[] buildPublicKeyTemplate(KeyCertInfo keyCertInfo) {
    // Label is the current date in the default locale's format, a space and the certificate's
    // extended subject; each template builds its own date, so the two labels match unless the
    // displayed time changes between the calls.
    String currentDate = Calendar.getInstance().getTime().toLocaleString() + " ";
    CK_ATTRIBUTE[] publicKeyAttributes = new CK_ATTRIBUTE[6];
    CK_ATTRIBUTE attribute = new CK_ATTRIBUTE();
    attribute.type = PKCS11Constants.CKA_ENCRYPT;
    attribute.pValue = true;
    publicKeyAttributes[0] = attribute;
    attribute = new CK_ATTRIBUTE();
    attribute.type = PKCS11Constants.CKA_VERIFY;
    attribute.pValue = true;
    publicKeyAttributes[1] = attribute;
    attribute = new CK_ATTRIBUTE();
    attribute.type = PKCS11Constants.CKA_WRAP;
    attribute.pValue = true;
    publicKeyAttributes[2] = attribute;
    attribute = new CK_ATTRIBUTE();
    attribute.type = PKCS11Constants.CKA_MODULUS_BITS;
    // 2048-bit modulus with public exponent F4, 65537, passed as the bytes 0x01 0x00 0x01.
    attribute.pValue = 2048;
    publicKeyAttributes[3] = attribute;
    attribute = new CK_ATTRIBUTE();
    attribute.type = PKCS11Constants.CKA_PUBLIC_EXPONENT;
    attribute.pValue = RSAKeyGenParameterSpec.F4.toByteArray();
    publicKeyAttributes[4] = attribute;
    attribute = new CK_ATTRIBUTE();
    attribute.type = PKCS11Constants.CKA_LABEL;
    attribute.pValue = currentDate + keyCertInfo.getExtendedSubject();
    publicKeyAttributes[5] = attribute;
    return publicKeyAttributes;
  }

  /**
   * Private key attributes: kept on the token, private, sensitive, and allowed to decrypt, sign
   * and unwrap. CKA_ID is the extended subject string, so findSignatureKey, which matches on the
   * certificate's CKA_ID, finds this key only for a certificate stored with that same ID.
   */
  private CK_ATTRIBUTE[] buildPrivateKeyTemplate(KeyCertInfo keyCertInfo) {
    String currentDate = Calendar.getInstance().getTime().toLocaleString() + " ";
    CK_ATTRIBUTE[] privateKeyAttributes = new CK_ATTRIBUTE[9];
    CK_ATTRIBUTE attribute = new CK_ATTRIBUTE();
    attribute.type = PKCS11Constants.CKA_TOKEN;
    attribute.pValue = true;
    privateKeyAttributes[0] = attribute;
    attribute = new CK_ATTRIBUTE();
    attribute.type = PKCS11Constants.CKA_PRIVATE;
    attribute.pValue = true;
    privateKeyAttributes[1] = attribute;
    attribute = new CK_ATTRIBUTE();
    attribute.type = PKCS11Constants.CKA_SUBJECT;
    attribute.pValue = keyCertInfo.getBasicSubject();
    privateKeyAttributes[2] = attribute;
    attribute = new CK_ATTRIBUTE();
    attribute.type = PKCS11Constants.CKA_ID;
    attribute.pValue = keyCertInfo.getExtendedSubject();
    privateKeyAttributes[3] = attribute;
    attribute = new CK_ATTRIBUTE();
    attribute.type = PKCS11Constants.CKA_SENSITIVE;
    attribute.pValue = true;
    privateKeyAttributes[4] = attribute;
    attribute = new CK_ATTRIBUTE();
    attribute.type = PKCS11Constants.CKA_DECRYPT;
    attribute.pValue = true;
    privateKeyAttributes[5] = attribute;
    attribute = new CK_ATTRIBUTE();
    attribute.type = PKCS11Constants.CKA_SIGN;
    attribute.pValue = true;
    privateKeyAttributes[6] = attribute;
    attribute = new CK_ATTRIBUTE();
    attribute.type = PKCS11Constants.CKA_UNWRAP;
    attribute.pValue = true;
    privateKeyAttributes[7] = attribute;
    attribute = new CK_ATTRIBUTE();
    attribute.type = PKCS11Constants.CKA_LABEL;
    attribute.pValue = currentDate + keyCertInfo.getExtendedSubject();
    privateKeyAttributes[8] = attribute;
    return privateKeyAttributes;
  }

  private CK_ATTRIBUTE[] buildCertificateTemplate(KeyCertInfo keyCertInfo,
    byte[] id) {
    CK_ATTRIBUTE[] publicKeyAttributes = new CK_ATTRIBUTE[7];
    for (int i = 0; i < publicKeyAttributes.length; i++) {
      publicKeyAttributes[i] = new CK_ATTRIBUTE();
    }
    publicKeyAttributes[0].type = PKCS11Constants.CKA_CLASS;
    publicKeyAttributes[0].pValue = new Long(PKCS11Constants.CKO_CERTIFICATE);
    publicKeyAttributes[1].type = PKCS11Constants.CKA_CERTIFICATE_TYPE;
    publicKeyAttributes[1].pValue = new Long(PKCS11Constants.CKC_X_509);
    publicKeyAttributes[2].type = PKCS11Constants.CKA_TOKEN;
    publicKeyAttributes[2].pValue = true;
    publicKeyAttributes[3].type = PKCS11Constants.CKA_LABEL;
    publicKeyAttributes[3].pValue = keyCertInfo.getSerial();
    publicKeyAttributes[4].type = PKCS11Constants.CKA_SUBJECT;
    publicKeyAttributes[4].pValue = keyCertInfo.getBasicSubject();
    publicKeyAttributes[5].type = PKCS11Constants.CKA_VALUE;
    publicKeyAttributes[5].pValue = keyCertInfo.getCert();
    publicKeyAttributes[6].type = PKCS11Constants.CKA_ID;
    publicKeyAttributes[6].pValue = id;
    return publicKeyAttributes;
  }

  /**
   * Command-line check: loads the module at table entry 17 and scans its slots.
   */
  public static void main(String[] args) throws Exception {
    System.out.println(stringTable[16]);
    Pkcs11TokenProvider provider = new Pkcs11TokenProvider();
    provider.setModulePath(stringTable[17]);
    provider.scanSlots();
  }

  public String getModulePath() {
    return modulePath;
  }

  /**
   * Decrypts with the entry's private key, the same handle findSignatureKey finds for signing,
   * under CKM_RSA_PKCS, which removes PKCS #1 v1.5 padding; content must be one RSA block, e.g.
   * 256 bytes for a 2048-bit key. Returns null with no module; the finally block still runs then,
   * and logout does nothing because pkcs11 is null.
   */
  public byte[] decrypt(byte[] content, KeyCertInfo keyCertInfo)
    throws ProviderException, PasswordException {
    try {
      if (pkcs11 == null)
        return null;
      CK_MECHANISM mechanism = new CK_MECHANISM();
      mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
      mechanism.pParameter = null;
      login(keyCertInfo);
      pkcs11.C_DecryptInit(keyCertInfo.getSession(), mechanism,
        keyCertInfo.getSignatureKey());
      return pkcs11.C_Decrypt(keyCertInfo.getSession(), content);
    } catch (PKCS11Exception pkcs11Exception) {
      throw new ProviderException(pkcs11Exception);
    } finally {
      try {
        logout(keyCertInfo);
      } catch (Exception e) {}
    }
  }
  // Decodes an obfuscated string constant with a repeating five-value XOR key
  private static String xorDecode(char[] cachedArray) {
    // The array is changed in place and the result interned, so equal table entries are the same
    // String object.
    for (int i = 0; i < cachedArray.length; i++) {
      cachedArray[i] ^= (i % 5 == 0) ? 0x2F : (i % 5 == 1) ? 0x08 : (i % 5 == 2) ? 0x04 : (i % 5 == 3) ? 0x5A : 0x31;
    }
    return new String(cachedArray).intern();
  }
  // Single-character constants get an extra XOR step before decoding
  private static char[] toXorChars(String inputString) {
    // toCharArray gives a fresh array, so the literal itself is never changed.
    char[] chars = inputString.toCharArray();
    // A one-character array is XORed at index 0 twice, here and again in xorDecode; longer ones
    // reach xorDecode unchanged.
    if (chars.length == 1) {
      chars[0] ^= 0x31;
    }
    return chars;
  }
}
