/*
 * Produces a DER-encoded CMS/PKCS#7 SignedData for XML input, using JSS ASN.1 types.
 * signStreamWithProperties reads the whole stream, parses it into a ContentValue and passes it to
 * signDocument. signDocument stores the signing properties in the inherited field that
 * createSignedData and buildSignedAttributes read, so it must run first. createSignedData hashes
 * the encoded content and builds the signed attributes from that hash. It then hashes their DER
 * encoding, has the private provider sign that hash, and wraps the resulting SignerInfo in
 * SignedData and ContentInfo. Object identifiers, log message keys and the input charset name all
 * come from the labels table built once in the static initializer.
 */
package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

import pl.com.galmelix.asn1.AlgorithmOid;
import pl.com.galmelix.asn1.AttributeSet;
import pl.com.galmelix.asn1.ChoiceValue;
import pl.com.galmelix.asn1.ContentValue;
import pl.com.galmelix.asn1.DigestAlgorithmId;
import pl.com.galmelix.asn1.DigestAttribute;
import pl.com.galmelix.asn1.SignerInfoValue;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlElement;

public class CmsSigner3 extends CmsSigner
{
  /**
   * Text table indexed by fixed positions: entries are used as OID strings, MessageManager keys
   * for log lines and, at index 6, the charset name for decoding input.
   */
  private static final String[] labels;

  static
  {
    // Decodes the string table: each block is a run of chunks, the first chunk's length is given,
    // every further chunk's length is the character that follows the previous chunk
    String[] decoded = new String[17];
    int count = 0;
    String[] blocks = { "", "" };
    int[] firstLengths = { '\u0014', '&' };
    for (int block = 0; block < blocks.length; block++)
    {
      String data = blocks[block];
      int chunkLength = firstLengths[block];
      int position = -1;
      while (true)
      {
        position++;
        char[] chars = data.substring(position, position + chunkLength).toCharArray();
        int index = 0;
        // The XOR key for each character depends only on its index within the chunk, cycling
        // through seven values, so every chunk restarts the cycle at index 0.
        do
        {
          int key;
          switch (index % 7)
          {
          case 0:
            key = 29;
            break;
          case 1:
            key = 39;
            break;
          case 2:
            key = 90;
            break;
          case 3:
            key = 7;
            break;
          case 4:
            key = 125;
            break;
          case 5:
            key = 9;
            break;
          default:
            key = 33;
            break;
          }
          chars[index] = (char) (chars[index] ^ (61 ^ key));
          index++;
        }
        while (index < chars.length);
        // Entries are stored in the order blocks and chunks appear. The blocks therefore fill the
        // 17 slots consecutively, and interning makes equal entries share one instance.
        decoded[count++] = new String(chars).intern();
        position += chunkLength;
        if (position >= data.length())
        {
          break;
        }
        chunkLength = data.charAt(position);
      }
    }
    labels = decoded;
  }

