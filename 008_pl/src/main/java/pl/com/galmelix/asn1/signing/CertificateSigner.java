/*
 * Builds a one-day certificate-style record whose issuer fields are copied from a certificate read
 * from a file, signs it with the first key in a PKCS#12 store, and returns the DER encoding of the
 * signed record. main runs the steps in a fixed order: it decodes the source certificate, builds
 * the validity and name extensions with createValidity and createNameSequence, and assembles the
 * unsigned record with buildCertificate. It then calls loadCertificate and signCertificate.
 * signCertificate hashes the encoded record with SHA-512, signs a DigestInfo over that hash and
 * checks the result against the signing certificate. Static state in PasswordHandler and XmlBase
 * is read and changed along the way, and that state decides how passwords are supplied.
 */
package pl.com.galmelix.asn1.signing;

import org.mozilla.jss.pkcs7.DigestInfo;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.asn1.cert2.TaggedValue;
import pl.com.galmelix.asn1.cert2.TbsCertificate;
import pl.com.galmelix.asn1.cert2.RecordHeader;
import pl.com.galmelix.asn1.cert2.IssuerInfo;
import pl.com.galmelix.asn1.cert2.Bundle;
import pl.com.galmelix.asn1.sequence.IdentifiedValue;
import pl.com.galmelix.asn1.cert2.TypePair;
import pl.com.galmelix.asn1.cert2.Record;
import pl.com.galmelix.asn1.d.signed.TimeRange;
import pl.com.galmelix.asn1.d.signed.SignedEnvelope;
import pl.com.galmelix.asn1.d.signed.ValueRecord;
import pl.com.galmelix.asn1.GeneralNameChoice;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.pkcs12.Pkcs12FileProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XmlBase;

public class CertificateSigner
{
  private static final String[] strings;

