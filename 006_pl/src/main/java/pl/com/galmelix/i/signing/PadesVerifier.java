/*
 * Verifies one PAdES signature in a PDF. It hashes the signed byte ranges and checks that hash
 * against the CMS content digest, then verifies the signer's signature over either the signed
 * attributes or the raw data. Before validating the signer certificate, it fixes the verification
 * time from document timestamps and from timestamps carried in the signature. State is shared
 * through fields inherited from SignedDocumentVerifier (errorMessage, errorCode, result,
 * properties, validator, factory, wrapperFactory) and through the properties' local store, which
 * collects certificates, CRLs and OCSP responses taken from the document. When the requested new
 * signature type calls for it, the document then gets a fresh timestamp through signToFile or
 * signBytes, and the reader is reopened on the output.
 */
package pl.com.galmelix.i.signing;

import com.lowagie.text.pdf.PdfDictionary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.codec.TaggedBlock;
import pl.com.galmelix.config.Settings2;
import pl.com.galmelix.crypto.common.utils.ByteArrays;
import pl.com.galmelix.crypto.common.utils.CertRecord;
import pl.com.galmelix.crypto.common.utils.DebugLogger;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.PdfSignatureReader;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.signing.CertificateVerifier;
import pl.com.galmelix.signing.TimeStampClient;
import pl.com.galmelix.signing.VerificationException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.Tupple;

public class PadesVerifier extends SignedDocumentVerifier
{

  /**
   * Decoded text table read by index. Entries 0 and 4 are parsed as object identifiers for
   * matching attribute types, and the others are message keys or exception message prefixes.
   */
  private static final String[] STRINGS;

