package pl.com.galmelix.x509.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.Q;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ab;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.AttributeValue;
import pl.com.galmelix.asn1.CertId;
import pl.com.galmelix.asn1.CommitmentTypeId;
import pl.com.galmelix.asn1.Content;
import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.asn1.IssuerSerial;
import pl.com.galmelix.asn1.SetValue;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XMLDecoder;

/**
 * klasa implementująca serwis CMS
 */
public class Pkcs7Signer3 extends CmsSigner {
    private static final String[] STRINGS;
    
    static {
	String[] strings = new String[17];
	int count = 0;
	String packed = "";
	int packedLength = ""
		.length();
	char chunkLength = '&';
	int position = -1;
	int key = 9;
	boolean lastPart = false;
	while (true) {
	    position++;
	    char[] chars = packed.substring(position, position + chunkLength)
		    .toCharArray();
	    int index = 0;
	    // each character is masked with the key and a repeating 7-value cycle
	    do {
		int mask;
		switch (index % 7) {
		case 0:
		    mask = 89;
		    break;
		case 1:
		    mask = 38;
		    break;
		case 2:
		    mask = 76;
		    break;
		case 3:
		    mask = 53;
		    break;
		case 4:
		    mask = 80;
		    break;
		case 5:
		    mask = 123;
		    break;
		default:
		    mask = 57;
		    break;
		}
		chars[index] = (char) (chars[index] ^ (key ^ mask));
		index++;
	    } while (index < chars.length);
	    strings[count++] = new String(chars).intern();
	    position += chunkLength;
	    if (position < packedLength) {
		chunkLength = packed.charAt(position);
		continue;
	    }
	    if (lastPart) {
		break;
	    }
	    packed = "";
	    packedLength = ""
		    .length();
	    chunkLength = '\u0015';
	    position = -1;
	    key = 120;
	    lastPart = true;
	}
	STRINGS = strings;
    }
    
    private ab buildSignedAttributes(byte[] hashedData,
	    Certificate cert, Date signingDate,
	    SupportedDigestAlgorithm digestAlgorithm) throws Exception {
	CryptoLogger.log(MessageManager
		.getMessage(STRINGS[13]));
	ab attributes = new ab();
	// Content Type
	ab contentType = new ab();
	contentType.a(new S(STRINGS[6]));
	attributes.a(new org.mozilla.jss.pkcs7.a(new S(STRINGS[11]), contentType));
	// Message digest values
	ab digestValues = new ab();
	digestValues.a(new U(hashedData));
	attributes.a(new org.mozilla.jss.pkcs7.a(new S(STRINGS[14]), digestValues));
	// Issuer and serial number of the signing certificate
	ab certificate = new ab();
	certificate.a(new org.mozilla.jss.pkcs7.j(cert.getInfo().getIssuer(),
		cert.getInfo().getSerialNumber()));
	attributes.a(new org.mozilla.jss.pkcs7.a(new S(STRINGS[10]), certificate));
	// Signing time
	ab signingTime = new ab();
	signingTime
		.a(new an(new GregorianCalendar().getTime()));
	attributes.a(new org.mozilla.jss.pkcs7.a(new S(STRINGS[3]), signingTime));
	// Signing certificate reference
	ab signingCertificate = new ab();
	if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {
	    GeneralName generalName = new GeneralName(
		    4, cert.getInfo()
			    .getIssuer());
	    ac names = new ac();
	    names.a(generalName);
	    IssuerSerial issuerSerial = new IssuerSerial(names, cert
		    .getInfo().getSerialNumber());
	    PublicProvider provider = new PublicProvider();
	    byte[] hashedCert = provider.hashMessage(ASN1Util.encode(cert),
		    SupportedDigestAlgorithm.SHA1);
	    CertId certId = new CertId(new U(hashedCert),
		    issuerSerial);
	    ac certs = new ac();
	    certs.a(certId);
	    signingCertificate.a(new AttributeValue(certs));
	    attributes.a(new org.mozilla.jss.pkcs7.a(new S(STRINGS[16]),
		    signingCertificate));
	} else { // other digest algorithms
	    ac certificateList = new ac();
	    certificateList.a(SignatureUtils.buildCertIdWithAlgorithm(
		    cert, digestAlgorithm));
	    signingCertificate.a(new SetValue(certificateList));
	    attributes.a(new org.mozilla.jss.pkcs7.a(new S(STRINGS[12]), signingCertificate));
	}
	// Commitment type indication
	ab commitmentType = new ab();
	S commitmentTypeId = new S(STRINGS[1]);
	commitmentType.a(new CommitmentTypeId(commitmentTypeId));
	attributes.a(new org.mozilla.jss.pkcs7.a(new S(STRINGS[5]), commitmentType));
	CryptoLogger.log(MessageManager
		.getMessage(STRINGS[0]));
	return attributes;
    }