  // Decodes the string table: two encoded blocks, each holding length-prefixed chunks
  static
  {
    // Holds nine entries, and indexes 0 through 8 are each read somewhere in this class.
    String[] decoded = new String[9];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 22;
    int key = 92;
    boolean secondBlock = false;
    int position = -1;
    while (true)
    {
      // Each character of a chunk is XORed with key ^ mask, where the mask is picked by the
      // character's position modulo 7.
      char[] chars = data.substring(++position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0:
          mask = 17;
          break;
        case 1:
          mask = 7;
          break;
        case 2:
          mask = 95;
          break;
        case 3:
          mask = 120;
          break;
        case 4:
          mask = 14;
          break;
        case 5:
          mask = 35;
          break;
        default:
          mask = 81;
          break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      while (++index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength)
      {
        // The character right after a chunk is read as a length, not text, and gives the size of
        // the next chunk.
        chunkLength = data.charAt(position);
        continue;
      }
      if (secondBlock)
        break;
      // When the first block runs out, the loop restarts on the second block with its own key (76)
      // and first chunk length (21), and it stops after that block ends.
      data = "";
      dataLength = data.length();
      chunkLength = 21;
      key = 76;
      secondBlock = true;
      position = -1;
    }
    strings = decoded;
  }

  /**
   * Returns start, first, second and end ranges in that order, with every time in milliseconds;
   * the Date arguments are changed in place, not copied.
   */
  private ValueRecord createValidity(Date startDate, Date endDate, int firstSeconds, int secondSeconds)
  {
    // Moves both dates 70 years later, and the caller's objects keep this shift after the method
    // returns.
    startDate.setYear(startDate.getYear() + 70);
    endDate.setYear(endDate.getYear() + 70);
    TimeRange startRange = new TimeRange(new INTEGER(startDate.getTime()), new INTEGER(0L), null);
    TimeRange endRange = new TimeRange(new INTEGER(endDate.getTime()), new INTEGER(0L), null);
    // The seconds are multiplied as int, so inputs above 2,147,483 seconds overflow before INTEGER
    // receives them; for example 100 becomes 100000 ms.
    TimeRange secondRange = new TimeRange(new INTEGER(0L), new INTEGER(secondSeconds * 1000), null);
    TimeRange firstRange = new TimeRange(new INTEGER(0L), new INTEGER(firstSeconds * 1000), null);
    return new ValueRecord(startRange, firstRange, secondRange, endRange, null);
  }

  /**
   * The name must be a dotted object identifier string, because it is parsed into an
   * OBJECT_IDENTIFIER and wrapped alone in the content SEQUENCE.
   */
  private SignedEnvelope createNameSequence(String name, int firstSeconds, int secondSeconds)
  {
    OBJECT_IDENTIFIER nameValue = new OBJECT_IDENTIFIER(name);
    TimeRange secondRange = new TimeRange(new INTEGER(0L), new INTEGER(secondSeconds * 1000), null);
    TimeRange firstRange = new TimeRange(new INTEGER(0L), new INTEGER(firstSeconds * 1000), null);
    SEQUENCE content = new SEQUENCE();
    content.addElement(nameValue);
    return new SignedEnvelope(content, firstRange, secondRange);
  }

  /**
   * The record is marked version 1 and its validity is the pair of GeneralizedTime values built
   * from the given dates.
   */
  private RecordHeader buildCertificate(TbsCertificate certificateInfo, TaggedValue certHelper, AlgorithmIdentifier algorithm, Date startDate, Date endDate, SEQUENCE extensions)
  {
    INTEGER version = new INTEGER(1L);
    GeneralizedTime start = new GeneralizedTime(startDate);
    GeneralizedTime end = new GeneralizedTime(endDate);
    TypePair publicKeyInfo = new TypePair(start, end);
    // The serial is the current clock in milliseconds, so two records built within the same
    // millisecond get the same serial.
    INTEGER serial = new INTEGER(new Date().getTime());
    return new RecordHeader(version, certificateInfo, certHelper, algorithm, serial, publicKeyInfo, extensions, null, null);
  }

  /**
   * Returns the first key and certificate entry of the store at strings[6]; an exception while
   * opening is only printed, and the first entry is still requested.
   */
  public KeyCertInfo loadCertificate()
  {
    Pkcs12FileProvider keyProvider = new Pkcs12FileProvider();
    try
    {
      ArrayList uris = new ArrayList();
      uris.add(new URI(strings[6]));
      keyProvider.setUris(uris);
      keyProvider.open();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return keyProvider.getKeyCertList().get(0);
  }

  public byte[] signCertificate(KeyCertInfo keyCertInfo, RecordHeader request)
    throws Exception
  {
    ByteArrayOutputStream requestStream = new ByteArrayOutputStream();
    PublicProvider publicProvider = new PublicProvider();
    // The primary and backup passwords come from the string table; the expected certificate limits
    // the primary password to this signing certificate.
    PasswordHandler passwordHandler = new PasswordHandler(strings[4].toCharArray(), strings[8].toCharArray());
    passwordHandler.setExpectedCert(keyCertInfo);
    PasswordContainer passwordContainer = new PasswordContainer(passwordHandler);
    request.encode(requestStream);
    // The hash covers the exact DER bytes of the request, and these same bytes are passed to
    // verification later on.
    byte[] hash = publicProvider.hashMessage(requestStream.toByteArray(), SupportedDigestAlgorithm.SHA512);
    ByteArrayOutputStream digestInfoStream = new ByteArrayOutputStream();
    OCTET_STRING hashValue = new OCTET_STRING(hash);
    // DigestInfo carries the SHA-512 identifier with NULL parameters, the structure that PKCS#1
    // v1.5 RSA signatures wrap around a hash.
    AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA512.getOid(), new NULL());
    DigestInfo digestInfo = new DigestInfo(digestAlgorithm, hashValue);
    digestInfo.encode(digestInfoStream);
    byte[] signature = keyCertInfo.getPrivateProvider().signData(digestInfoStream.toByteArray(), SupportedDigestAlgorithm.SHA512, keyCertInfo, passwordContainer);
    Record signedCertificate = new Record(request, request.getAlgorithm(), signature);
    ByteArrayOutputStream signedStream = new ByteArrayOutputStream();
    signedCertificate.encode(signedStream);
    SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.SHA2_512withRSA;
    // The check uses the unsigned request bytes and the signature payload, and its outcome is only
    // printed, since the encoded record is returned either way.
    boolean verified = publicProvider.verifySignature(requestStream.toByteArray(), signedCertificate.getPayload(), signatureAlgorithm, keyCertInfo.getCertDecoded(), null);
    if (verified)
      System.out.println(strings[3]);
    byte[] result = signedStream.toByteArray();
    // Replaces the shared PasswordHandler array with a four-entry one whenever XmlBase reports it
    // is not initialized.
    if (!XmlBase.isInitialized())
      PasswordHandler.setStrings(new String[4]);
    return result;
  }

  public static void main(String[] args)
    throws Exception
  {
    System.out.println(System.currentTimeMillis());
    CertificateSigner signer = new CertificateSigner();
    byte[] certBytes = DataReader.readFromFile(strings[1]);
    KeyCertInfo keyCertInfo = new KeyCertInfo();
    keyCertInfo.setCert(certBytes);
    Certificate certificate = keyCertInfo.getCertDecoded();
    // Choice 4 is built from the certificate's issuer name and paired with its serial number to
    // identify that certificate.
    GeneralNameChoice issuerName = new GeneralNameChoice(4, certificate.getInfo().getIssuer());
    SEQUENCE issuerNames = new SEQUENCE();
    issuerNames.addElement(issuerName);
    IssuerInfo certificateSerial = new IssuerInfo(issuerNames, certificate.getInfo().getSerialNumber(), null);
    TbsCertificate certificateInfo = new TbsCertificate(certificateSerial, null, null);
    // This decodes the same certificate again, so certHelper names the same issuer as
    // certificateSerial.
    Certificate issuerCertificate = keyCertInfo.getCertDecoded();
    // Captured before signing, so the final check sees the array as it was before signCertificate
    // may replace it.
    String[] flags = PasswordHandler.getStrings();
    GeneralNameChoice generalName = new GeneralNameChoice(4, issuerCertificate.getInfo().getIssuer());
    SEQUENCE generalNames = new SEQUENCE();
    generalNames.addElement(generalName);
    Bundle issuer = new Bundle(generalNames, null, null);
    TaggedValue certHelper = new TaggedValue(issuer);
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[7]));
    Date startDate = new Date();
    // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms after the start.
    Date endDate = new Date(startDate.getTime() + 24L * 60 * 60 * 1000);
    SET validitySet = new SET();
    // After this call startDate and endDate are already 70 years later, and buildCertificate below
    // receives those shifted dates.
    ValueRecord validityPeriod = signer.createValidity(startDate, endDate, 200, 100);
    validitySet.addElement(validityPeriod);
    IdentifiedValue validityExtension = new IdentifiedValue(new OBJECT_IDENTIFIER(ObjectIds.VALIDITY), validitySet);
    String name = strings[0];
    SET nameSet = new SET();
    SignedEnvelope nameSequence = signer.createNameSequence(name, 500, 100);
    nameSet.addElement(nameSequence);
    IdentifiedValue nameExtension = new IdentifiedValue(new OBJECT_IDENTIFIER(strings[2]), nameSet);
    SEQUENCE extensions = new SEQUENCE();
    extensions.addElement(validityExtension);
    extensions.addElement(nameExtension);
    RecordHeader request = signer.buildCertificate(certificateInfo, certHelper, algorithm, startDate, endDate, extensions);
    KeyCertInfo signingKey = signer.loadCertificate();
    signer.signCertificate(signingKey, request);
    System.out.println(strings[5]);
    // XmlBase's initialized state is toggled only when no shared PasswordHandler array existed
    // before signing.
    if (flags != null)
      return;
    XmlBase.setInitialized(!XmlBase.isInitialized());
  }
}
