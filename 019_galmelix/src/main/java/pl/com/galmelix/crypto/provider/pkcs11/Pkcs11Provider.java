/*
 * Wraps a native PKCS#11 module through the IAIK wrapper to list certificates on tokens, sign and
 * decrypt with the matching private keys, and generate a new RSA key pair whose public key is
 * signed into a request. enumerateSlots loads the module into the shared pkcs11 field if needed
 * and fills keyCertInfos with a KeyCertInfo for each decodable certificate, each pointing back at
 * this provider. sign and decrypt need pkcs11 to be loaded; each call logs in, finds the private
 * key whose CKA_ID matches the certificate, uses it and logs out again. Sessions and chosen key
 * handles are kept on each KeyCertInfo, where -1 means none. shutdown finalizes the module and
 * clears pkcs11.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import static iaik.pkcs.pkcs11.wrapper.PKCS11Constants.*;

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
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.timestamp.CmsHelper;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;

public class Pkcs11Provider implements CryptoProvider {

  /**
   * Loaded module shared by every operation; null means not loaded, and sign, decrypt and the
   * token queries check for that before use.
   */
  public PKCS11 pkcs11 = null;
  /**
   * Handle of the certificate object most recently read by loadCertificates; after the loop it
   * keeps the last handle.
   */
  long objectHandle = -1;
  /**
   * Filled by enumerateSlots and null until it runs, so getKeyCertInfos needs enumerateSlots to
   * have been called first.
   */
  ArrayList keyCertInfos = null;

  
  /**
   * Static fields initialize in textual order, so this runs before strings exists; it only calls
   * the static helpers and does not read the table.
   */
  private static String defaultModule = decodeString(decodeChars(""));
  /**
   * Instance field, so strings is already built when it is set; setLibraryPath replaces it, and
   * isAvailable and enumerateSlots load the module from it.
   */
  String libraryPath = strings[6];

  public PKCS11 getPkcs11() {
    return pkcs11;
  }

  /**
   * Copies the list into a fresh array, so callers can't change keyCertInfos through it; the
   * KeyCertInfo objects inside are still shared.
   */
  public KeyCertInfo[] getKeyCertInfos() {
    KeyCertInfo[] result = new KeyCertInfo[keyCertInfos.size()]; 
    keyCertInfos.toArray(result);
    return result;
  }
  
  /**
   * Reads the certificate objects in an already open session on slotID and appends a KeyCertInfo
   * for each one that decodes as an X.509 certificate. The caller owns the session and this method
   * neither opens nor closes it. The find operation is finalized after the loop, and also when the
   * search returns null.
   */
  void loadCertificates(long session, long slotID) throws ProviderException {
    try  {
      CK_ATTRIBUTE[] attributes = new CK_ATTRIBUTE[1];
      attributes[0] = new CK_ATTRIBUTE();
      attributes[0].type = CKA_ID;

      CK_ATTRIBUTE[] object_class_attr = new CK_ATTRIBUTE[1];
      object_class_attr[0] = new CK_ATTRIBUTE();
      object_class_attr[0].type = CKA_CLASS;
      object_class_attr[0].pValue = new Long(CKO_CERTIFICATE);

      // Matching only on object class makes every certificate on the token a candidate.
      pkcs11.C_FindObjectsInit(session, object_class_attr);
      // One call returns at most 100 handles, and it is made once, so certificates beyond the
      // first 100 are not read.
      long[] gymnasticsObjectHandles = pkcs11.C_FindObjects(session, 100);

      if (gymnasticsObjectHandles == null) {
        pkcs11.C_FindObjectsFinal(session);
        throw new ProviderException(strings[3]);
      }

      // Each handle gets two separate attribute reads: CKA_VALUE for the DER certificate and
      // CKA_ID for the identifier that findPrivateKey later matches against.
      for (int l = 0; l < gymnasticsObjectHandles.length; l++) {
        objectHandle = gymnasticsObjectHandles[l];

        CK_ATTRIBUTE[] attributeToRetrieve = new CK_ATTRIBUTE[2];
        CK_ATTRIBUTE[] attrs =  new CK_ATTRIBUTE[1];
        attrs[0] = new CK_ATTRIBUTE();
        attrs[0].type = CKA_VALUE;
        pkcs11.C_GetAttributeValue(session, objectHandle, attrs);
        attributeToRetrieve[0] = attrs[0];
        attrs =  new CK_ATTRIBUTE[1];
        attrs[0] = new CK_ATTRIBUTE();
        attrs[0].type = CKA_ID;
        pkcs11.C_GetAttributeValue(session, objectHandle, attrs);
        attributeToRetrieve[1] = attrs[0];
        
        try {
          KeyCertInfo keyCertInfo = new KeyCertInfo();
          keyCertInfo.setCert((byte[]) attributeToRetrieve[0].pValue);
          keyCertInfo.setCertID((byte[]) attributeToRetrieve[1].pValue);
          keyCertInfo.setSlotID(slotID);
          // Parses the DER bytes with the JSS certificate template; an object that fails here
          // falls into the inner catch and is only printed, so one bad object does not stop the
          // scan.
          keyCertInfo.setCertDecoded((Certificate)(ASN1Util.decode(Certificate.getTemplate(),keyCertInfo.getCert())));
          // The basic and extended fields get the same RFC 1485 string for issuer and subject.
          keyCertInfo.setBasicIssuer(keyCertInfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
          keyCertInfo.setBasicSubject(keyCertInfo.getCertDecoded().getInfo().getSubject().getRFC1485());
          keyCertInfo.setExtendedIssuer(keyCertInfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
          keyCertInfo.setExtendedSubject(keyCertInfo.getCertDecoded().getInfo().getSubject().getRFC1485());
          keyCertInfo.setSerial(keyCertInfo.getCertDecoded().getInfo().getSerialNumber().toString());
          keyCertInfo.setValidityNotAfter(keyCertInfo.getCertDecoded().getInfo().getNotAfter());
          keyCertInfo.setValidityNotBefore(keyCertInfo.getCertDecoded().getInfo().getNotBefore());
          // Token info is fetched again for every certificate; PKCS#11 label and serial are
          // fixed-width fields, and converting them to strings keeps their padding.
          CK_TOKEN_INFO tokenInfo = pkcs11.C_GetTokenInfo(slotID);
          keyCertInfo.setSlotName(new String(tokenInfo.label));
          keyCertInfo.setModuleSerialNumber(new String(tokenInfo.serialNumber));
          // The back reference lets callers send sign and decrypt for this certificate to this
          // provider.
          keyCertInfo.setPrivateProvider(this);
          keyCertInfo.setKeyEncipherment(KeyCertInfo.checkCertKeyEncipherment(keyCertInfo.getCertDecoded()));
          keyCertInfos.add(keyCertInfo);
          
        } catch (Exception e) {
          // objects that cannot be decoded as certificates are skipped
          System.out.println (strings[4] + e.getMessage());
        }
      }
      pkcs11.C_FindObjectsFinal(session);
    } catch (PKCS11Exception ex) {
      // PKCS#11 failures keep their cause; any other failure is reduced to its message text.
      throw new ProviderException (ex);
    } catch (Exception e) {
      throw new ProviderException (e.getMessage());
    }
  }

  /**
   * Always throws, so no int is ever returned.
   */
  public int unsupported(KeyCertInfo keyCertInfo) throws IOException,
      PKCS11Exception, ProviderException, PasswordException {throw new ProviderException(strings[7]);}

  /**
   * Logs in on the certificate's slot, generates an RSA key pair sized from the existing
   * certificate's key, and stores an extra wrap-capable copy of the public key. It then builds a
   * request for the certificate's subject and signs its SHA-1 DigestInfo with the new private key.
   * Returns the encoded ContentInfo, or null when the slot has no token or generation gives no
   * pair.
   */
  public byte[] generateCertificate(KeyCertInfo keyCertInfo) throws IOException, ProviderException, TokenException, PasswordException{
    byte result[] = null;
    
    // Only slots with a token present are listed; an empty list is an error, not a null result.
    long[] slotIDList = pkcs11.C_GetSlotList(true); //tokenPresent == true.
    
    if (slotIDList.length == 0) 
      throw new ProviderException(strings[11]);
    for (int slotIndex = 0; slotIndex < slotIDList.length; slotIndex++) {
      if (keyCertInfo.getSlotID() != slotIDList[slotIndex]) {
        continue;
      }
      // A read-write session is needed because key generation and C_CreateObject write objects to
      // the token.
      long session = pkcs11.C_OpenSession(slotIDList[slotIndex], CKF_SERIAL_SESSION | CKF_RW_SESSION, null, null);
   
      // Retries login until it succeeds: a wrong, invalid or wrong-length PIN clears the stored
      // password and makes the next getPassword2 call pass forceReentry true; any other PKCS#11
      // error leaves through the exception.
      boolean forceReentry = false;
      while (true) {
        try {
          pkcs11.C_Login(session, CKU_USER, getPassword2(keyCertInfo, forceReentry));
          // The session goes on keyCertInfo so findPrivateKey and logout can reach it.
          keyCertInfo.setSession(session);
        } catch (PKCS11Exception ex) {          
          if (ex.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT ||
              ex.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID ||
              ex.getErrorCode() ==PKCS11Constants.CKR_PIN_LEN_RANGE ) {
            invalidatePassword(keyCertInfo);
            forceReentry = true;
          } else
            throw new ProviderException(ex);
          continue;
        }
        break;
      }
      // Stores the existing private key's handle on keyCertInfo; the signing below uses the newly
      // generated private key instead.
      findPrivateKey(keyCertInfo);
      CK_MECHANISM pGenerationMechanism = new CK_MECHANISM();
      pGenerationMechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS_KEY_PAIR_GEN;
      pGenerationMechanism.pParameter = null;

      CK_ATTRIBUTE[] pPublicKeyTemplate = publicKeyTemplate(keyCertInfo);
      CK_ATTRIBUTE[] pPrivateKeyTemplate = privateKeyTemplate(keyCertInfo);

      // Anything other than exactly two handles closes the session and breaks out, and the method
      // then returns null.
      long[] keyIDs = pkcs11.C_GenerateKeyPair(session, pGenerationMechanism, pPublicKeyTemplate, pPrivateKeyTemplate);

      if (keyIDs == null) {
        pkcs11.C_CloseSession(session);
        break;
      }
      if (keyIDs.length != 2) {
        pkcs11.C_CloseSession(session);
        break;
      }
      
      // C_GenerateKeyPair returns the public key handle first and the private key handle second.
      long keyID_0 = keyIDs[0];
      long keyID_1 = keyIDs[1];

      // Reads the modulus, modulus bit count and public exponent back from the new public key; the
      // wrapper fills each pValue with the token's value.
      CK_ATTRIBUTE[] secretKeyTemplateReturn = new CK_ATTRIBUTE[3];

      secretKeyTemplateReturn[0] = new CK_ATTRIBUTE();
      secretKeyTemplateReturn[0].type = CKA_MODULUS;

      secretKeyTemplateReturn[1] = new CK_ATTRIBUTE();
      secretKeyTemplateReturn[1].type = CKA_MODULUS_BITS;

      secretKeyTemplateReturn[2] = new CK_ATTRIBUTE();
      secretKeyTemplateReturn[2].type = CKA_PUBLIC_EXPONENT;

      try {
      pkcs11.C_GetAttributeValue(session, keyID_0, secretKeyTemplateReturn);
        
      // Creates a second public-key object with the same modulus, wrapping allowed and exponent
      // F4, labelled from the string table.
      CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[6];
      template[0] = new CK_ATTRIBUTE();
      template[0].type = CKA_CLASS;
      template[0].pValue = new Long(CKO_PUBLIC_KEY);
      template[1] = new CK_ATTRIBUTE();
      template[1].type = CKA_KEY_TYPE;
      template[1].pValue = new Long(CKK_RSA);
      template[2] = new CK_ATTRIBUTE();
      template[2].type = CKA_WRAP;
      template[2].pValue = true;
      template[3] = new CK_ATTRIBUTE();
      template[3].type = CKA_MODULUS;
      template[3].pValue = secretKeyTemplateReturn[0].pValue;
      template[4] = new CK_ATTRIBUTE();
      template[4].type = CKA_PUBLIC_EXPONENT;
      // F4 is 65537, and toByteArray gives the three big-endian bytes 0x01 0x00 0x01.
      template[4].pValue = RSAKeyGenParameterSpec.F4.toByteArray();
      template[5] = new CK_ATTRIBUTE();
      template[5].type = CKA_LABEL;
      template[5].pValue = strings[15];
      pkcs11.C_CreateObject(session, template);

        //    now sign the key using private key and return signed certificate

        BigInteger modulus = new BigInteger(1, (byte[]) secretKeyTemplateReturn[0].pValue);
        // The modulus above is read as unsigned through the signum-1 constructor. This one uses
        // two's complement, which gives the same value for 0x01 0x00 0x01 because the top bit is
        // clear.
        BigInteger publicExponent = new BigInteger((byte[]) secretKeyTemplateReturn[2].pValue);

        RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);


        // The algorithm name comes from the string table, and it must be one whose factory accepts
        // an RSAPublicKeySpec.
        KeyFactory keyFactory = KeyFactory.getInstance(strings[0]);

        PublicKey rsaPublicKey = keyFactory.generatePublic(rsaPublicKeySpec);

        SubjectPublicKeyInfo ski = new SubjectPublicKeyInfo(rsaPublicKey);

        // The request info pairs the new public key with the subject of the existing certificate.
        CertificationRequestInfo xc = CmsHelper.createSignerInfo(ski, keyCertInfo.getCertDecoded().getInfo().getSubject());

        ByteArrayOutputStream tbCertificate = new ByteArrayOutputStream();
        xc.encode(tbCertificate);

        PublicProvider publicProvider = new PublicProvider();

        // The SHA-1 digest of the DER-encoded request info is computed in software, not on the
        // token.
        byte ih[] = publicProvider.hashMessage(tbCertificate.toByteArray(),
                                               SupportedDigestAlgorithm.SHA1);

        ByteArrayOutputStream hashedData = new ByteArrayOutputStream();
        OCTET_STRING hash = new OCTET_STRING(ih);
        AlgorithmIdentifier _algID = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOid(), new
                            NULL());
        // Wraps the digest as a DigestInfo with the SHA-1 OID and NULL parameters, because
        // CKM_RSA_PKCS only applies PKCS#1 v1.5 padding and adds neither a hash nor this
        // structure.
        DigestInfo digestInfo = new DigestInfo(_algID, hash);
        digestInfo.encode(hashedData );

        // make the sign

        CK_MECHANISM mechanism = new CK_MECHANISM();
        mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
        mechanism.pParameter = null;
        pkcs11.C_SignInit(session, mechanism, keyID_1);
        byte[] signature = pkcs11.C_Sign(session, hashedData .toByteArray());

        ByteArrayOutputStream signedCert = new ByteArrayOutputStream();
        // The request info and the raw signature are packed into a ContentInfo and DER-encoded as
        // the result.
        CmsHelper.buildContentInfo(xc, signature).encode(signedCert);

        result = signedCert.toByteArray();

        // The success path logs out and closes directly, then resets the session to -1 so a later
        // logout on keyCertInfo does nothing.
        pkcs11.C_Logout(session);
        pkcs11.C_CloseSession(session);
        keyCertInfo.setSession(-1);
        return result;

      } catch (PKCS11Exception ex1) {
        // logout closes the session stored on keyCertInfo at login; its own failure would replace
        // the original exception.
        logout(keyCertInfo);
        throw new ProviderException (ex1);
      } catch (Exception e) {
        logout(keyCertInfo);
        throw new ProviderException (e.getMessage());
      }
    }
    return result;
  }
  public Pkcs11Provider() {
  }

  /**
   * Loads and initializes the module if needed and checks for slots with a token. Every successful
   * run then finalizes and drops the module, so pkcs11 is null afterwards even if it was loaded
   * before the call.
   */
  public boolean isAvailable() throws ProviderException, IOException{
    try {
      PKCS11 locPKCS11 = getPkcs11();
      
      if (locPKCS11 == null) {
        pkcs11 = PKCS11Connector.connectToPKCS11Module(libraryPath);
        pkcs11.C_Initialize(null);
        locPKCS11 = pkcs11;
      }
      
      long[] slotsID =  locPKCS11.C_GetSlotList(true);

      pkcs11.C_Finalize(null);
      pkcs11.finalize();
      pkcs11 = null;
      return (slotsID.length > 0) ? true  : false;
    } catch (PKCS11Exception ex) {
      // When the module reports it is already initialized and a handle is held, it is finalized
      // and isAvailable runs again, reconnecting from libraryPath.
      if (ex.getErrorCode() == PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED && getPkcs11() != null) {
        try {
          pkcs11.C_Finalize(null);
          pkcs11.finalize();
          pkcs11 = null;
          return isAvailable();
        } catch (PKCS11Exception ex1) {
            throw new ProviderException(ex1);
        } catch (Throwable ex1) {
            throw new ProviderException(ex1.getMessage());
        }
      } else
          throw new ProviderException(ex);
    } catch (UnsatisfiedLinkError ex2) {
    	// A missing native library is rethrown unchanged instead of wrapped, so callers can tell
    	// it apart from token errors.
    	throw ex2;
    } catch (Throwable ex3) {
        throw new ProviderException(ex3.getMessage());
    }
  }

  /**
   * Looks for private key objects whose CKA_ID equals the certificate's ID in the session on
   * keyCertInfo, and stores the first handle as the signature key. It needs a logged-in session,
   * because private objects are not visible before login.
   */
  void findPrivateKey(KeyCertInfo keyCertInfo) throws ProviderException {
    keyCertInfo.setSignatureKey(-1);
    try {

      CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[2];
      attrs[0] = new CK_ATTRIBUTE();
      attrs[0].type = CKA_CLASS;
      attrs[0].pValue = new Long(CKO_PRIVATE_KEY);
      attrs[1] = new CK_ATTRIBUTE();
      attrs[1].type = CKA_ID;
      attrs[1].pValue = keyCertInfo.getCertID();
      pkcs11.C_FindObjectsInit(keyCertInfo.getSession(), attrs);
      long[] keyID = pkcs11.C_FindObjects(keyCertInfo.getSession(), 100);
      if (keyID == null) {
        pkcs11.C_FindObjectsFinal(keyCertInfo.getSession());
        throw new ProviderException(strings[3]);
      }
      // Only index 0 is ever taken; with an empty result the key stays -1, for example when no
      // private key shares the certificate's ID.
      for (int i = 0; i < keyID.length; i++) {
        if (i == 0) {
          keyCertInfo.setSignatureKey(keyID[i]);
          break;
        }
      }

      pkcs11.C_FindObjectsFinal(keyCertInfo.getSession());

    } catch (PKCS11Exception ex) {
      throw new ProviderException(ex);
    }
  }

  /**
   * Always asks about slot 0, whatever slots enumerateSlots found; with no loaded module it
   * returns a string-table entry instead.
   */
  public String getTokenDescription() throws ProviderException {
    try {
      if (pkcs11 != null) {
        CK_TOKEN_INFO b = pkcs11.C_GetTokenInfo(0);
        return new String(b.manufacturerID) + "\n" + new String(b.label);
      } else
      return new String(strings[5]);
    } catch (PKCS11Exception ex) {
      throw new ProviderException (ex);
    }
  }

  /**
   * Same slot-0 rule as getTokenDescription, returning the token's fixed-width serial field as a
   * string.
   */
  public String getTokenSerial() throws ProviderException {
    try {
      if (pkcs11 != null) {
        CK_TOKEN_INFO b = pkcs11.C_GetTokenInfo(0);
        return new String(b.serialNumber);
      } else
      return new String(strings[1]);
    } catch (PKCS11Exception ex) {
      throw new ProviderException (ex);
    }
  }

  /**
   * The password comes from the shared PasswordContainer, keyed by the certificate; forceReentry
   * is passed through unchanged.
   */
  public char[] getPassword2(KeyCertInfo keyCertInfo, boolean forceReentry) throws PasswordException {
	    return PasswordContainer.getInstance().getPassword(keyCertInfo, forceReentry);
	}

  
  /**
   * Calls both setPasswordValidity forms with null values for this certificate; both login loops
   * follow it by setting forceReentry to true.
   */
  public void invalidatePassword(KeyCertInfo keyCertInfo) {PasswordContainer.getInstance().setPasswordValidity(keyCertInfo,  null,null);
  PasswordContainer.getInstance().setPasswordValidity(keyCertInfo,  null,0);
  }
  /**
   * Opens a read-only serial session on the certificate's slot, logs in with the PIN from
   * getPassword2 and finds the private key handle. It throws when that slot is not among those
   * with a token present.
   */
  public void login(KeyCertInfo keyCertInfo) throws ProviderException, PasswordException {
    try {
        long [] slotIDs = pkcs11.C_GetSlotList(true);
        for (int slotIDIndex = 0; slotIDIndex < slotIDs.length; slotIDIndex++) {
          if (keyCertInfo.getSlotID() != slotIDs[slotIDIndex]) {
            continue;
          }
          // The session is stored before login so the catch below can close it if login fails.
          long session = pkcs11.C_OpenSession(keyCertInfo.getSlotID(), CKF_SERIAL_SESSION, null, null);
          keyCertInfo.setSession(session);
          boolean forceReentry = false;
          while (true) {
            try {
              pkcs11.C_Login(keyCertInfo.getSession(), CKU_USER, getPassword2(keyCertInfo, forceReentry));
            } catch (PKCS11Exception ex) {          
              // Same retry rule as in generateCertificate: only the three PIN errors lead to a new
              // attempt.
              if (ex.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT ||
                  ex.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID ||
                  ex.getErrorCode() ==PKCS11Constants.CKR_PIN_LEN_RANGE ) {
                invalidatePassword(keyCertInfo);
                forceReentry = true;
              } else
                throw new ProviderException(ex);
              continue;
            }
            break;
          }
          findPrivateKey(keyCertInfo);

          return;
        }
        // Reached only when no listed slot matches the certificate's slot.
        throw new ProviderException(strings[2]);
      } catch (PKCS11Exception ex) {
        // On a PKCS#11 failure the key handle is cleared and any recorded session is closed; close
        // errors are ignored so the original exception is reported.
        if (pkcs11 != null) {
          keyCertInfo.setSignatureKey(-1);
          try {
            if (keyCertInfo.getSession() != -1 ) {
              pkcs11.C_CloseSession(keyCertInfo.getSession());
              keyCertInfo.setSession(-1);
            }
          } catch (PKCS11Exception ex1) {}
        }
        throw new ProviderException(ex);
      }
  }

  /**
   * Does nothing when the module is unloaded or the session is -1, so it can follow a failed or
   * finished operation.
   */
  public void logout(KeyCertInfo keyCertInfo) throws ProviderException {
    try {
      if (pkcs11 != null) {
        if ( keyCertInfo.getSession() != -1 ) {
          pkcs11.C_Logout(keyCertInfo.getSession());
          pkcs11.C_CloseSession(keyCertInfo.getSession());
          keyCertInfo.setSession(-1);
        }
      }
    } catch (PKCS11Exception ex) {
      throw new ProviderException(ex);
    }
  }

