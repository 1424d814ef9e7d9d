package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.pkcs12.o;

import pl.com.galmelix.asn1.AlgorithmOid;
import pl.com.galmelix.asn1.AttributeSet;
import pl.com.galmelix.asn1.ChoiceValue;
import pl.com.galmelix.asn1.ContentValue;
import pl.com.galmelix.asn1.DigestAlgorithmId;
import pl.com.galmelix.asn1.DigestAttribute;
import pl.com.galmelix.asn1.SignerInfoValue;
import pl.com.galmelix.crypto.common.utils.LogUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.TransportOutput;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlElement;

public class CmsSigner3 extends CmsSigner
{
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

  private ac buildSignedAttributes(byte[] hashMessage, org.mozilla.jss.d.a.a cert, Date signingTime,
      SupportedDigestAlgorithm digestAlg) throws Exception
  {
    LogUtils.log(MessageManager.getMessage(labels[3]));
    ac attributes = new ac();
    ac cmsContentTypeIdValue = new ac();
    cmsContentTypeIdValue.a(new T(labels[12]));
    attributes.a(new org.mozilla.jss.c.a(new T(labels[0]), cmsContentTypeIdValue));
    ac cmsDataValue = new ac();
    cmsDataValue.a(new V(hashMessage));
    attributes.a(new org.mozilla.jss.c.a(new T(labels[2]), cmsDataValue));
    ac cmsSignerIdValue = new ac();
    XmlElement[] options = CmsSigner.getOptions();
    cmsSignerIdValue.a(new o(cert.e().d(), cert.e().b()));
    attributes.a(new org.mozilla.jss.c.a(new T(labels[7]), cmsSignerIdValue));
    ac cmsSigningTimeValue = new ac();
    cmsSigningTimeValue.a(new ao(new GregorianCalendar().getTime()));
    attributes.a(new org.mozilla.jss.c.a(new T(labels[4]), cmsSigningTimeValue));
    ac digestAttributeValue = new ac();
    if (digestAlg == SupportedDigestAlgorithm.SHA1)
    {
      final ChoiceValue issuerChoice = new ChoiceValue(4, cert.e().d());
      ad issuerNames = new ad();
      issuerNames.a(issuerChoice);
      DigestAlgorithmId issuerSerial = new DigestAlgorithmId(issuerNames, cert.e().b());
      final byte[] hashMessage2 = new PublicProvider().hashMessage(org.mozilla.jss.asn1.i.a(cert),
          SupportedDigestAlgorithm.SHA1);
      SignerInfoValue certId = new SignerInfoValue(new V(hashMessage2), issuerSerial);
      ad certIds = new ad();
      certIds.a(certId);
      digestAttributeValue.a(new DigestAttribute(certIds));
      attributes.a(new org.mozilla.jss.c.a(new T(labels[1]), digestAttributeValue));
    }
    if (digestAlg != SupportedDigestAlgorithm.SHA1 || options == null)
    {
      ad certIdentifiers = new ad();
      certIdentifiers.a(CertificateIdBuilder.build(cert, digestAlg));
      digestAttributeValue.a(new AttributeSet(certIdentifiers));
      attributes.a(new org.mozilla.jss.c.a(new T(labels[10]), digestAttributeValue));
    }
    ac algorithmIdentifiersValue = new ac();
    algorithmIdentifiersValue.a(new AlgorithmOid(new T(labels[5])));
    attributes.a(new org.mozilla.jss.c.a(new T(labels[9]), algorithmIdentifiersValue));
    LogUtils.log(MessageManager.getMessage(labels[15]));
    return attributes;
  }

