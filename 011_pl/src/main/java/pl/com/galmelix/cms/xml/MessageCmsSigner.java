/*
 * Signs an XML message as a CMS/PKCS#7 SignedData structure using JSS ASN.1 types.
 * signStreamsWithProperties reads all input bytes, parses them into a SequenceRecord through
 * XMLDecoder.parseMessage and passes it to signDocument. signDocument stores the properties and
 * calls createSignedMessage. That method builds signed attributes around the SHA-1 content digest,
 * hashes their encoding, signs the hash with the private provider and DER-encodes the ContentInfo.
 * OIDs, the charset name and log keys come from stringTable, which is filled once when the class
 * loads.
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
import pl.com.galmelix.asn1.SequenceRecord;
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
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.xml.XMLDecoder;

/**
 * Overrides only signStreamsWithProperties. The progress callbacks, signingProperties and
 * passwordContainer come from the superclass.
 */
public class MessageCmsSigner extends DocumentSigner {

	/**
	 * Builds six attributes in a fixed order, each as a one-element SET: an OID, the content
	 * digest, the issuer and serial, the current time, the certificate id and a wrapped OID. The
	 * digest is stored as given, so the caller must pass the SHA-1 of the encoded message.
	 */
	private SET buildAuthenticatedAttributes(byte[] digest, org.mozilla.jss.pkix.cert.Certificate certInfo, Date date)
			throws Exception {
		LogDispatcher.log(MessageManager.getMessage(stringTable[0]));
		SET attributes = new SET();
		// attribute holding an object identifier
		SET oidValues = new SET();
		oidValues.addElement(new OBJECT_IDENTIFIER(stringTable[15]));
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(stringTable[5]), oidValues));
		// attribute holding the content digest
		SET signDicest = new SET();
		signDicest.addElement(new OCTET_STRING(digest));
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(stringTable[1]), signDicest));
		// attribute holding the certificate issuer and serial number
		SET signCert = new SET();
		signCert.addElement(new IssuerAndSerialNumber(certInfo.getInfo().getIssuer(), certInfo.getInfo().getSerialNumber()));
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(stringTable[7]), signCert));
		// attribute holding the current time
		SET signtime = new SET();
		// The clock is read at build time, so repeated signing of one message yields different
		// attributes and signatures.
		signtime.addElement(new UTCTime(new GregorianCalendar().getTime()));
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(stringTable[11]), signtime));
		// attribute holding the certificate hash and issuer serial number
		SET certIdValues = new SET();
		// Selector 4 wraps the issuer name in AlgorithmId inside a SEQUENCE. It is then paired
		// with the serial number as the issuer-serial of the certificate id.
		AlgorithmId risName = new AlgorithmId(4, certInfo.getInfo().getIssuer());
		SEQUENCE itmSeq = new SEQUENCE();
		itmSeq.addElement(risName);
		PairSequence rIs = new PairSequence(itmSeq, certInfo.getInfo().getSerialNumber());
		// A new PublicProvider computes SHA-1 over the certificate's full DER encoding; the
		// provider in signingProperties is not used for this hash.
		byte[] hash = new PublicProvider().hashMessage(ASN1Util.encode(certInfo),
				SupportedDigestAlgorithm.SHA1);
		EssCertId certId = new EssCertId(new OCTET_STRING(hash), rIs);
		SEQUENCE venSeq = new SEQUENCE();
		venSeq.addElement(certId);
		// ItemList holds a SEQUENCE with a single EssCertId, so the attribute carries a list with
		// one entry.
		certIdValues.addElement(new ItemList(venSeq));

		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(stringTable[14]), certIdValues));
		// attribute holding a wrapped object identifier
		final SET identifierValues = new SET();
		OBJECT_IDENTIFIER identifier = new OBJECT_IDENTIFIER(stringTable[13]);
		identifierValues.addElement(new OptionalPairSequence(identifier));
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(stringTable[8]), identifierValues));

		LogDispatcher.log(MessageManager.getMessage(stringTable[16]));
		return attributes;
	}

	/**
	 * Returns the DER bytes of a ContentInfo wrapping SignedData. The SignedData holds one SHA-1
	 * digest algorithm, the message as content, no certificates or CRLs and one SignerInfo. It
	 * reads signingProperties immediately, so that field must already be set, as signDocument
	 * does.
	 */
	public byte[] createSignedMessage(SequenceRecord messageContent) throws PasswordException, Exception {
		org.mozilla.jss.pkix.cert.Certificate certDecoded = this.signingProperties.getKeyCertInfo().getCertDecoded();
		// content to sign
		org.mozilla.jss.pkcs7.ContentInfo forsigning = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(stringTable[3]), messageContent);
		// One AlgorithmIdentifier instance serves as both the digestAlgorithms entry and the
		// SignerInfo digest algorithm.
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signedDigesAlg = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOid(),
				new NULL());
		SET symAlgList = new SET();
		symAlgList.addElement(signedDigesAlg);
		// build the authenticated attributes
		SET authAttributes = this.buildAuthenticatedAttributes(
				this.signingProperties.getPublicProvider().hashMessage(ASN1Util.encode(messageContent),
						SupportedDigestAlgorithm.SHA1), certDecoded, messageContent.getPublicKey().toDate());
		// hash the encoded authenticated attributes
		ByteArrayOutputStream boss = new ByteArrayOutputStream();
		// The hash covers the SET encoding of the attributes, although they are added below under
		// implicit tag 0. This matches how a verifier rebuilds the signed bytes.
		authAttributes.encode(boss);
		byte[] signedData = this.signingProperties.getPublicProvider().hashMessage(boss.toByteArray(),
				SupportedDigestAlgorithm.SHA1);

		// The append order follows SignerInfo: version, issuer and serial, digest algorithm,
		// tagged attributes, signature algorithm, signature.
		SEQUENCE signerInfo = new SEQUENCE(); // signer info
		signerInfo.addElement(new INTEGER(1L)); // version
		signerInfo.addElement(new IssuerAndSerialNumber(certDecoded.getInfo().getIssuer(), certDecoded.getInfo().getSerialNumber()));
		signerInfo.addElement(signedDigesAlg); // digest Alg
		signerInfo.addElement(new Tag(0L), authAttributes);
		// signature algorithm
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signAlg = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				new OBJECT_IDENTIFIER(stringTable[4]), new NULL());
		signerInfo.addElement(signAlg);

		// sign the data
		this.notifyStart(1);
		// notifyStart(1) and notifyEnd(1) enclose just the private-key signing call.
		LogDispatcher.log(MessageManager.getMessage(stringTable[12]));
		// What is signed is the SHA-1 of the encoded attributes, passed with the key and
		// certificate info and the inherited password container.
		byte[] sign = this.signingProperties.getKeyCertInfo().getPrivateProvider().signData(signedData,
				SupportedDigestAlgorithm.SHA1, this.signingProperties.getKeyCertInfo(), this.passwordContainer);
		LogDispatcher.log(MessageManager.getMessage(stringTable[6]));
		this.notifyEnd(1);
		// Appending the signature after signAlg completes the SignerInfo.
		signerInfo.addElement(new OCTET_STRING(sign));

		SET symInfos = new SET();
		symInfos.addElement(signerInfo);
		// create signedData
		org.mozilla.jss.pkcs7.SignedData signedContent = new org.mozilla.jss.pkcs7.SignedData(symAlgList, forsigning, null, null, symInfos);
		// create contentInfo
		org.mozilla.jss.pkcs7.ContentInfo info = new org.mozilla.jss.pkcs7.ContentInfo(signedContent);
		// The encoding goes to memory and is returned; output to a target is done by the caller.
		ByteArrayOutputStream bisSigned = new ByteArrayOutputStream();
		info.encode(bisSigned);
		return bisSigned.toByteArray();
	}

	/**
	 * The properties are stored before createSignedMessage reads them. The step 2 notifications
	 * are sent back to back after signing has finished.
	 */
	public byte[] signDocument(SequenceRecord inputData, SigningProperties properties) throws PasswordException, Exception {
		this.signingProperties = properties;
		LogDispatcher.log(MessageManager.getMessage(stringTable[9]));
		byte[] signedData = this.createSignedMessage(inputData);
		this.notifyStart(2);
		this.notifyEnd(2);
		LogDispatcher.log(MessageManager.getMessage(stringTable[2]));
		return signedData;
	}

	@Override
	public void signStreamsWithProperties(TransportSource source, UriTransport target, SigningProperties properties) throws PasswordException,
			Exception {
		final XMLDecoder decoder = new XMLDecoder();
		byte[] dataToBeSigned = DataReader.readAll(source);
		// The bytes are decoded with the charset named by stringTable[10]. The resulting String is
		// parsed as a message, and its element becomes the SequenceRecord to sign.
		SequenceRecord dataXml = SequenceRecord.fromElement(decoder.parseMessage(new String(dataToBeSigned,
				stringTable[10])));
		byte[] encoded = this.signDocument(dataXml, properties);

		// The encoded result is written to the target stream in a single write.
		OutputStream os = target.openOutputStream();
		os.write(encoded);

	}

	/**
	 * Seventeen entries, addressed by fixed indexes, supply the OIDs, the charset name and the log
	 * message keys.
	 */
	private static final String[] stringTable;

	static {
		// Each segment's characters are XORed with xorKey and a mask chosen by position mod 7,
		// then interned and stored in order. One switch to a second source, with its own key and
		// length, follows the first source.
		String[] strings = new String[17];
		int count = 0;
		String encodedString = "";
		int n = encodedString.length();
		int startIndex = -1;
		int endIndex = 31;
		int xorKey = 64;
		boolean secondPart = false;

		while (true) {
			// each segment is decoded with a position dependent xor mask
			char[] chars = encodedString.substring(++startIndex, startIndex + endIndex).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 121;
					break;
				case 1:
					mask = 81;
					break;
				case 2:
					mask = 114;
					break;
				case 3:
					mask = 6;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 48;
					break;
				default:
					mask = 77;
					break;
				}
				// For example, at i = 10 the value 10 % 7 = 3 selects mask 6, and with xorKey 64
				// the character is XORed with 64 ^ 6 = 70.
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
			// secondPart limits the switch to one time; when the second source is consumed, the
			// loop ends and the table is assigned.
			if (secondPart) {
				break;
			}
			encodedString = "";
			n = "".length();
			endIndex = 21;
			startIndex = -1;
			xorKey = 40;
			secondPart = true;
		}

		stringTable = strings;
	}
}