  /**
   * Builds the signed attribute SET whose DER encoding is what actually gets hashed and signed.
   * Adding, removing or reordering attributes changes the signed bytes. The signing-time attribute
   * takes the current clock time when this runs, not the signingTime argument.
   */
  private SET buildSignedAttributes(byte[] hashMessage, org.mozilla.jss.pkix.cert.Certificate cert, Date signingTime,
      SupportedDigestAlgorithm digestAlg) throws Exception
  {
    Log.log(MessageManager.getMessage(labels[3]));
    SET attributes = new SET();
    SET cmsContentTypeIdValue = new SET();
    cmsContentTypeIdValue.addElement(new OBJECT_IDENTIFIER(labels[12]));
    attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(labels[0]), cmsContentTypeIdValue));
    SET cmsDataValue = new SET();
    cmsDataValue.addElement(new OCTET_STRING(hashMessage));
    attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(labels[2]), cmsDataValue));
    SET cmsSignerIdValue = new SET();
    // Read before the branches below: the options decide which certificate-identifier attribute is
    // emitted for SHA-1.
    XmlElement[] options = CmsSigner.getOptions();
    cmsSignerIdValue.addElement(new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber()));
    attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(labels[7]), cmsSignerIdValue));
    SET cmsSigningTimeValue = new SET();
    cmsSigningTimeValue.addElement(new UTCTime(new GregorianCalendar().getTime()));
    attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(labels[4]), cmsSigningTimeValue));
    SET digestAttributeValue = new SET();
    // Case by case: SHA-1 with options present adds only this attribute; any other digest adds
    // only the one built below. SHA-1 with null options adds both, and both reuse the same
    // digestAttributeValue set, so the second attribute carries both elements.
    if (digestAlg == SupportedDigestAlgorithm.SHA1)
    {
      final ChoiceValue issuerChoice = new ChoiceValue(4, cert.getInfo().getIssuer());
      SEQUENCE issuerNames = new SEQUENCE();
      issuerNames.elementAt(issuerChoice);
      DigestAlgorithmId issuerSerial = new DigestAlgorithmId(issuerNames, cert.getInfo().getSerialNumber());
      // This certificate hash is always SHA-1, computed over the DER encoding of the whole
      // certificate, independent of the configured signing digest.
      final byte[] hashMessage2 = new PublicProvider().hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(cert),
          SupportedDigestAlgorithm.SHA1);
      SignerInfoValue certId = new SignerInfoValue(new OCTET_STRING(hashMessage2), issuerSerial);
      SEQUENCE certIds = new SEQUENCE();
      certIds.elementAt(certId);
      digestAttributeValue.elementAt(new DigestAttribute(certIds));
      attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(labels[1]), digestAttributeValue));
    }
    if (digestAlg != SupportedDigestAlgorithm.SHA1 || options == null)
    {
      SEQUENCE certIdentifiers = new SEQUENCE();
      // CertificateIdBuilder receives the configured digest algorithm, so this identifier follows
      // signingProperties rather than a fixed hash.
      certIdentifiers.elementAt(CertificateIdBuilder.build(cert, digestAlg));
      digestAttributeValue.elementAt(new AttributeSet(certIdentifiers));
      attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(labels[10]), digestAttributeValue));
    }
    SET algorithmIdentifiersValue = new SET();
    algorithmIdentifiersValue.elementAt(new AlgorithmOid(new OBJECT_IDENTIFIER(labels[5])));
    attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(labels[9]), algorithmIdentifiersValue));
    Log.log(MessageManager.getMessage(labels[15]));
    return attributes;
  }

  /**
   * Requires signingProperties to be set, which signDocument does. The signature covers the hash
   * of the encoded signed attributes rather than the content itself. The content is bound only
   * through the message-digest attribute computed from ASN1Util.encode(contentValue).
   */
  public byte[] createSignedData(ContentValue contentValue) throws PasswordException, Exception
  {
    org.mozilla.jss.pkix.cert.Certificate decodedCertificate = this.signingProperties.getKeyCertInfo().getCertDecoded();
    SupportedDigestAlgorithm digestAlgorithm = this.signingProperties.getDigestAlgorithm();
    org.mozilla.jss.pkcs7.ContentInfo pkcs7ContentData = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(labels[14]), contentValue);
    SET pkcs7SignedDataDigestAlgorithmSequence = new SET();
    org.mozilla.jss.pkcs7.SignedData pkcs7SignedData;
    ByteArrayOutputStream pkcs7DerOut;
    byte[] pkcs7Signed;
    XmlElement[] extensions = CmsSigner.getOptions();
    org.mozilla.jss.pkix.primitive.AlgorithmIdentifier pkcs7SignedDataDigestAlgorithmId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestAlgorithm.getOid(),
        new NULL());
    pkcs7SignedDataDigestAlgorithmSequence.addElement(pkcs7SignedDataDigestAlgorithmId);
    org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithmOid = this.digestAlgorithmOid(this.signingProperties);
    SET signedAttributes = this.buildSignedAttributes(this.signingProperties.getPublicProvider()
        .hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(contentValue), digestAlgorithm), decodedCertificate, contentValue
        .getContent().getSigningTime(), digestAlgorithm);
    ByteArrayOutputStream attributesOut = new ByteArrayOutputStream();
    // Encoded as a plain SET before being placed under tag [0] below; the hash must be taken over
    // this SET encoding.
    signedAttributes.encode(attributesOut);
    final byte[] messageToHash = attributesOut.toByteArray();
    final byte[] hashValue = this.signingProperties.getPublicProvider().hashMessage(messageToHash, digestAlgorithm);
    // Elements are appended in SignerInfo field order: version, signer identifier, digest
    // algorithm, [0] signed attributes, signature algorithm, then the signature. Position is
    // meaningful, so the signature value must be added last.
    SEQUENCE signerInfoValueVector = new SEQUENCE();
    signerInfoValueVector.addElement(new INTEGER(1L));
    signerInfoValueVector.addElement(new IssuerAndSerialNumber(decodedCertificate.getInfo().getIssuer(), decodedCertificate.getInfo()
        .getSerialNumber()));
    signerInfoValueVector.addElement(pkcs7SignedDataDigestAlgorithmId);
    signerInfoValueVector.addElement(new Tag(0L), signedAttributes);
    signerInfoValueVector.addElement(digestAlgorithmOid);
    // Only the private-key operation is bracketed as step 1, so progress reporting reflects the
    // signing call alone.
    this.beginStep(1);
    Log.log(MessageManager.getMessage(labels[11]));
    final byte[] algNumberBytes = this.signingProperties.getKeyCertInfo().getPrivateProvider()
        .signData(hashValue, digestAlgorithm, this.signingProperties.getKeyCertInfo(), this.signingOptions);
    Log.log(MessageManager.getMessage(labels[16]));
    this.endStep(1);
    signerInfoValueVector.addElement(new OCTET_STRING(algNumberBytes));
    SET pkcs7SignerInfoValueSequence = new SET();
    pkcs7SignerInfoValueSequence.addElement(signerInfoValueVector);
    // The two null arguments leave the certificates and CRL fields out of SignedData.
    pkcs7SignedData = new org.mozilla.jss.pkcs7.SignedData(pkcs7SignedDataDigestAlgorithmSequence, pkcs7ContentData,
        null, null, pkcs7SignerInfoValueSequence);
    org.mozilla.jss.pkcs7.ContentInfo signedContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(pkcs7SignedData);
    pkcs7DerOut = new ByteArrayOutputStream();
    signedContentInfo.encode(pkcs7DerOut);
    pkcs7Signed = pkcs7DerOut.toByteArray();
    // Replaces the shared options with a four-null array. Later calls to buildSignedAttributes see
    // a non-null array here, so for SHA-1 they emit only the first certificate-identifier
    // attribute.
    if (XmlElement.isEnabled())
    {
      final XmlElement[] localXmlElement = { null, null, null, null };
      CmsSigner.setOptions(localXmlElement);
    }
    return pkcs7Signed;
  }

  /**
   * Step 2 is begun and ended with no work in between, marking completion after the SignedData
   * bytes already exist.
   */
  public byte[] signDocument(ContentValue contentValue, SigningProperties signingProperties)
      throws PasswordException, Exception
  {
    this.signingProperties = signingProperties;
    Log.log(MessageManager.getMessage(labels[13]));
    byte[] pkcs7Sig = this.createSignedData(contentValue);
    this.beginStep(2);
    this.endStep(2);
    Log.log(MessageManager.getMessage(labels[8]));
    return pkcs7Sig;
  }

  @Override
  public void signStreamWithProperties(TransportData transportData, OutputData transportOutput,
      SigningProperties signingProperties) throws PasswordException, Exception
  {
    XMLDecoder xmlDecoder = new XMLDecoder();
    // The whole input is buffered in memory before decoding, so input size is bounded by available
    // heap.
    byte[] streamArray = DataReader.readAll(transportData);
    ContentValue contentValue = ContentValue.fromXml(xmlDecoder.decode(new String(streamArray, labels[6])));
    byte[] signedArray = this.signDocument(contentValue, signingProperties);
    // Writes the encoded SignedData to the output stream without flushing or closing it; the
    // caller owns the stream.
    transportOutput.toStream().write(signedArray);
  }

}