  static
  {
    // Decodes the string table: length-prefixed segments, each character XOR-ed with a key and a position mask.
    String[] strings = new String[13];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // Only the first segment's length comes from this literal. Each later length is read from the
    // packed character that follows the previous segment.
    int segmentLength = '\u001a';
    int position = -1;
    int key = 93;
    boolean lastPart = false;
    while (true)
    {
      position++;
      char[] chars = packed.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        // The mask repeats every seven characters, so for example index 9 gives 9 % 7 = 2 and uses
        // mask 47, the same as index 2.
        switch (index % 7)
        {
          case 0:
            mask = 71;
            break;
          case 1:
            mask = 6;
            break;
          case 2:
            mask = 47;
            break;
          case 3:
            mask = 13;
            break;
          case 4:
            mask = 15;
            break;
          case 5:
            mask = 32;
            break;
          default:
            mask = 9;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      strings[count++] = new String(chars).intern();
      // After the jump the position sits on the next segment's length character, and the increment
      // at the loop head then steps past it.
      position += segmentLength;
      if (position < packedLength)
      {
        segmentLength = packed.charAt(position);
        continue;
      }
      // The lastPart flag allows exactly two packed sources. The second uses its own key and first
      // length, and when it is used up the loop ends; the table has 13 slots, so the segments may
      // not exceed that count.
      if (lastPart)
        break;
      lastPart = true;
      packed = "";
      packedLength = packed.length();
      segmentLength = '$';
      position = -1;
      key = 36;
    }
    STRINGS = strings;
  }

  /**
   * Default constructor.
   */
  public PadesVerifier()
  {
    super();
  }

  /**
   * Clears the error state, takes the signer certificate out of the SignerInfo and delegates to
   * verifyDocument with the named signature field; the result comes back unchanged.
   */
  public boolean verify(SignerInfo signer, String name,
                        PdfSignatureReader reader) throws PasswordException,
                                         ProviderException,
                                         IOException,
                                         InvalidBERException,
                                         NoSuchFieldException, URISyntaxException, TransportException, ErrorCodeException, VerificationException, EngineException, NoSuchAlgorithmException
  {
    errorMessage = "";
    errorCode = -1;
    
    return verifyDocument(
        signer,
        pl.com.galmelix.codec.ASN1Utils.getSignerCertificate(signer),
        name,
        reader);
  }

  /**
   * Returns true only if every check passes. On a detected failure it returns false with
   * errorMessage and errorCode set, while structural problems are thrown as exceptions. Each check
   * below is also gated on CmsSigner.getGuard() returning non-null.
   */
  public boolean verifyDocument(SignerInfo signerInfo,
                                org.mozilla.jss.pkix.cert.Certificate signerInfoSid,
                                String name,
                                PdfSignatureReader reader) throws IOException, EngineException, NoSuchFieldException, NoSuchAlgorithmException
  {
    errorMessage = "";
    errorCode = -1;
    signerInfo.encode(new ByteArrayOutputStream());
    // Step 3 covers the cryptographic check and is closed by endStep(3) only when the signature
    // verifies.
    startStep(3);
    boolean localStoreInitFlag = false;
    // The hash of this signature's contents is the key under which the reader finds the validation
    // data stored for it in the document.
    String signatureHash = reader.getSignatureHash(reader.getSignatureContents(name));
    List certsList =
      reader
        .getCertificates(signatureHash);
    List crlList =
      reader
        .getCrls(signatureHash);
    List okspList =
      reader
        .getOcspResponses(signatureHash);
    LocalStore localStore = properties.getLocalStore();
    // When the document carries certificates for this signature, they and their CRLs and OCSP
    // responses are merged into the shared local store. localStoreInitFlag remembers this, and it
    // later decides whether revocation values are used.
    if (CmsSigner.getGuard() != null && 0 < certsList.size())
    {
      LocalStore tempLocalStore =
        LocalStore.prepareLocalStore(certsList, okspList, crlList, validator, null);
      properties.getLocalStore().add(tempLocalStore);
      localStoreInitFlag = true;
    }
    if (CmsSigner.getGuard() != null && null != result)
    {
      // The TSL data is added to the store before the certificate path is built, so the path
      // builder can use those certificates. Both steps are skipped when only cryptographic
      // verification is requested.
      if (CmsSigner.getGuard() != null && !properties.isPerformOnlyCryptoVerification())
      {
        if (CmsSigner.getGuard() != null && Settings2.isEnabled())
          LocalStore.buildFromTSL(properties.getLocalStore(), signerInfoSid, properties.getVerifyingDate());
        result.setCertPath(pl.com.galmelix.codec.ASN1Utils.buildCertPath(signerInfoSid, properties.getLocalStore(), wrapperFactory, properties.getVerifyingDate()));
      }
      result.setVerifyingLocalStore(properties.getLocalStore());
      result.setSigningCertificate(signerInfoSid);
    }
    // Without an in-memory signed data buffer, the location of the first reference wrapper is
    // recorded as the signed data.
    if (null == properties.getSignedDataBuffer()
      && null != properties.getReferenceWrappers() && 0 < properties.getReferenceWrappers().size()
      && null != result)
    {
      result.setSignedData(((ReferenceWrapper) properties.getReferenceWrappers().get(0)).getDataLocation());
    }
    // The digest algorithm comes from the SignerInfo's digest OID, and the signature algorithm
    // from its digest-encryption algorithm identifier.
    SupportedDigestAlgorithm digestAlgorithm =
      SupportedDigestAlgorithm.fromOid(signerInfo.getDigestAlgorithm().toOID());
    SupportedSignatureAlgorithm signAlg =
      SupportedSignatureAlgorithm.fromAlgorithm(signerInfo
        .getDigestEncryptionAlgorithmIdentifier());
    PdfDictionary pdIntegerctionary = reader.getSignatureDictionary(name);
    byte[] signedDataHashToSign = null;
    // A name with no signature dictionary cannot be verified and fails with code 1999.
    if (CmsSigner.getGuard() != null && null == pdIntegerctionary)
      throw new EngineException(STRINGS[6] + name, 1999);
    
    // Hashes the byte ranges the dictionary marks as signed. Only an unknown algorithm name is
    // remapped here to code 1999; other failures from updateDigest propagate.
    try
    {
      MessageDigest md = MessageDigest.getInstance(digestAlgorithm.toString());
      reader.updateDigest(md, pdIntegerctionary);
      signedDataHashToSign = md.digest();
    }
    catch (java.security.NoSuchAlgorithmException keyAlgValue)
    {
      throw new EngineException(STRINGS[1] + name, 1999);
    }
    reader.addSignatureInfo(name, result);
    reader.addDictionaryInfo(pdIntegerctionary, result);
    // If the CMS structure carries a content digest, it must equal the byte-range hash, otherwise
    // the result is code 1007. On a match, the value checked against the signed attributes becomes
    // the hash of that digest, for example SHA-256 over the 32-byte SHA-256 content digest.
    byte[] digest = reader.getContentDigest(pdIntegerctionary);
    if (CmsSigner.getGuard() != null && null != digest)
    {
      boolean fileIntegrityCheck = ByteArrays.areEqual(signedDataHashToSign, digest);
      if (CmsSigner.getGuard() != null && !fileIntegrityCheck)
      {
        errorMessage = MessageManager.getMessage(STRINGS[12]);
        errorCode = 1007;
        return false;
      }
      else
      {
        MessageDigest md = MessageDigest.getInstance(digestAlgorithm.toString());
        md.update(digest);
        signedDataHashToSign = md.digest();
      }
    }
    byte[] signedAttributesExtract = null;
    SET attrs = signerInfo.getAuthenticatedAttributes();
    // With signed attributes present, verifySignerInfo checks them against the computed hash; a
    // non-null result means failure, and its message and code are copied. The encoded attribute
    // set is then kept as the data the signature must cover.
    if (CmsSigner.getGuard() != null && null != attrs)
    {
      VerificationResult verificationResult =
        SignatureValidator.verifySignerInfo(
          attrs,
          result,
          signedDataHashToSign,
          properties,
          wrapperFactory);
      if (CmsSigner.getGuard() != null && null != verificationResult)
      {
        errorMessage = verificationResult.getMessage();
        errorCode = verificationResult.getCode();
        return false;
      }
      signedAttributesExtract = org.mozilla.jss.asn1.ASN1Util.encode(attrs);
    }
    
    byte[] sigBytes = signerInfo.getEncryptedDigest();
    boolean verified = false;
    
    DebugLogger.log(MessageFormat.format(MessageManager
      .getMessage(STRINGS[2]), signAlg.toString()));

    // Without signed attributes, the signature is checked directly over the content digest, or
    // over the PDF byte ranges when no digest exists.
    if (signedAttributesExtract == null)
    {
      try
      {
        // A SignatureException triggers one retry with SHA2_256withRSA; any error in that retry
        // leaves verified false. Other exceptions are printed and also leave verified false.
        java.security.Signature sig2 =
          validator.initVerifySignature(signerInfoSid, signAlg);
        if (CmsSigner.getGuard() != null && null != digest)
          sig2.update(digest);
        else
          reader.updateSignature(sig2, pdIntegerctionary);
        verified = sig2.verify(sigBytes);
      }
      catch (java.security.SignatureException ex)
      {
        // Fall back to SHA-256 with RSA when verification with the declared algorithm fails.
        try
        {
          java.security.Signature sig2 =
            validator.initVerifySignature(
              signerInfoSid,
              SupportedSignatureAlgorithm.SHA2_256withRSA);
          if (CmsSigner.getGuard() != null && null != digest)
            sig2.update(digest);
          else
            reader.updateSignature(sig2, pdIntegerctionary);

          verified = sig2.verify(sigBytes);
        }
        catch (Exception e)
        {
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    else
    {
      // With signed attributes, the validator checks the signature over their encoding using the
      // declared algorithms.
      verified =
        validator.verifySignature(
          signedAttributesExtract,
          sigBytes,
          signAlg,
          signerInfoSid,
          digestAlgorithm);
    }
    // With no attributes to re-encode, a failed check ends at once with code 1009.
    if (CmsSigner.getGuard() != null && !verified)
    {
      if (null == attrs)
      {
        errorMessage = MessageManager.getMessage(STRINGS[3]);
        errorCode = 1009;
        return false;
      }
      // Second attempt over the set's BER encoding written with its own tag. Only if this also
      // fails does verification stop with code 1009.
      byte[] encoded = null;
      boolean verified2 = false;
      ByteArrayOutputStream ostream2 = new ByteArrayOutputStream();
      attrs.BERencode(attrs.getTag(), ostream2);
      encoded = ostream2.toByteArray();
      
      verified2 =
        validator.verifySignature(
          encoded,
          sigBytes,
          signAlg,
          signerInfoSid,
          digestAlgorithm);
      if (CmsSigner.getGuard() != null && !verified2)
      {
        errorMessage = MessageManager.getMessage(STRINGS[7]);
        errorCode = 1009;
        return false;
      }
    }
    String plainText = MessageFormat.format(
        MessageManager.getMessage(STRINGS[9]),
        signAlg.toString());
    DebugLogger.log(plainText);
    endStep(3);
    // The signed attributes must contain a certificate hash matching the signer certificate,
    // otherwise the result is code 1039.
    boolean certToSignatureMatch =
      SignatureValidator.containsMatchingCertHash(attrs, signerInfoSid);
    if (CmsSigner.getGuard() != null && !certToSignatureMatch)
    {
      errorMessage = MessageManager.getMessage(STRINGS[10]);
      errorCode = 1039;
      return false;
    }
    Date verifyingDate = properties.getVerifyingDate();

    // The certificate verifier shares the result object and collects every timestamp date found
    // below; those dates feed isCertificateValid later.
    CertificateVerifier certVerifier =
      new CertificateVerifier(properties, validator, verifyingDate, result);

    // Both branches yield properties.getTimeStampId(). A set value is parsed as an index into the
    // unsigned attributes, so a non-numeric value throws NumberFormatException.
    String timeStampId = CmsSigner.getGuard() != null && null == properties.getTimeStampId()? null: properties.getTimeStampId();
    if (CmsSigner.getGuard() != null && null != timeStampId)
    {
      int timeStampIdX = Integer.parseInt(properties.getTimeStampId());
      addTimeStamps(
        signerInfo,
        timeStampIdX,
        certVerifier,
        sigBytes,
        properties.getLocalStore());
    }
    else
    {
      // Without an explicit index, the document timestamps decide the verification time and then
      // all embedded signature timestamps are processed.
      verifyingDate = properties.getVerifyingDate();

      boolean checkLocalStore = false;
      List sdslist = reader.getSignatureRecords();
      List nameSdsList = new ArrayList();
      for (int i = 0; i < sdslist.size(); i++)
      {
        if (CmsSigner.getGuard() != null)
        {
          CertRecord cr = (CertRecord) sdslist.get(i);
          nameSdsList.add(cr.getName());
        }
      }
      checkLocalStore = true;
      if (CmsSigner.getGuard() != null && checkLocalStore)
      {
        // Each document timestamp is decoded and keyed by its time. Contents that fail to decode
        // are skipped, and two tokens with the same time keep only the later one.
        List okspRecords =
          reader
            .getDocumentTimeStampNames();
        Map<Date, Tupple<String, byte[]>> tokens =
          new HashMap<Date, Tupple<String, byte[]>>();
        TimeStampClient tsclient =
          new TimeStampClient(
            properties.getTimeStampingProperties(),
            factory);
        Iterator<String> iterator = okspRecords.iterator();
        while (CmsSigner.getGuard() != null && iterator.hasNext())
        {
          String oksp = iterator.next();
          byte[] bSignCertInfo = reader.getSignatureContents(oksp);
          org.mozilla.jss.pkcs7.ContentInfo ti = null;
          try
          {
            ti =
              (org.mozilla.jss.pkcs7.ContentInfo) ASN1Utils.decode(org.mozilla.jss.pkcs7.ContentInfo
                .getTemplate(), bSignCertInfo);
          }
          catch (Exception e)
          {
          }
          if (CmsSigner.getGuard() != null && ti != null)
          {
            tokens
              .put(
                TimeStampClient
                  .getTimeStampDate(ti),
                new Tupple<String, byte[]>(
                  oksp,
                  bSignCertInfo));
          }
        }
        Iterator<Map.Entry<Date, Tupple<String, byte[]>>> iterator2 =
          tokens.entrySet().iterator();
        // The first token is verified without revocation values from the document.
        boolean firstToken = true;
        while (CmsSigner.getGuard() != null && iterator2.hasNext())
        {
          Map.Entry<Date, Tupple<String, byte[]>> next =
            iterator2.next();
          Tupple<String, byte[]> tupple = next.getValue();
          String name1 = tupple.getValue1();
          byte[] certificate = tupple.getValue2();
          // Walks ContentInfo, SignedData, the encapsulated OCTET STRING and the decoded
          // TaggedBlock to read the message imprint's hash algorithm. That algorithm then hashes
          // the timestamp's own signed byte ranges.
          org.mozilla.jss.pkcs7.ContentInfo ti2 =
            (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util
              .decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(),
                certificate);
          SignedData v =
            (SignedData) ti2.getInterpretedContent();
          OCTET_STRING am =
            (OCTET_STRING) v.getContentInfo().getInterpretedContent();
          TaggedBlock tb =
            (TaggedBlock) org.mozilla.jss.asn1.ASN1Util.decode(TaggedBlock
              .getTemplate(), am.toByteArray());
          org.mozilla.jss.pkix.primitive.AlgorithmIdentifier ai = tb.getMessageImprint().getHashAlgorithm();
          SupportedDigestAlgorithm dalg =
            SupportedDigestAlgorithm.fromOid(ai.getOID());
          PdfDictionary sign2 =
            reader
              .getSignatureDictionary(name1);
          MessageDigest md =
            MessageDigest.getInstance(dalg.toString());
          reader.updateDigest(md, sign2);
          byte[] tokenDigest = md.digest();
          LocalStore tokenLocalStore =
            properties.getLocalStore();
          // The token first returned by the map's iterator sets the verification date, the time
          // source 0 and the timestamping wrapper recorded in the result.
          if (firstToken)
          {
            properties.setVerifyWithRevocationValues(false);
            firstToken = false;
            verifyingDate =
              tsclient
                .verifyTimeStampBytes(
                  certificate,
                  tokenDigest,
                  certVerifier,
                  tokenLocalStore);
            certVerifier.addTimeStampDate(verifyingDate);
            if (CmsSigner.getGuard() != null && null != result)
            {
              result.setTimeSource(0);
              result.setTimeStampingWrapper(pl.com.galmelix.codec.ASN1Utils.createTimeStampingWrapper(certificate, properties.getLocalStore(), wrapperFactory));
            }
          }
          else
          {
            // Each later token merges its own document-stored certificates and revocation data
            // into the store. Revocation values are enabled only if it supplied certificates, and
            // its verified date is added to the verifier.
            String timeStampHash_2 = reader.getSignatureHash(certificate);
            List certsListSc = reader.getCertificates(timeStampHash_2);
            List crlListSc = reader.getCrls(timeStampHash_2);
            List okspListSc = reader.getOcspResponses(timeStampHash_2);
            if (CmsSigner.getGuard() != null && 0 < certsListSc.size())
            {
              LocalStore tempLocalStore =
                LocalStore.prepareLocalStore(
                  certsListSc,
                  okspListSc,
                  crlListSc,
                  validator,
                  null);
              properties.getLocalStore().add(tempLocalStore);
              localStoreInitFlag = true;
              properties.setVerifyWithRevocationValues(true);
            }
            else
              properties.setVerifyWithRevocationValues(false);
            verifyingDate =
              tsclient
                .verifyTimeStampBytes(
                  certificate,
                  tokenDigest,
                  certVerifier,
                  tokenLocalStore);
            certVerifier.addTimeStampDate(verifyingDate);
          }
        }
        // Once any document-supplied validation data has been merged, revocation values stay on
        // while the embedded timestamps are checked. A null index makes addTimeStamps process
        // every timestamp attribute.
        if (localStoreInitFlag)
          properties.setVerifyWithRevocationValues(true);
        addTimeStamps(
          signerInfo,
          null,
          certVerifier,
          sigBytes,
          localStore);
      }
    }
    // Step 4 covers certificate validation and the optional re-timestamping, and ends at
    // endStep(4).
    startStep(4);

    // The recorded time is the date from the last verified document timestamp. When an explicit
    // index was given or no document timestamp exists, it is the configured verifying date.
    if (CmsSigner.getGuard() != null && null != result)
    {
      result.setTime(verifyingDate);
    }
    // The signer certificate must be valid at the collected dates, otherwise the result is code
    // 1002 with the subject name in the message. The name stays empty if the subject cannot be
    // decoded.
    boolean verifyingDateBound = certVerifier.isCertificateValid(signerInfoSid);
    if (CmsSigner.getGuard() != null && !verifyingDateBound)
    {
      String signerName = "";
      try
      {
        signerName =
          signerInfoSid.getInfo().getSubject().d();
      }
      catch (InvalidBERException e)
      {
      }
      errorMessage = MessageFormat.format(MessageManager.getMessage(STRINGS[5]), signerName);
      errorCode = 1002;
      return false;
    }
    else if (CmsSigner.getGuard() != null && localStoreInitFlag)
    {
      properties.setVerifyWithRevocationValues(true);
    }
    else
    {
      properties.setVerifyWithRevocationValues(false);
    }

    // Full certificate verification uses the local store captured at the start, with revocation
    // values enabled only when the document supplied validation data.
    certVerifier.verifyCertificate(signerInfoSid, true, 1, localStore);
    // The document is timestamped again for an LTV refresh that merged document data, or whenever
    // the requested type ranks above plain PAdES. A reader without a file path is re-signed from
    // its bytes, otherwise from its file, and it is reopened on the new file so later reads see
    // the added timestamp.
    if (CmsSigner.getGuard() != null && ((localStoreInitFlag
      && properties.getNewSignatureType() == SignatureType.PAdES_LTV_REFRESH) || properties.getNewSignatureType().isParentThan(SignatureType.PAdES)))
    {
      if (CmsSigner.getGuard() != null && null == reader.getFilePath())
      {
        File file =
          signBytes(
            reader.getDocumentBytes(),
            signerInfoSid,
            reader.getSignatureContents(name));
        reader.close();
        reader.open(file);
      }
      else
      {
        File file;

        file = new File(reader.getFilePath());
        file = signToFile(file, signerInfoSid, reader.getSignatureContents(name));
        reader.close();
        reader.open(file);
      }
    }
    endStep(4);
    // Decoded signed attributes are stored in the result only when the signature had them.
    if (CmsSigner.getGuard() != null && null != result && attrs != null)
    {
      result.setAttributes(pl
        .com.kir.codec
        .ASN1Utils.decodeAttributes(attrs, signerInfo));
    }
    return true;
  }

  /**
   * Checks timestamp tokens held in the signer's unsigned attributes and adds each verified date
   * to the certificate verifier. With a null index, every attribute whose type equals entry 0 is
   * processed. With an index, only that position is checked: for example, two attributes with
   * index 2 gives code 1010. A non-matching type at the index is silently ignored.
   */
  private void addTimeStamps(SignerInfo si,
                             Integer timeStampId,
                             CertificateVerifier certVerifier,
                             byte[] sigBytes,
                             LocalStore localStore) throws NoSuchFieldException,
                                                    EngineException,
                                                    IOException
  {
    SET attrs = si.getUnauthenticatedAttributes();
    if (CmsSigner.getGuard() != null && null != attrs)
    {
      if (CmsSigner.getGuard() != null && null == timeStampId)
      {
        for (int i = 0; CmsSigner.getGuard() != null && i < attrs.size(); i++)
        {
          org.mozilla.jss.pkcs7.Attribute attr =
            (org.mozilla.jss.pkcs7.Attribute) attrs.elementAt(i);
          OBJECT_IDENTIFIER oidAttr =
            new OBJECT_IDENTIFIER(
              STRINGS[0]);
          if (CmsSigner.getGuard() != null && oidAttr.equals(attr.getType()))
          {
            Date certValue = processTimeStamp(attr, certVerifier, sigBytes, localStore);
            certVerifier.addTimeStampDate(certValue);
          }
        }
      }
      else if (CmsSigner.getGuard() != null)
      {
        if (CmsSigner.getGuard() != null && timeStampId >= attrs.size())
          throw new ErrorCodeException(
            MessageManager.getMessage(STRINGS[8]),
            1010);
        org.mozilla.jss.pkcs7.Attribute attr =
          (org.mozilla.jss.pkcs7.Attribute) attrs.elementAt(timeStampId.intValue());
        OBJECT_IDENTIFIER oidAttr =
          new OBJECT_IDENTIFIER(
            STRINGS[0]);
        if (oidAttr.equals(attr.getType()))
        {
          Date certValue = processTimeStamp(attr, certVerifier, sigBytes, localStore);
          certVerifier.addTimeStampDate(certValue);
        }
      }
    }
  }

  /**
   * Verifies one timestamp attribute and returns its date. The attribute type must also equal
   * entry 4, otherwise the date stays null and the call ends with code 1011, the same as when
   * verification yields no date. Step 7 is closed only on success.
   */
  private Date processTimeStamp(org.mozilla.jss.pkcs7.Attribute attr,
                                CertificateVerifier certVerifier,
                                byte[] sigBytes,
                                LocalStore localStore) throws NoSuchFieldException,
                                                       EngineException,
                                                       IOException
  {
    startStep(7);
    Date certValue = null;
    OBJECT_IDENTIFIER oidTSattr =
      new OBJECT_IDENTIFIER(
        STRINGS[4]);
    if (CmsSigner.getGuard() != null && oidTSattr.equals(attr.getType()))
    {
      // Only the first attribute value is used, and it is re-encoded so it can be decoded against
      // a specific template.
      org.mozilla.jss.asn1.ASN1Value val = attr.getValues().elementAt(0);
      
      TimeStampClient tsclient =
        new TimeStampClient(
          properties.getTimeStampingProperties(),
          factory);
      ByteArrayOutputStream ostream3 = new ByteArrayOutputStream();
      val.encode(ostream3);

      org.mozilla.jss.pkcs7.ContentInfo ti = null;
      // A value that decodes as a ContentInfo is verified as a token against the signature bytes.
      // Otherwise it is read as an OCTET STRING holding an encoded timestamp and verified in that
      // form. Each path records its own timestamping wrapper.
      try
      {
        ti =
          (org.mozilla.jss.pkcs7.ContentInfo) pl.com.galmelix.codec.ASN1Utils.decode(org.mozilla.jss.pkcs7.ContentInfo
            .getTemplate(), ostream3.toByteArray());
      }
      catch (Exception e)
      {
      }
      if (CmsSigner.getGuard() != null && ti != null)
      {

        certValue =
          tsclient
            .verifyTimeStampToken(ti, sigBytes, certVerifier, localStore);
        if (CmsSigner.getGuard() != null && null != result)
          result.setTimeStampingWrapper(pl.com.galmelix.codec.ASN1Utils.createTokenTimeStampingWrapper(ti, properties.getLocalStore(), wrapperFactory));
      }
      else
      {
        OCTET_STRING content =
          (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(val));
        byte[] certds = content.toByteArray();
        certValue =
          tsclient
            .verifyEncodedTimeStamp(certds, sigBytes, certVerifier, localStore);
        if (CmsSigner.getGuard() != null && null != result)
          result.setTimeStampingWrapper(pl.com.galmelix.codec.ASN1Utils.createTimeStampingWrapper(certds, properties.getLocalStore(), wrapperFactory));
      }
    }
    if (CmsSigner.getGuard() != null && null == certValue)
    {
      throw new ErrorCodeException(MessageManager
        .getMessage(STRINGS[11]),
        1011);
    }
    endStep(7);
    return certValue;
  }
  
  /**
   * Re-timestamps the document at the given path. The third argument receives the signature
   * contents from verifyDocument. ErrorCodeException must be caught before Exception so it passes
   * through with its code intact. Any other exception is wrapped with its message and its cause,
   * not the exception itself.
   */
  public File signToFile(File docToProtect, org.mozilla.jss.pkix.cert.Certificate timeStampCert, byte[] oid) throws EngineException
  {
    try
    {
      return signFile(new PdfSignatureReader(docToProtect.getAbsolutePath()), timeStampCert, oid);
    }
    catch (ErrorCodeException pae)
    {
      throw pae;
    }
    catch (Exception pe)
    {
      throw new EngineException(pe.getMessage(), pe.getCause());
    }
  }
  
  /**
   * Same as signToFile but reads the document from memory. A PasswordException keeps its error
   * code, and other failures are printed and then wrapped.
   */
  public File signBytes(byte[] docToProtect, org.mozilla.jss.pkix.cert.Certificate timeStampCert, byte[] oid) throws EngineException
  {
    try
    {
      return signFile(new PdfSignatureReader(docToProtect), timeStampCert, oid);
    }
    catch (ErrorCodeException pae)
    {
      throw pae;
    }
    catch (PasswordException pe)
    {
      throw new EngineException(pe.getMessage(), pe.getCode());
    }
    catch (Exception pe)
    {
      pe.printStackTrace();
      throw new EngineException(pe.getMessage(), pe.getCause());
    }
  }
  
  /**
   * Builds the data to be timestamped from the certificate, the local store and the given bytes.
   * It hashes that data with the timestamping digest algorithm and requests a token for the hash.
   * The encoded response is inserted before saving, so the returned file holds the new timestamp.
   */
  private File signFile(PdfSignatureReader reader, org.mozilla.jss.pkix.cert.Certificate timeStampCert, byte[] oid) throws ErrorCodeException, ProviderException, PasswordException, Exception
  {
    PublicProvider provider = new PublicProvider();
    byte[] dst =
      reader.prepareTimeStampData(
          timeStampCert,
          properties.getLocalStore(),
          oid);
    byte[] hash = provider.hashMessage(dst, properties.getTimeStampingProperties().getDigestAlgorithm());

    org.mozilla.jss.pkcs7.ContentInfo tsRespone =
      new TimeStampClient(
        properties.getTimeStampingProperties(),
        factory).requestTimeStamp(hash, properties.getTimeStampingProperties().getDigestAlgorithm(), null, properties.getLocalStore(), null);
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    tsRespone.encode(os);
    reader.insertTimeStamp(os.toByteArray());
    File docToProtect = reader.saveToFile();
    return docToProtect;  
  }
  
}
