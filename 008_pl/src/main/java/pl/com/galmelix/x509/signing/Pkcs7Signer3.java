/*
 * Builds a CMS/PKCS#7 SignedData structure around a certificate body read from XML.
 * signDataWithProperties reads and parses the input, sign stores the signing properties in the
 * inherited field and calls signContent, and signContent hashes the encoded content, assembles the
 * signed attributes through buildSignedAttributes, signs their hash with the private provider and
 * wraps the result in a ContentInfo. sign must run before signContent, because signContent reads
 * signingProperties from the field rather than from a parameter. Object identifiers and log
 * message keys come from the STRINGS table, which the static block fills once.
 */
package pl.com.galmelix.x509.signing;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.encoding.TbsCertificate;
import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.site.Site;
import pl.com.galmelix.xml.XMLDecoder;

/**
 * klasa implementująca serwis CMS
 */
public class Pkcs7Signer3 extends pl.com.galmelix.signing.DocumentSigner {
    /**
     * Filled once by the static initializer and read by index for every identifier and message key
     * used below.
     */
    private static final String[] STRINGS;
    
    static {
	// Unpacks the table chunk by chunk: the character before each chunk gives its length, each
	// character is unmasked, and the result is interned into the next slot.
	String[] strings = new String[17];
	int count = 0;
	String packed = "";
	int packedLength = ""
		.length();
	char chunkLength = '&';
	int position = -1;
	// The XOR key for the first pass; the second pass brings its own packed text, key and first
	// chunk length.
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
		// The mask combines the pass key with a seven-step cycle indexed by position within the
		// chunk, so the cycle restarts for every chunk.
		chars[index] = (char) (chars[index] ^ (key ^ mask));
		index++;
	    } while (index < chars.length);
	    strings[count++] = new String(chars).intern();
	    // Moves past the chunk; the character there is the next chunk's length, which is why
	    // position is advanced once more at the top of the loop.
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
    