  public byte[] createSignedData(ContentValue contentValue) throws PasswordException, Exception
  {
    org.mozilla.jss.d.a.a decodedCertificate = this.signingProperties.getKeyCertInfo().getCertDecoded();
    SupportedDigestAlgorithm digestAlgorithm = this.signingProperties.getDigestAlgorithm();
    org.mozilla.jss.c.c pkcs7ContentData = new org.mozilla.jss.c.c(new T(labels[14]), contentValue);
    ac pkcs7SignedDataDigestAlgorithmSequence = new ac();
    org.mozilla.jss.c.u pkcs7SignedData;
    ByteArrayOutputStream pkcs7DerOut;
    byte[] pkcs7Signed;
    XmlElement[] extensions = CmsSigner.getOptions();
    org.mozilla.jss.d.c.d pkcs7SignedDataDigestAlgorithmId = new org.mozilla.jss.d.c.d(digestAlgorithm.getOid(),
        new R());
    pkcs7SignedDataDigestAlgorithmSequence.a(pkcs7SignedDataDigestAlgorithmId);
    org.mozilla.jss.d.c.d digestAlgorithmOid = this.digestAlgorithmOid(this.signingProperties);
    ac signedAttributes = this.buildSignedAttributes(this.signingProperties.getPublicProvider()
        .hashMessage(org.mozilla.jss.asn1.i.a(contentValue), digestAlgorithm), decodedCertificate, contentValue
        .getContent().getSigningTime(), digestAlgorithm);
    ByteArrayOutputStream attributesOut = new ByteArrayOutputStream();
    signedAttributes.a(attributesOut);
    final byte[] messageToHash = attributesOut.toByteArray();
    final byte[] hashValue = this.signingProperties.getPublicProvider().hashMessage(messageToHash, digestAlgorithm);
    ad signerInfoValueVector = new ad();
    signerInfoValueVector.a(new ay(1L));
    signerInfoValueVector.a(new o(decodedCertificate.e().d(), decodedCertificate.e()
        .b()));
    signerInfoValueVector.a(pkcs7SignedDataDigestAlgorithmId);
    signerInfoValueVector.a(new ai(0L), signedAttributes);
    signerInfoValueVector.a(digestAlgorithmOid);
    this.beginStep(1);
    LogUtils.log(MessageManager.getMessage(labels[11]));
    final byte[] algNumberBytes = this.signingProperties.getKeyCertInfo().getPrivateProvider()
        .signData(hashValue, digestAlgorithm, this.signingProperties.getKeyCertInfo(), this.signingOptions);
    LogUtils.log(MessageManager.getMessage(labels[16]));
    this.endStep(1);
    signerInfoValueVector.a(new V(algNumberBytes));
    ac pkcs7SignerInfoValueSequence = new ac();
    pkcs7SignerInfoValueSequence.a(signerInfoValueVector);
    pkcs7SignedData = new org.mozilla.jss.c.u(pkcs7SignedDataDigestAlgorithmSequence, pkcs7ContentData,
        null, null, pkcs7SignerInfoValueSequence);
    org.mozilla.jss.c.c signedContentInfo = new org.mozilla.jss.c.c(pkcs7SignedData);
    pkcs7DerOut = new ByteArrayOutputStream();
    signedContentInfo.a(pkcs7DerOut);
    pkcs7Signed = pkcs7DerOut.toByteArray();
    if (XmlElement.isEnabled())
    {
      final XmlElement[] localXmlElement = { null, null, null, null };
      CmsSigner.setOptions(localXmlElement);
    }
    return pkcs7Signed;
  }

  public byte[] signDocument(ContentValue contentValue, SigningProperties signingProperties)
      throws PasswordException, Exception
  {
    this.signingProperties = signingProperties;
    LogUtils.log(MessageManager.getMessage(labels[13]));
    byte[] pkcs7Sig = this.createSignedData(contentValue);
    this.beginStep(2);
    this.endStep(2);
    LogUtils.log(MessageManager.getMessage(labels[8]));
    return pkcs7Sig;
  }

  @Override
  public void signStreamWithProperties(TransportData transportData, TransportOutput transportOutput,
      SigningProperties signingProperties) throws PasswordException, Exception
  {
    XMLDecoder xmlDecoder = new XMLDecoder();
    byte[] streamArray = DataReader.readAll(transportData);
    ContentValue contentValue = ContentValue.fromXml(xmlDecoder.decode(new String(streamArray, labels[6])));
    byte[] signedArray = this.signDocument(contentValue, signingProperties);
    transportOutput.getStream().write(signedArray);
  }

}