// sign it with selected private key
  public synchronized byte[] sign(byte[] msg, KeyCertInfo keyCertInfo) throws ProviderException, PasswordException {
    // synchronized stops concurrent calls on this provider from interleaving their login, sign and
    // logout. With CKM_RSA_PKCS the token only pads msg, so callers pass DigestInfo bytes like
    // those generateCertificate builds. Returns null when no module is loaded.
    if (pkcs11 != null) {
      try {
        CK_MECHANISM mechanism = new CK_MECHANISM();
        mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
        mechanism.pParameter = null;
  
        login(keyCertInfo);
        pkcs11.C_SignInit(keyCertInfo.getSession(), mechanism, keyCertInfo.getSignatureKey());
  
        byte[] signature = pkcs11.C_Sign(keyCertInfo.getSession(), msg);
        logout(keyCertInfo);        
        return signature;
      } catch (PKCS11Exception ex) {
        // Logout errors are dropped so the signing error is the one that propagates.
        try { logout(keyCertInfo); } catch (Exception e) {}
        throw new ProviderException(ex);
      }
    } else return null;
  }

  /**
   * Finalizes the library before releasing the wrapper; pkcs11 becomes null only if both succeed,
   * so a failure leaves the field set.
   */
  public void shutdown() throws ProviderException {
    try {
        PKCS11 locPKCS11 = pkcs11;
    	  if (locPKCS11 == null) {
    	    return;
    	  }
    	    System.out.println (strings[20] + pkcs11.toString());
    	    pkcs11.C_Finalize(null);
    	    locPKCS11 = pkcs11;
    	    locPKCS11.finalize();
    	    pkcs11 = null;
    	    
      } catch (PKCS11Exception ex) {
        throw new ProviderException(ex);
      } catch (Throwable ex) {
          throw new ProviderException(ex.getMessage());
      }
  }
  /**
   * Resets keyCertInfos, loads the module if needed, and opens a read-only session on each slot
   * with a token to load its certificates. A PKCS#11 error on one slot is ignored unless it hits
   * the last slot while nothing has been found.
   */
  public void enumerateSlots() throws ProviderException, IOException {
    try {

      keyCertInfos = new ArrayList();
      PKCS11 locPKCS11 = getPkcs11();
      
      if (locPKCS11 == null) {
        pkcs11 = PKCS11Connector.connectToPKCS11Module(libraryPath);
        pkcs11.C_Initialize(null);
        locPKCS11 = pkcs11;
      }
      long[] slotIDList = locPKCS11.C_GetSlotList(true); //tokenPresent == true.
      // With no token, the module is finalized before the error is thrown, so a later call starts
      // fresh.
      if (slotIDList.length == 0) {
        shutdown();
        throw new ProviderException (strings[11]);
      }
      for (int slotIndex = 0; slotIndex < slotIDList.length; slotIndex++) {
        try {
          long session = pkcs11.C_OpenSession(slotIDList[slotIndex], CKF_SERIAL_SESSION, null, null);
          loadCertificates(session, slotIDList[slotIndex]);
          pkcs11.C_CloseSession(session);
        } catch (PKCS11Exception ex) {
          // With three slots that all fail, the third failure is rethrown because the list is
          // still empty; if the first slot had given a certificate, it would be ignored.
          if (slotIndex + 1 == slotIDList.length && keyCertInfos.isEmpty()) {
            throw ex;
          }
        }
      }
    } catch (PKCS11Exception ex) {
      // If the module is already initialized in this process, it is finalized and enumeration
      // starts again from scratch.
      if (ex.getErrorCode() == PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED && pkcs11 != null) {
        shutdown();
        enumerateSlots();
      } else
        throw new ProviderException(ex);
    }
    catch (UnsatisfiedLinkError ex) {
    	// A system property compared against a string-table prefix decides whether a missing
    	// native library is fatal; otherwise it is only printed and the list stays empty.
    	if (System.getProperty(strings[14]).toUpperCase().startsWith(strings[10]))
    			throw ex;
    	else
    		System.out.println(strings[13] + System.getProperty(strings[14]) + strings[12] + ex.getMessage());
    }


  }

  /**
   * Always reports support, whatever module or tokens are present.
   */
  public boolean isSupported() {
    return true;
  }

  /**
   * The URIs are ignored; this provider works only from libraryPath.
   */
  public void setUris(URI[] uris) {
  }

  /**
   * When the class loader's description contains a string-table marker, a relative path is moved
   * to the directory named by a system property, but only if a file of that name exists there.
   * Otherwise the path is kept as given.
   */
  public void setLibraryPath(String path) {
	ClassLoader cl = getClass().getClassLoader();
	if(cl != null && cl.toString().indexOf(strings[17]) >= 0) {
	System.out.println(strings[19] + path);
    File f = new File(path);
    String nomeArquivo = "";
    // For a relative path such as lib/mod.so, only mod.so is kept and looked up in that directory;
    // an absolute path is never changed.
    if(!f.isAbsolute()) {
    	nomeArquivo = f.getName();
    	String dirPrograma = System.getProperty(strings[16]);
    	f = new File(dirPrograma + File.separatorChar + nomeArquivo);
    	if(f.exists()) {
    		path = f.getPath();
    	}
    }
	System.out.println(strings[18] + path);
	}
    libraryPath = path;
  }

  public static String getDefaultModule() {
    return defaultModule;
  }


  /**
   * Sizes the new key from the current certificate's modulus: a 1024-bit certificate key gives
   * CKA_MODULUS_BITS 1024. A different algorithm name or a parse failure, which is only printed,
   * keeps the 2048 default.
   */
  private CK_ATTRIBUTE[] publicKeyTemplate(KeyCertInfo certsInformation) {
    Calendar mCalendar = Calendar.getInstance();

    // The label is the current time in the JVM's default locale format, a space and the
    // certificate's subject string.
    String label = mCalendar.getTime().toLocaleString() + " ";

    SubjectPublicKeyInfo pk = certsInformation.getCertDecoded().getInfo().getSubjectPublicKeyInfo();
    String algID = pk.getAlgorithm();
    byte[] keyData = pk.getEncoded();

    int keyLength = 2048;
    try {
      if (algID.equalsIgnoreCase(strings[0])) {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyData);

        RSAPublicKey rsaPublicKey = (RSAPublicKey) KeyFactory.getInstance(strings[0]).generatePublic(keySpec);
        keyLength = ((RSAPublicKey) rsaPublicKey).getModulus().bitLength();
      }// end 1024/2048 detection block
    }catch (Exception t) {t.printStackTrace();}



    CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[6];
    template[0] = new CK_ATTRIBUTE();
    template[0].type = CKA_ENCRYPT;
    template[0].pValue = true;
    template[1] = new CK_ATTRIBUTE();
    template[1].type = CKA_VERIFY;
    template[1].pValue = true;
    template[2] = new CK_ATTRIBUTE();
    template[2].type = CKA_WRAP;
    template[2].pValue = true;
    template[3] = new CK_ATTRIBUTE();
    template[3].type = CKA_MODULUS_BITS;
    // keyLength is boxed as an Integer, not converted to a byte array like the exponent.
    template[3].pValue = keyLength;
    template[4] = new CK_ATTRIBUTE();
    template[4].type = CKA_PUBLIC_EXPONENT;
    template[4].pValue = RSAKeyGenParameterSpec.F4.toByteArray();
    template[5] = new CK_ATTRIBUTE();
    template[5].type = CKA_LABEL;
    template[5].pValue = label + certsInformation.getExtendedSubject();

    return template;
    }

  /**
   * The new private key is persistent, private and sensitive, and usable for sign, decrypt and
   * unwrap. CKA_SUBJECT and CKA_ID are set from the certificate's subject strings, not from its
   * DER subject or its CKA_ID.
   */
  private CK_ATTRIBUTE[] privateKeyTemplate(KeyCertInfo certsInformation) {
    Calendar mCalendar = Calendar.getInstance();

    String label = mCalendar.getTime().toLocaleString() + " ";

    CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[9];
    template[0] = new CK_ATTRIBUTE();
    template[0].type = CKA_TOKEN;
    template[0].pValue = true;
    template[1] = new CK_ATTRIBUTE();
    template[1].type = CKA_PRIVATE;
    template[1].pValue = true;
    template[2] = new CK_ATTRIBUTE();
    template[2].type = CKA_SUBJECT;
    template[2].pValue = certsInformation.getBasicSubject();
    template[3] = new CK_ATTRIBUTE();
    template[3].type = CKA_ID;
    template[3].pValue = certsInformation.getExtendedSubject();
    template[4] = new CK_ATTRIBUTE();
    template[4].type = CKA_SENSITIVE;
    template[4].pValue = true;
    template[5] = new CK_ATTRIBUTE();
    template[5].type = CKA_DECRYPT;
    template[5].pValue = true;
    template[6] = new CK_ATTRIBUTE();
    template[6].type = CKA_SIGN;
    template[6].pValue = true;
    template[7] = new CK_ATTRIBUTE();
    template[7].type = CKA_UNWRAP;
    template[7].pValue = true;
    template [8] = new CK_ATTRIBUTE();
    template [8].type = CKA_LABEL;
    template [8].pValue = label + certsInformation.getExtendedSubject();

    return template;
  }

  /**
   * Main
   * @param args String[]
   * @throws Exception
   */
  public static void main(String[] args) throws Exception {
    // Enumerates against a library path from the string table; the certificates found are not
    // printed.
    System.out.println(strings[9]);
    Pkcs11Provider pkcs11wrapperTest = new Pkcs11Provider();
    pkcs11wrapperTest.setLibraryPath(strings[8]);
    pkcs11wrapperTest.enumerateSlots();
  }