    /**
     * Podpisywanie zawartości.
     * 
     * @param content
     *            - zawartość do podpisania
     * @return zakodowana zawartość
     * @throws PasswordException
     * @throws Exception
     */
    public byte[] signContent(Content content)
	    throws PasswordException, Exception {

	Certificate cert = signingProperties.getKeyCertInfo()
		.getCertDecoded();
	SupportedDigestAlgorithm digestAlgorithm = signingProperties
		.getDigestAlgorithm();
	// Content info
	ContentInfo contentInfo = new ContentInfo(new S(
		STRINGS[15]), content);

	// Digest Algorithm
	org.mozilla.jss.pkix.primitive.d digestAlgId = new org.mozilla.jss.pkix.primitive.d(
		digestAlgorithm.getOid(), new Q());
	ab digestAlgIds = new ab();
	digestAlgIds.a(digestAlgId);
	// Signature Algorithm
	org.mozilla.jss.pkix.primitive.d digestSignAlgId = getSignatureAlgorithmId(signingProperties);
	byte[] contentToHash = ASN1Util.encode(content);
	byte[] hashedMessage = signingProperties.getPublicProvider()
		.hashMessage(contentToHash, digestAlgorithm);
	Date signingDate = content.getHeader().getDate();
	// Signed Attributes
	ab signedAttributes = buildSignedAttributes(hashedMessage, cert,
		signingDate, digestAlgorithm);
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	signedAttributes.encode(baos);
	byte[] signedHashedData = signingProperties.getPublicProvider()
		.hashMessage(baos.toByteArray(), digestAlgorithm);
	// Budujemy SiggnerInfo z SignedAttributes
	ac signerInfoSequence = new ac();
	signerInfoSequence.a(new ax(1L));
	signerInfoSequence.a(new org.mozilla.jss.pkcs7.j(cert
		.getInfo().getIssuer(), cert.getInfo()
		.getSerialNumber()));
	signerInfoSequence.a(digestAlgId);
	signerInfoSequence.a(new ah(0L), signedAttributes);
	signerInfoSequence.a(digestSignAlgId);
	// Signature Value
	beginStage(1);
	CryptoLogger.log(MessageManager
		.getMessage(STRINGS[9]));
	byte[] signatureValue = signingProperties.getKeyCertInfo()
		.getPrivateProvider().signData(signedHashedData,
			digestAlgorithm, signingProperties.getKeyCertInfo(),
			parameters);
	CryptoLogger.log(MessageManager
		.getMessage(STRINGS[2]));
	endStage(1);
	signerInfoSequence.a(new U(signatureValue));
	ab signerInfos = new ab();
	signerInfos.a(signerInfoSequence);
	SignedData signedData = new SignedData(digestAlgIds, contentInfo,
		null, null, signerInfos);
	ContentInfo signedContentInfo = new ContentInfo(signedData);
	ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
	byte[] result;
	signedContentInfo.encode(baos2);
	result = baos2.toByteArray();
	return result;
    }

    public byte[] sign(Content content, SigningProperties signingProperties)
	    throws PasswordException, Exception {
	this.signingProperties = signingProperties;
	byte[] signedContent;
	CryptoLogger.log(MessageManager
		.getMessage(STRINGS[8]));
	signedContent = signContent(content);
	beginStage(2);
	endStage(2);
	CryptoLogger.log(MessageManager
		.getMessage(STRINGS[7]));
	return signedContent;
    }

    @Override
    public void signDataWithProperties(InputData data, OutputData output,
	    SigningProperties signingProperties) throws PasswordException,
	    Exception {
	XMLDecoder builder = new XMLDecoder();
	byte[] xmlDoc = DataReader.readBytes(data);
	byte[] signed = sign(Content.fromXml(builder.decode(new String(xmlDoc, STRINGS[4]))),
		signingProperties);
	output.toStream().write(signed);
    }
}
