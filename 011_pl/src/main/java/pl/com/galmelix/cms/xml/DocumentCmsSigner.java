/*
 * Signs an XML document as a CMS/PKCS#7 SignedData structure built from JSS ASN.1 types.
 * signStreamsWithProperties reads every byte from the source, parses it through XMLDecoder, Site
 * and TbsCertificate, and hands the result to signDocument. signDocument stores the properties and
 * calls createSignedMessage. That method digests the encoded content with SHA-1, builds the signed
 * attributes, hashes their encoding, has the private provider sign that hash and wraps the result
 * in a ContentInfo. All OIDs, the charset name and the log message keys are read from stringTable,
 * which the static initializer fills once when the class loads.
 */
package pl.com.galmelix.cms.xml;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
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
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.encoding.TbsCertificate;
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.site.Site;

/**
 * Only signStreamsWithProperties overrides the superclass; notifyStart, notifyEnd,
 * signingProperties and passwordContainer are inherited and used as shown below.
 */
public class DocumentCmsSigner extends DocumentSigner {

	/**
	 * Returns six attributes in a fixed order: an OID, the content digest, the issuer and serial,
	 * the current time, the certificate id and a wrapped OID. Each value is a one-element SET. The
	 * digest argument is stored as given in an OCTET_STRING, so it must already be the SHA-1 of
	 * the encoded content.
	 */
	private SET buildAuthenticatedAttributes(final byte[] digest, final org.mozilla.jss.pkix.cert.Certificate certInfo,
			final Date date) throws Exception {
		LogDispatcher.log(MessageManager.getMessage(stringTable[9]));
		final SET attributes = new SET();
		// attribute holding an object identifier
		final SET oidValues = new SET();
		oidValues.addElement(new OBJECT_IDENTIFIER(DocumentCmsSigner.stringTable[3]));
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(DocumentCmsSigner.stringTable[16]), oidValues));
		// attribute holding the content digest
		final SET signDicest = new SET();
		signDicest.addElement(new OCTET_STRING(digest));
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(DocumentCmsSigner.stringTable[14]), signDicest));
		// attribute holding the certificate issuer and serial number
		final SET signCert = new SET();
		signCert.addElement(new IssuerAndSerialNumber(certInfo.getInfo().getIssuer(), certInfo.getInfo().getSerialNumber()));
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(DocumentCmsSigner.stringTable[8]), signCert));
		// attribute holding the current time
		final SET signtime = new SET();
		// The time is read from the clock while the attributes are built, so signing the same
		// input twice gives different attributes and different signature bytes.
		signtime.addElement(new UTCTime(new GregorianCalendar().getTime()));
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(DocumentCmsSigner.stringTable[12]), signtime));
		// attribute holding the certificate hash and issuer serial number
		final SET certIdValues = new SET();
		// The issuer name is wrapped in AlgorithmId with selector 4 and put inside a SEQUENCE. It
		// is then paired with the serial number to form the issuer-serial part of the certificate
		// id.
		final AlgorithmId risName = new AlgorithmId(4, certInfo.getInfo().getIssuer());
		final SEQUENCE itmSeq = new SEQUENCE();
		itmSeq.addElement(risName);
		final PairSequence rIs = new PairSequence(itmSeq, certInfo.getInfo().getSerialNumber());
		// The certificate hash is SHA-1 over the full DER encoding of the certificate. It is
		// computed by a new PublicProvider, not the provider held in signingProperties.
		final byte[] hash = new PublicProvider().hashMessage(ASN1Util.encode(certInfo), SupportedDigestAlgorithm.SHA1);
		final EssCertId certId = new EssCertId(new OCTET_STRING(hash), rIs);
		final SEQUENCE venSeq = new SEQUENCE();
		venSeq.addElement(certId);
		// ItemList wraps a SEQUENCE that holds a single EssCertId, so the attribute value is a
		// list with one certificate id.
		certIdValues.addElement(new ItemList(venSeq));

		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(DocumentCmsSigner.stringTable[13]), certIdValues));
		// attribute holding a wrapped object identifier
		final SET identifierValues = new SET();
		final OBJECT_IDENTIFIER identifier = new OBJECT_IDENTIFIER(DocumentCmsSigner.stringTable[1]);
		identifierValues.addElement(new OptionalPairSequence(identifier));
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(DocumentCmsSigner.stringTable[4]), identifierValues));

		LogDispatcher.log(MessageManager.getMessage(stringTable[5]));
		return attributes;
	}

	/**
	 * Encodes a ContentInfo around SignedData. The SignedData has one digest algorithm, the
	 * document as encapsulated content, no certificates or CRLs and one SignerInfo.
	 * signingProperties is read first, so a direct call depends on the field already being set,
	 * which signDocument does.
	 */
	public byte[] createSignedMessage(final TbsCertificate document) throws PasswordException, Exception {
		final org.mozilla.jss.pkix.cert.Certificate certDecoded = this.signingProperties.getKeyCertInfo().getCertDecoded();
		// content to sign
		final org.mozilla.jss.pkcs7.ContentInfo forsigning = new org.mozilla.jss.pkcs7.ContentInfo(
				new OBJECT_IDENTIFIER(DocumentCmsSigner.stringTable[15]), document);
		// The same AlgorithmIdentifier instance goes into the digestAlgorithms SET and into the
		// SignerInfo, which keeps the two entries identical.
		final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signedDigesAlg = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOid(),
				new NULL());
		final SET symAlgList = new SET();
		symAlgList.addElement(signedDigesAlg);
		// build the authenticated attributes
		final SET authAttributes = this.buildAuthenticatedAttributes(
				this.signingProperties.getPublicProvider().hashMessage(ASN1Util.encode(document),
						SupportedDigestAlgorithm.SHA1), certDecoded, document.getSignatureValue().toDate());
		// hash the encoded authenticated attributes
		final ByteArrayOutputStream boss = new ByteArrayOutputStream();
		// The attributes are hashed in their standalone SET encoding, while the same SET is later
		// added under implicit tag 0. A verifier rebuilds the SET form to check the signature, so
		// the hashed bytes must come from this encoding.
		authAttributes.encode(boss);
		final byte[] signedData = this.signingProperties.getPublicProvider().hashMessage(boss.toByteArray(),
				SupportedDigestAlgorithm.SHA1);

		// Fields are appended in SignerInfo order: version, issuer and serial, digest algorithm,
		// tagged attributes, signature algorithm, then the signature. Changing the order changes
		// the encoded structure.
		final SEQUENCE signerInfo = new SEQUENCE(); // signer info
		signerInfo.addElement(new INTEGER(1L)); // version
		signerInfo.addElement(new IssuerAndSerialNumber(certDecoded.getInfo().getIssuer(), certDecoded.getInfo().getSerialNumber()));
		signerInfo.addElement(signedDigesAlg); // digest Alg
		signerInfo.addElement(new Tag(0L), authAttributes);
		// signature algorithm
		final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signAlg = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				new OBJECT_IDENTIFIER(DocumentCmsSigner.stringTable[10]), new NULL());
		signerInfo.addElement(signAlg);

		// sign the data
		this.notifyStart(1);
		// notifyStart(1) and notifyEnd(1) enclose only the private-key operation, so listeners see
		// step 1 as the signing itself.
		LogDispatcher.log(MessageManager.getMessage(DocumentCmsSigner.stringTable[2]));
		// The provider gets the SHA-1 of the encoded attributes, not the content, together with
		// the key and certificate info and the inherited password container.
		final byte[] sign = this.signingProperties.getKeyCertInfo().getPrivateProvider().signData(signedData,
				SupportedDigestAlgorithm.SHA1, this.signingProperties.getKeyCertInfo(), this.passwordContainer);
		LogDispatcher.log(MessageManager.getMessage(DocumentCmsSigner.stringTable[7]));
		this.notifyEnd(1);
		// The signature is appended only after signAlg, which makes it the final SignerInfo field.
		signerInfo.addElement(new OCTET_STRING(sign));

		final SET symInfos = new SET();
		symInfos.addElement(signerInfo);
		// create signedData
		final org.mozilla.jss.pkcs7.SignedData signedContent = new org.mozilla.jss.pkcs7.SignedData(symAlgList, forsigning, null, null, symInfos);

		// create contentInfo
		final org.mozilla.jss.pkcs7.ContentInfo info = new org.mozilla.jss.pkcs7.ContentInfo(signedContent);

		// The structure is encoded into memory and returned; writing to a target happens only in
		// signStreamsWithProperties.
		final ByteArrayOutputStream bisSigned = new ByteArrayOutputStream();
		info.encode(bisSigned);
		return bisSigned.toByteArray();
	}

	/**
	 * The properties are stored in the field before createSignedMessage reads them. The step 2
	 * notifications fire back to back after signing, with no work between them.
	 */
	public byte[] signDocument(final TbsCertificate inputData, final SigningProperties properties)
			throws PasswordException, Exception {
		this.signingProperties = properties;
		LogDispatcher.log(MessageManager.getMessage(DocumentCmsSigner.stringTable[6]));
		final byte[] signedData = this.createSignedMessage(inputData);
		this.notifyStart(2);
		this.notifyEnd(2);
		LogDispatcher.log(MessageManager.getMessage(DocumentCmsSigner.stringTable[11]));
		return signedData;
	}

	@Override
	public void signStreamsWithProperties(final TransportSource source, final UriTransport target, final SigningProperties properties)
			throws PasswordException, Exception {

		final XMLDecoder decoder = new XMLDecoder();
		final byte[] dataToBeSigned = DataReader.readAll(source);
		// The bytes are decoded to a String and re-encoded with the same charset named by
		// stringTable[0] before parsing. The root element then passes through Site.parse and
		// TbsCertificate.parse.
		final TbsCertificate dataXml = TbsCertificate.parse(Site.parse(decoder.parse(new String(dataToBeSigned,
				DocumentCmsSigner.stringTable[0]).getBytes(DocumentCmsSigner.stringTable[0])).getDocumentElement()));
		final byte[] encoded = this.signDocument(dataXml, properties);

		// The whole encoded structure is written to the target's output stream in one call.
		final OutputStream os = target.openOutputStream();
		os.write(encoded);

	}

	/**
	 * Seventeen entries are addressed by fixed indexes across the class and serve as OIDs, the
	 * charset name and log message keys.
	 */
	private static final String[] stringTable;

	static {
		// Decodes successive segments into strings. Each character is XORed with xorKey combined
		// with a mask picked by its position mod 7, and the result is interned and stored at the
		// next index. When the first source runs out, the loop switches once to a second source
		// with its own key and starting length.
		String[] strings = new String[17];
		int count = 0;
		String encodedString = "";
		int n = encodedString.length();
		int startIndex = -1;
		int endIndex = 5;
		int xorKey = 112;
		boolean secondPart = false;

		while (true) {
			// each segment is decoded with a position dependent xor mask
			final char[] chars = encodedString.substring(++startIndex, startIndex + endIndex).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 60;
					break;
				case 1:
					mask = 29;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 113;
					break;
				case 4:
					mask = 123;
					break;
				case 5:
					mask = 109;
					break;
				default:
					mask = 12;
					break;
				}
				// For example, at i = 9 the value 9 % 7 = 2 selects mask 61, and with xorKey 112
				// the character is XORed with 112 ^ 61 = 77.
				chars[i] = (char) (chars[i] ^ (xorKey ^ mask));
				i++;
			} while (i < chars.length);
			strings[count++] = new String(chars).intern();
			startIndex += endIndex;
			if (startIndex < n) {
				// the character after a segment holds the length of the next one
				endIndex = encodedString.charAt(startIndex);
				continue;
			}
			// secondPart lets the switch happen only once; when the second source ends, the loop
			// exits and the table is published.
			if (secondPart) {
				break;
			}
			encodedString = "";
			n = "".length();
			endIndex = 21;
			startIndex = -1;
			xorKey = 123;
			secondPart = true;
		}

		stringTable = strings;
	}
}