@Override
public String getLibraryPath() {
	// Holds the default from strings or the last value given to setLibraryPath.
	return libraryPath;
}

@Override
public byte[] decrypt(byte[] message, KeyCertInfo keyCertInfo) throws ProviderException, PasswordException {
    // Same login and key lookup as sign, with CKM_RSA_PKCS decryption. logout sits in finally, so
    // it runs on success and on every failure, and its own errors are ignored.
    if (pkcs11 != null) {
        try {
          CK_MECHANISM mechanism = new CK_MECHANISM();
          mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
          mechanism.pParameter = null;
    
          login(keyCertInfo);
          pkcs11.C_DecryptInit(keyCertInfo.getSession(), mechanism, keyCertInfo.getSignatureKey());
    
          byte[] decryptedMessage = pkcs11.C_Decrypt(keyCertInfo.getSession(),  message);
          
          return decryptedMessage;
        } catch (PKCS11Exception ex) {
          throw new ProviderException(ex);
        } finally {
          try { logout(keyCertInfo); } catch (Exception e) {}
        }
      } else return null;

}

/**
 * Table of messages, property names and markers used across the class by index; each entry is
 * built once at class initialization by the two helpers below.
 */
private static final String [] strings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))};

// unmasks a stored string with a key that repeats every five characters
private static String decodeString(char [] charArray)
{
   // str and charArray are the same array, so the chars are changed in place. Each one is XORed
   // with a key chosen by position mod 5: 33, 53, 5, 72, 127, repeating. Position 7, for example,
   // gives 7 % 5 = 2, which no case names, so the default 5 applies.
   char [] str = charArray;
   // The extra length-1 test lets a one-char array in; the break after the increment then stops it
   // at i == 1.
   for (int i=0; i<str.length || str.length == 1;) {
      int decodeValue = 5;
      switch(i%5) {
          case 1:
              decodeValue = 53;
              break;
          case 0:
              decodeValue = 33;
              break;
          case 3:
              decodeValue = 72;
              break;
          case 4:
              decodeValue = 127;
              break;
      }
      charArray[i++] ^= decodeValue;
      if (i == str.length)
          break;
   }
   // Interning makes equal results share one String instance.
   return new String (charArray).intern();
}
private static char [] decodeChars(String str)
{
   // A lone char gets 0x7f here and then 33 in decodeString at position 0, so its total mask is
   // 0x7f ^ 0x21 = 0x5e.
   char [] chars = str.toCharArray();
   // a single character carries an additional mask
   if (chars.length == 1) {
      chars[0] ^= 0x7f;
   }
   return chars;
}

public static int state=0;
}