    /**
     * Returns the SET of signed attributes whose encoding signContent hashes and signs. hashedData
     * must be the digest of the encoded content, taken with the same algorithm, so that a verifier
     * can match the message digest attribute.
     */
    private SET buildSignedAttributes(byte[] hashedData,
	    Certificate cert, Date signingDate,
	    SupportedDigestAlgorithm digestAlgorithm) throws Exception {
	CryptoLogger.log(MessageManager
		.getMessage(STRINGS[13]));
	SET attributes = new SET();
	// Content Type
	SET contentType = new SET();
	contentType.addElement(new OBJECT_IDENTIFIER(STRINGS[6]));
	attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[11]), contentType));
	// Message digest values
	SET digestValues = new SET();
	digestValues.addElement(new OCTET_STRING(hashedData));
	attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[14]), digestValues));
	// Issuer and serial number of the signing certificate
	SET certificate = new SET();
	certificate.addElement(new IssuerAndSerialNumber(cert.getInfo().getIssuer(),
		cert.getInfo().getSerialNumber()));
	attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[10]), certificate));
	// Signing time
	SET signingTime = new SET();
	signingTime
		.addElement(new UTCTime(new GregorianCalendar().getTime()));
	attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[3]), signingTime));
	// Signing certificate reference
	SET signingCertificate = new SET();
	// With SHA-1 the signing certificate reference holds the SHA-1 hash of the whole DER
	// certificate plus the issuer and serial number. Every other digest uses a different attribute
	// OID, with an entry built by TimeStampUtils for the chosen algorithm.
	if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {
	    AlgorithmId generalName = new AlgorithmId(
		    4, cert.getInfo()
			    .getIssuer());
	    SEQUENCE names = new SEQUENCE();
	    names.addElement(generalName);
	    PairSequence issuerSerial = new PairSequence(names, cert
		    .getInfo().getSerialNumber());
	    PublicProvider provider = new PublicProvider();
	    // Uses a fresh PublicProvider rather than the one in the signing properties, and SHA-1
	    // whatever the caller chose.
	    byte[] hashedCert = provider.hashMessage(ASN1Util.encode(cert),
		    SupportedDigestAlgorithm.SHA1);
	    EssCertId certId = new EssCertId(new OCTET_STRING(hashedCert),
		    issuerSerial);
	    SEQUENCE certs = new SEQUENCE();
	    certs.addElement(certId);
	    signingCertificate.addElement(new ItemList(certs));
	    attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[16]),
		    signingCertificate));
	} else { // other digest algorithms
	    SEQUENCE certificateList = new SEQUENCE();
	    certificateList.addElement(pl.com.galmelix.signing.TimeStampUtils.buildDigestRequest(
		    cert, digestAlgorithm));
	    signingCertificate.addElement(new pl.com.galmelix.encoding.PairSequence(certificateList));
	    attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[12]), signingCertificate));
	}
	// Commitment type indication
	SET commitmentType = new SET();
	// Adds exactly one commitment type, with no qualifiers.
	OBJECT_IDENTIFIER commitmentTypeId = new OBJECT_IDENTIFIER(STRINGS[1]);
	commitmentType.addElement(new OptionalPairSequence(commitmentTypeId));
	attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(STRINGS[5]), commitmentType));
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
    public byte[] signContent(TbsCertificate content)
	    throws PasswordException, Exception {

	// The certificate and the digest algorithm come from the field that sign sets; calling this
	// method first would use whatever properties were stored earlier.
	Certificate cert = signingProperties.getKeyCertInfo()
		.getCertDecoded();
	SupportedDigestAlgorithm digestAlgorithm = signingProperties
		.getDigestAlgorithm();
	// Content info
	ContentInfo contentInfo = new ContentInfo(new OBJECT_IDENTIFIER(
		STRINGS[15]), content);

	// Digest Algorithm
	AlgorithmIdentifier digestAlgId = new AlgorithmIdentifier(
		digestAlgorithm.getOid(), new NULL());
	SET digestAlgIds = new SET();
	digestAlgIds.addElement(digestAlgId);
	// Signature Algorithm
	AlgorithmIdentifier digestSignAlgId = createDigestAlgorithmId(signingProperties);
	// Hashes the whole encoded content, and this digest becomes the message digest attribute.
	byte[] contentToHash = ASN1Util.encode(content);
	byte[] hashedMessage = signingProperties.getPublicProvider()
		.hashMessage(contentToHash, digestAlgorithm);
	Date signingDate = content.getSignatureValue().toDate();
	// Signed Attributes
	SET signedAttributes = buildSignedAttributes(hashedMessage, cert,
		signingDate, digestAlgorithm);
	// The attributes are encoded with their plain SET tag, and that encoding is hashed, while the
	// SignerInfo carries the same attributes under context tag [0]. A verifier recomputes the hash
	// over the SET form, so the attributes must not change between this encoding and their
	// insertion below.
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	signedAttributes.encode(baos);
	byte[] signedHashedData = signingProperties.getPublicProvider()
		.hashMessage(baos.toByteArray(), digestAlgorithm);
	// Budujemy SiggnerInfo z SignedAttributes
	SEQUENCE signerInfoSequence = new SEQUENCE();
	signerInfoSequence.addElement(new INTEGER(1L));
	signerInfoSequence.addElement(new IssuerAndSerialNumber(cert
		.getInfo().getIssuer(), cert.getInfo()
		.getSerialNumber()));
	signerInfoSequence.addElement(digestAlgId);
	// Field order follows the SignerInfo layout: version, signer identifier, digest algorithm,
	// signed attributes, signature algorithm, then signature.
	signerInfoSequence.addElement(new Tag(0L), signedAttributes);
	signerInfoSequence.addElement(digestSignAlgId);
	// Signature Value
	notifyStart(1);
	CryptoLogger.log(MessageManager
		.getMessage(STRINGS[9]));
	// Signs the hash of the encoded attributes, using passwordContainer to unlock the key, which
	// is where a PasswordException can arise.
	byte[] signatureValue = signingProperties.getKeyCertInfo()
		.getPrivateProvider().signData(signedHashedData,
			digestAlgorithm, signingProperties.getKeyCertInfo(),
			passwordContainer);
	CryptoLogger.log(MessageManager
		.getMessage(STRINGS[2]));
	notifyEnd(1);
	signerInfoSequence.addElement(new OCTET_STRING(signatureValue));
	SET signerInfos = new SET();
	signerInfos.addElement(signerInfoSequence);
	// No certificates or CRLs are embedded, so a verifier can find the signer only through its
	// issuer and serial number.
	SignedData signedData = new SignedData(digestAlgIds, contentInfo,
		null, null, signerInfos);
	ContentInfo signedContentInfo = new ContentInfo(signedData);
	ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
	byte[] result;
	signedContentInfo.encode(baos2);
	result = baos2.toByteArray();
	return result;
    }

    public byte[] sign(TbsCertificate content, SigningProperties signingProperties)
	    throws PasswordException, Exception {
	// signContent reads the properties from this inherited field, so it must be set first.
	this.signingProperties = signingProperties;
	byte[] signedContent;
	CryptoLogger.log(MessageManager
		.getMessage(STRINGS[8]));
	signedContent = signContent(content);
	// Progress step 2 is reported as started and ended only after signing has completed.
	notifyStart(2);
	notifyEnd(2);
	CryptoLogger.log(MessageManager
		.getMessage(STRINGS[7]));
	return signedContent;
    }

    /**
     * Reads the whole input from its URI or its byte array, parses it as XML, turns the root
     * element into a Site and then into a TbsCertificate, signs it and writes the encoded
     * ContentInfo to the output stream.
     */
    public void signDataWithProperties(InputData data, OutputData output,
	    SigningProperties signingProperties) throws PasswordException,
	    Exception {
	XMLDecoder builder = new XMLDecoder();
	byte[] xmlDoc = DataReader.readAll(data.isURI() ? new TransportResource(data.getInputURI()) : new TransportResource(data.getInputBytes()));
	// Decodes the bytes and encodes them again with the same charset name from STRINGS, so the
	// parser receives text in that charset.
	byte[] signed = sign(TbsCertificate.parse(Site.parse(builder.parse(new String(xmlDoc, STRINGS[4]).getBytes(STRINGS[4])).getDocumentElement())),
		signingProperties);
	output.toStream().write(signed);
    }
}
