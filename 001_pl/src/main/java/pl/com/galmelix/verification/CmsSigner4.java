/*
 * Builds a DER-encoded CMS/PKCS#7 SignedData around a parsed envelope, using the JSS ASN.1
 * classes. signStreams reads the whole input, parses it as XML into an Envelope and passes it to
 * signWithProperties. That method stores the properties in the inherited signingProperties field,
 * which sign then reads. sign hashes the envelope's encoding with SHA-1, wraps that digest in
 * signed attributes from buildSignedAttributes, hashes the encoded attributes again and has the
 * private provider sign that second hash. The OID text, message keys and charset name all come
 * from the static strings table, which is filled once at class load.
 */
package pl.com.galmelix.verification;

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
import org.mozilla.jss.pkcs7.SignedData;

import pl.com.galmelix.asn1.TaggedPair;
import pl.com.galmelix.asn1.Envelope;
import pl.com.galmelix.asn1.Sequence;
import pl.com.galmelix.cert.CommitmentTypeIndication;
import pl.com.galmelix.asn1.Tuple;
import pl.com.galmelix.asn1.TaggedChoice2;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XMLDecoder;

public class CmsSigner4 extends CmsSigner {

  /**
   * Adds six attributes in this order: content type, message digest (aByteToSign wrapped in an
   * OCTET STRING), the certificate's issuer and serial, a UTC time, a structure built around a
   * SHA-1 of the certificate, and a commitment type indication. Each attribute value is a
   * one-element SET, as the Attribute constructor takes a SET of values.
   */
  private SET buildSignedAttributes(byte[] aByteToSign, org.mozilla.jss.pkix.cert.Certificate aCertificate, Date aSigningTime)
      throws Exception {
    Log.log(MessageManager.getMessage(strings[14]));
    SET vSignedAttributes = new SET();
    SET vContentTypeValues = new SET();
    OBJECT_IDENTIFIER vOidContentType = new OBJECT_IDENTIFIER(strings[7]);
    vContentTypeValues.addElement(vOidContentType);
    vSignedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[16]), vContentTypeValues));
    
    SET vMessageDigestValues = new SET();
    OCTET_STRING vEncript = new OCTET_STRING(aByteToSign);
    vMessageDigestValues.addElement(vEncript);
    vSignedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[3]), vMessageDigestValues));


    SET vSigningCertificateValues = new SET();

    IssuerAndSerialNumber vEssCertID = new IssuerAndSerialNumber(aCertificate.getInfo().getIssuer(), aCertificate.getInfo().getSerialNumber());
    vSigningCertificateValues.addElement(vEssCertID);

    vSignedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[12]), vSigningCertificateValues));


    SET vSigningTimes = new SET();
    // The time is read from the system clock at the moment this line runs.
    UTCTime vSigningTime = new UTCTime(new GregorianCalendar().getTime());
    vSigningTimes.addElement(vSigningTime);
    vSignedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[0]), vSigningTimes));


    SET vSingerInfo = new SET();
    TaggedChoice2 vTaggedIssuerName = new TaggedChoice2(4, aCertificate.getInfo().getIssuer());
    SEQUENCE vIssuersANDSerialNumbers = new SEQUENCE();
    vIssuersANDSerialNumbers.addElement(vTaggedIssuerName);
    // Pairs a SEQUENCE holding the tagged issuer name with the certificate serial number, ready to
    // sit beside the certificate hash below.
    TaggedPair vTaggedPair = new TaggedPair(vIssuersANDSerialNumbers, aCertificate.getInfo().getSerialNumber());

    PublicProvider vPrivProv = new PublicProvider();
    // Hashes the full DER encoding of the certificate with a new PublicProvider instance, not the
    // provider held in signingProperties.
    byte[] vSha1Encoded = vPrivProv.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(aCertificate), SupportedDigestAlgorithm.SHA1);

    Tuple vTaggedOcspResponseId = new Tuple(new OCTET_STRING(vSha1Encoded),
                                            vTaggedPair);
    SEQUENCE vTaggedOcspResponseId2 = new SEQUENCE();
    vTaggedOcspResponseId2.addElement(vTaggedOcspResponseId);

    // The Tuple is nested in a JSS SEQUENCE and then in the project's Sequence before it becomes
    // the single value of the attribute named by strings[11].
    Sequence vResponseById2 = new Sequence(vTaggedOcspResponseId2);

    vSingerInfo.addElement(vResponseById2);
    vSignedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[11]),
                                         vSingerInfo));

    SET vS = new SET();
    OBJECT_IDENTIFIER vR = new OBJECT_IDENTIFIER(strings[8]);
    
    CommitmentTypeIndication vB = new CommitmentTypeIndication(vR);
    
    vS.addElement(vB);

    vSignedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[15]),
                                         vS));    
    
    Log.log(MessageManager.getMessage(strings[4]));
    return vSignedAttributes;
  }

  public byte[] sign(Envelope aEnvelopeElement) throws PasswordException, Exception {

    //komponenty podpisu

    SupportedDigestAlgorithm vSha1DigestAlg = SupportedDigestAlgorithm.SHA1;


    org.mozilla.jss.pkix.cert.Certificate vCert = signingProperties.getKeyCertInfo().getCertDecoded();
    
    org.mozilla.jss.pkcs7.ContentInfo vContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(strings[13]), aEnvelopeElement);
    org.mozilla.jss.pkix.primitive.AlgorithmIdentifier vDigestAlgorithms = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(vSha1DigestAlg.getOid(), new NULL());
    SET vDigestAlgorithm = new SET();
    vDigestAlgorithm.addElement(vDigestAlgorithms);

    // This SHA-1 of the envelope's DER encoding becomes the message-digest attribute, so the
    // envelope must encode the same way here as it does inside vContentInfo.
    byte[] vSha1Encoded = signingProperties.getPublicProvider().hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(aEnvelopeElement), SupportedDigestAlgorithm.SHA1);
    SET vSignedAttributes = buildSignedAttributes(vSha1Encoded, vCert, aEnvelopeElement.getPayload().toDate());
    ByteArrayOutputStream vSignedAttOS = new ByteArrayOutputStream();
    vSignedAttributes.encode(vSignedAttOS);

    byte[] vSignedAttributesSha1 = signingProperties.getPublicProvider().hashMessage(vSignedAttOS.toByteArray(), SupportedDigestAlgorithm.SHA1);


    SEQUENCE vSignerInfos = new SEQUENCE();

    vSignerInfos.addElement(new INTEGER(1L));

    IssuerAndSerialNumber vIssuerANDSerialNumber = new IssuerAndSerialNumber(vCert.getInfo().getIssuer(), vCert.getInfo().getSerialNumber());

    vSignerInfos.addElement(vIssuerANDSerialNumber);


    vSignerInfos.addElement(vDigestAlgorithms);

    vSignerInfos.addElement(new Tag(0L), vSignedAttributes);

    vSignerInfos.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[9]), new NULL()));                                            
    

    
    // Phase 1 notifications bracket only the private-key operation.
    notifyStart(1);
    Log.log(MessageManager.getMessage(strings[10]));

    // The value passed in is the SHA-1 of the encoded attributes, not the raw attributes. The
    // inherited passwordContainer goes with the key info, and a bad password surfaces as the
    // declared PasswordException.
    byte[] vDigest =
      signingProperties.getKeyCertInfo().getPrivateProvider().
      signData(vSignedAttributesSha1,
        SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(),
        passwordContainer);

    Log.log(MessageManager.getMessage(strings[6]));
    notifyEnd(1);

    vSignerInfos.addElement(new OCTET_STRING(vDigest));

    SET vSignerInfoSet = new SET();
    vSignerInfoSet.addElement(vSignerInfos);

    // Certificates and CRLs are passed as null, so neither is embedded in the output.
    SignedData vSignedData = new SignedData(vDigestAlgorithm, vContentInfo, null, null, vSignerInfoSet);

    // The outer ContentInfo wraps the SignedData, and its DER encoding is the byte array returned.
    org.mozilla.jss.pkcs7.ContentInfo vContentInfoElement = new org.mozilla.jss.pkcs7.ContentInfo(vSignedData);
    ByteArrayOutputStream vOutput = new ByteArrayOutputStream();
    vContentInfoElement.encode(vOutput);

    return vOutput.toByteArray();
  }


  /**
   * Assigns the inherited field that sign reads. The properties stay on the instance after this
   * method returns.
   */
  public byte[] signWithProperties(Envelope aEnvelopeElement,
                                   SigningProperties signingProperties) throws PasswordException,
      Exception {
    this.signingProperties = signingProperties;
    Log.log(MessageManager.getMessage(strings[2]));

    // Phase 2 start and end are fired back to back, after the whole signature has been built.
    byte[] out = sign(aEnvelopeElement);
    notifyStart(2);
    notifyEnd(2);

    Log.log(MessageManager.getMessage(strings[1]));
    return out;
  }

  @Override
  public void signStreams(TransportResource aInput, OutputData
                          aOutput, SigningProperties signingProperties) throws PasswordException,
      Exception {
    XMLDecoder decoder = new XMLDecoder();
    // The whole input is buffered in memory before parsing.
    byte[] vIn = DataReader.readAll(aInput);

    // The charset is named by strings[5]. An unsupported name makes the String constructor throw
    // UnsupportedEncodingException.
    String vInStr = new String(vIn, strings[5]);
    Envelope vEnvelope = Envelope.parse(decoder.parseDocumentModel(vInStr));

    byte[] vSigned =
      signWithProperties(vEnvelope, signingProperties);

    java.io.OutputStream vOutStream = aOutput.toStream();

    // Writes the complete DER output in one call to the stream taken from aOutput.
    vOutStream.write(vSigned);

  }


  /**
   * Holds 17 entries read by fixed index: OID text at 0, 3, 7, 8, 9, 11, 12, 13, 15 and 16;
   * message keys at 1, 2, 4, 6 and 10; the charset name at 5.
   */
  private static final String[] strings;

  // decodes the string table: a first section with key 27, then a second one with key 82
  static {
    String[] __strings = new String[17];
    int __index = 0;
    String __values = "";
    int __limit = __values.length();
    char __section = 20;
    int __stringOffset = -1;
    int __context = 27;
    boolean __secondPass = false;
    while(true) {
      __stringOffset++;
      String __value = __values.substring(__stringOffset, __stringOffset + __section);
      char[] __chars = __value.toCharArray();
      int __charsLen = __chars.length;
      int __charsOff = 0;
      do {
        char __c = __chars[__charsOff];
        int __intkey;
        switch (__charsOff % 7) {
          case 0 :
            __intkey = 86;
            break;
          case 1 :
            __intkey = 45;
            break;
          case 2 :
            __intkey = 75;
            break;
          case 3 :
            __intkey = 36;
            break;
          case 4 :
            __intkey = 59;
            break;
          case 5 :
            __intkey = 117;
            break;
          default :
            __intkey = 46;
        }
        // The key depends on the character's position modulo 7. For example, positions 1 and 8
        // both use 45, which is then combined with the pass's context value.
        __chars[__charsOff] = (char) (__c ^ (__context ^ __intkey));
        __charsOff++;
      } while (__charsOff < __charsLen);
      __strings[__index++] = new String(__chars).intern();
      // The character right after each section gives the length of the next section.
      if ((__stringOffset += __section) < __limit) {
        __section = __values.charAt(__stringOffset);
        continue;
      }
      // Only two passes run. The second ends the loop once its text is used up.
      if (__secondPass) {
        break;
      }
      // Resets the state for the second text: first length 26, context 82, and offset -1 so that
      // the next increment starts at 0.
      __values = "";
      __limit = __values.length();
      __section = 26;
      __stringOffset = -1;
      __context = 82;
      __secondPass = true;
    }
    strings = __strings;
  }
}
