/*
 * Builds a PKCS#7 SignedData structure around a CertificateInfo2 read from an XML document and
 * returns its DER encoding. signStreams reads and parses the input and calls sign. sign stores the
 * SigningProperties on the instance and then calls buildSignedData. buildSignedData hashes the
 * encoded content, gathers authenticated attributes through buildAuthenticatedAttributes, has the
 * private provider sign the hash of those attributes, and wraps the result in a ContentInfo. The
 * stored signingProperties is shared state, so it must be assigned before buildSignedData runs.
 * Log texts and object identifiers come from the names table, which the static initializer fills
 * once.
 */
package pl.com.galmelix.x509.signing;

import org.mozilla.jss.pkcs7.Attribute;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.CertificateInfo2;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.GeneralNameChoice;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.asn1.ListPair;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.model.XmlSignature;
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.signing.TimeStampUtils;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.NodeHolder;

/**
 * Signer that emits one SignerInfo per document, using the digest algorithm chosen in the signing
 * properties.
 */
public class Pkcs7Signer4
extends DocumentSigner {

  private SET buildAuthenticatedAttributes(byte[] hashedCertData,
      Certificate certificateDecoded, Date signingTime,
      SupportedDigestAlgorithm digestAlgorithm) throws Exception {
    // Mode 0 gives a non-null marker and any other mode gives null; the labelled block below reads
    // it to decide whether to stop after the SHA1 attribute.
    String user = getMode() == 0 ? "" : null;
    SET attributes;
    SET values;
    SEQUENCE sequence;
    byte[] certHash;
    LogDispatcher.log(MessageManager.getMessage(names[4]));
    attributes = new SET();
    values = new SET();
    values.addElement(new OBJECT_IDENTIFIER(names[15]));
    attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(names[10]), values));
    values = new SET();
    // Receives the digest of the encoded CertificateInfo2 computed in buildSignedData, whatever
    // the parameter name suggests.
    values.addElement(new OCTET_STRING(hashedCertData));
    attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(names[9]), values));
    values = new SET();
    values.addElement(new IssuerAndSerialNumber(certificateDecoded.getInfo().getIssuer(), certificateDecoded.getInfo().getSerialNumber()));
    attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(names[3]), values));
    values = new SET();
    // Takes the clock at the moment of the call.
    values.addElement(new UTCTime(new GregorianCalendar().getTime()));
    attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(names[12]), values));
    values = new SET();
    certificateAttribute: {
      // With SHA1, the certificate is identified by its SHA1 hash plus issuer (as general-name
      // choice 4) and serial number, and mode 0 stops there. Other modes fall through and also add
      // the names[14] attribute, which is the only certificate attribute for every other digest.
      if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {
        GeneralNameChoice geName = new GeneralNameChoice(4, certificateDecoded.getInfo().getIssuer());
        sequence = new SEQUENCE();
        sequence.addElement(geName);
        PairSequence issuerSerial = new PairSequence(sequence, certificateDecoded.getInfo().getSerialNumber());
        certHash = new PublicProvider().hashMessage(ASN1Util.encode(certificateDecoded), SupportedDigestAlgorithm.SHA1);
        EssCertId essCertId = new EssCertId(new OCTET_STRING(certHash), issuerSerial);
        sequence = new SEQUENCE();
        sequence.addElement(essCertId);
        values.addElement(new ItemList(sequence));
        attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(names[5]), values));
        // without a current user the second certificate attribute is added as well
        if (user != null) {
          break certificateAttribute;
        }
      }
      sequence = new SEQUENCE();
      // TimeStampUtils builds the certificate reference for the caller's digest algorithm rather
      // than a fixed one.
      sequence.addElement(TimeStampUtils.buildDigestRequest(certificateDecoded, digestAlgorithm));
      values.addElement(new ListPair(sequence));
      attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(names[14]), values));
    }
    values = new SET();
    OBJECT_IDENTIFIER valueOid = new OBJECT_IDENTIFIER(names[2]);
    // The last attribute wraps a single OID in an OptionalPairSequence; the attributes keep the
    // order in which they were added.
    values.addElement(new OptionalPairSequence(valueOid));
    attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(names[0]), values));
    LogDispatcher.log(MessageManager.getMessage(names[16]));
    return attributes;
  }

  /**
   * Assembles the SignerInfo and SignedData; it relies on signingProperties already being set,
   * which sign does.
   */
  public byte[] buildSignedData(CertificateInfo2 certificateInfo)
      throws PasswordException, Exception {
    Certificate certificateDecoded = this.signingProperties.getKeyCertInfo().getCertDecoded();
    SupportedDigestAlgorithm digestAlgorithm = this.signingProperties.getDigestAlgorithm();
    ContentInfo cinfo = new ContentInfo(new OBJECT_IDENTIFIER(names[1]), certificateInfo);
    // Digest identifier with NULL parameters, reused both in the digestAlgorithms set and inside
    // the SignerInfo.
    AlgorithmIdentifier alg1 = new AlgorithmIdentifier(digestAlgorithm.getOid(), new NULL());
    SET algSet = new SET();
    algSet.addElement(alg1);
    // Filled into the SignerInfo slot that follows the attributes, where the signature algorithm
    // belongs.
    AlgorithmIdentifier alg2 = this.createDigestAlgorithmId(this.signingProperties);
    // The content digest covers the DER of certificateInfo itself, not the outer ContentInfo.
    byte[] contentHash = this.signingProperties.getPublicProvider().hashMessage(ASN1Util.encode(certificateInfo), digestAlgorithm);
    SET authenticatedAttributes = this.buildAuthenticatedAttributes(contentHash, certificateDecoded, certificateInfo.getIssuerUniqueId().toDate(), digestAlgorithm);
    ByteArrayOutputStream baostream = new ByteArrayOutputStream();
    // The attributes are encoded with their own SET tag for hashing, while the same SET is
    // embedded below under implicit tag [0]. Any change to the attributes after this point
    // invalidates the signature.
    authenticatedAttributes.encode(baostream);
    byte[] authenticatedAttributesHash = this.signingProperties.getPublicProvider().hashMessage(baostream.toByteArray(), digestAlgorithm);
    SEQUENCE signerInfo = new SEQUENCE();
    // SignerInfo version 1, matching the issuer-and-serial signer identifier.
    signerInfo.addElement(new INTEGER(1L));
    signerInfo.addElement(new IssuerAndSerialNumber(certificateDecoded.getInfo().getIssuer(), certificateDecoded.getInfo().getSerialNumber()));
    signerInfo.addElement(alg1);
    signerInfo.addElement(new Tag(0L), authenticatedAttributes);
    signerInfo.addElement(alg2);
    this.notifyStart(1);
    LogDispatcher.log(MessageManager.getMessage(names[11]));
    // The private provider gets the precomputed hash, the key info and the password container, and
    // may raise PasswordException.
    byte[] signature = this.signingProperties.getKeyCertInfo().getPrivateProvider().signData(authenticatedAttributesHash, digestAlgorithm, this.signingProperties.getKeyCertInfo(), this.passwordContainer);
    LogDispatcher.log(MessageManager.getMessage(names[6]));
    this.notifyEnd(1);
    signerInfo.addElement(new OCTET_STRING(signature));
    String user = getMode() == 0 ? "" : null;
    SET signerInfos = new SET();
    signerInfos.addElement(signerInfo);
    // Certificates and CRLs are passed as null, so the output carries no certificates.
    SignedData signedData = new SignedData(algSet, cinfo, null, null, signerInfos);
    ContentInfo aContentInfo = new ContentInfo(signedData);
    ByteArrayOutputStream usercinfoBaos = new ByteArrayOutputStream();
    try {
      // lets the compiler accept the PasswordException handler
      if (false) {
        throw (PasswordException) null;
      }
      aContentInfo.encode(usercinfoBaos);
      byte[] result = usercinfoBaos.toByteArray();
      // Only when mode is not 0 are the NodeHolder instances replaced by a fresh four-slot array,
      // after the encoding is done.
      if (user == null) {
        NodeHolder.setInstances(new NodeHolder[4]);
      }
      return result;
    }
    catch (PasswordException e) {
      throw unwrapPasswordException(e);
    }
  }

  public byte[] sign(CertificateInfo2 certificateInfo, SigningProperties signingProperties)
      throws PasswordException, Exception {
    // Must come first, because buildSignedData reads the key, digest and providers from this
    // field.
    this.signingProperties = signingProperties;
    LogDispatcher.log(MessageManager.getMessage(names[13]));
    byte[] result = this.buildSignedData(certificateInfo);
    // Phase 2 start and end are reported back to back, with no work in between.
    this.notifyStart(2);
    this.notifyEnd(2);
    LogDispatcher.log(MessageManager.getMessage(names[7]));
    return result;
  }

  public void signStreams(InputData input, OutputData output, SigningProperties signingProperties)
      throws PasswordException, Exception {
    XMLDecoder decoder = new XMLDecoder();
    // The input is read either from its URI or from in-memory bytes.
    byte[] orgBytes = DataReader.readAll(input.isURI() ? new TransportResource(input.getInputURI()) : new TransportResource(input.getInputBytes()));
    String xml = new String(orgBytes, names[8]);
    // Only the first child of the parsed document is turned into an XmlSignature and then a
    // CertificateInfo2.
    CertificateInfo2 certificateInfo = CertificateInfo2.fromXml(XmlSignature.parse(decoder.parseDocument(orgBytes).getFirstChild()));
    byte[] content = this.sign(certificateInfo, signingProperties);
    // Writes the DER bytes as they are, with no further encoding.
    output.toStream().write(content);
  }

  private static PasswordException unwrapPasswordException(PasswordException cause) {
    // Returns its argument unchanged.
    return cause;
  }

  /**
   * Seventeen entries used as log message keys and OID strings.
   */
  private static final String[] names;

  // Decodes the obfuscated string table
  static {
    // Seventeen slots, filled across both passes of the loop below.
    String[] decoded = new String[17];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    // Sets only the first chunk length; each later length is the character just before its chunk.
    char chunkLength = '\u001a';
    // Starts at -1 so the increment at the top of the loop lands on 0.
    int position = -1;
    int key = 78;
    boolean secondPart = false;
    while (true) {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // Masks repeat every seven characters, and each character is XORed with key^mask. For
        // example, index 0 in the first pass uses 78^26 = 84.
        switch (index % 7) {
          case 0 : {
            mask = 26;
            break;
          }
          case 1 : {
            mask = 17;
            break;
          }
          case 2 : {
            mask = 111;
            break;
          }
          case 3 : {
            mask = 84;
            break;
          }
          case 4 : {
            mask = 75;
            break;
          }
          case 5 : {
            mask = 102;
            break;
          }
          default : {
            mask = 7;
          }
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      // After a chunk, position points at the next length character, and the loop's increment then
      // steps past it.
      if ((position += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      // The first exhausted pass switches to key 74 and initial length 21; the second one ends the
      // loop.
      if (secondPart) {
        break;
      }
      encoded = "";
      encodedLength = "".length();
      chunkLength = '\u0015';
      position = -1;
      key = 74;
      secondPart = true;
    }
    names = decoded;
  }
}
