/*
 * Builds a CMS SignedData structure, wrapped in a ContentInfo, over a record parsed from XML
 * input. signStreams reads and parses the input and hands the record to signWithProperties, which
 * stores the signing properties in the inherited field before calling signToBytes. signToBytes
 * takes a SHA-1 digest of the record's DER encoding and builds signed attributes around it. It
 * then hashes the encoded attributes, has the private provider sign that digest, and assembles the
 * SignerInfo and SignedData. Identifiers, log message keys and the input charset name come from
 * the static strings table.
 */
package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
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

import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.GeneralNameChoice;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.asn1.Sequence;
import pl.com.galmelix.asn1.SequenceRecord;
import pl.com.galmelix.cert.CommitmentTypeIndication;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.verification.CmsSigner;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.AbstractXmlNode;

public class CmsSignedDataWriter extends CmsSigner {
	/**
	 * Filled once by the static initializer; members index it for OIDs, log message keys and the
	 * charset name used in signStreams.
	 */
	private static final String[] strings;

	// Decodes the two encoded string tables into one array.
	static {
		String[] decoded = new String[17];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Only the first entry's length is preset; each later entry's length is read from the char
		// that follows the previous entry.
		char partLength = '\u0014';
		int offset = -1;
		int key = 54;
		boolean secondTable = false;
		while (true) {
			offset++;
			// The offset starts at -1 and is incremented first, which skips the length char. For
			// example, the first entry spans chars 0 to 19, the length is then read at 20, and the
			// next entry starts at 21.
			char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int pos = 0;
			do {
				// Each char is XORed with the table key combined with a value chosen by pos % 7,
				// so the mask repeats every seven chars.
				chars[pos] = (char) (chars[pos] ^ (key ^ (pos % 7 != 0 ? (pos % 7 != 1 ? (pos % 7 != 2 ? (pos % 7 != 3 ? (pos % 7 != 4 ? (pos % 7 != 5 ? 122 : 101)
						: 119) : 124) : 55) : 23) : 105)));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += partLength;
			// When the data runs out, the first pass switches to the second table with its own
			// starting length and key, and the second pass ends the loop.
			if (offset < dataLength) {
				partLength = data.charAt(offset);
				continue;
			}
			if (secondTable) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u001a';
			offset = -1;
			key = 31;
			secondTable = true;
		}
		strings = decoded;
	}

	/**
	 * Builds six attributes, each a single-valued SET under an OID from the table: an OID value,
	 * the content digest, the certificate's issuer and serial, the current time, an ESS
	 * certificate identifier, and a commitment type indication. Their DER encoding is what gets
	 * hashed and signed.
	 */
	private SET buildSignedAttributes(byte[] hash, org.mozilla.jss.pkix.cert.Certificate certificate, Date date) throws Exception {
		Log.log(MessageManager.getMessage(strings[16]));
		SET attributes = new SET();
		SET oidValues = new SET();
		oidValues.addElement(new OBJECT_IDENTIFIER(strings[1]));
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[12]), oidValues));
		SET hashValues = new SET();
		hashValues.addElement(new OCTET_STRING(hash));
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[11]), hashValues));
		SET issuerValues = new SET();
		issuerValues.addElement(new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber()));
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[6]), issuerValues));
		SET timeValues = new SET();
		// The time comes from the clock at build time, so signing the same content twice yields
		// different attributes and signatures.
		timeValues.addElement(new UTCTime(new GregorianCalendar().getTime()));
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[0]), timeValues));
		SET certificateValues = new SET();
		// The issuer name is wrapped as a general name and put into a one-element SEQUENCE, then
		// paired with the serial number to form the issuer-serial part of the certificate
		// identifier.
		GeneralNameChoice taggedOctets = new GeneralNameChoice(4, certificate.getInfo().getIssuer());
		SEQUENCE issuerNames = new SEQUENCE();
		issuerNames.addElement(taggedOctets);
		PairSequence issuerSerial = new PairSequence(issuerNames, certificate.getInfo().getSerialNumber());
		PublicProvider provider = new PublicProvider();
		// Reusing hash here leaves the content digest already stored in hashValues unchanged; this
		// is the SHA-1 of the DER-encoded certificate.
		hash = provider.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(certificate), SupportedDigestAlgorithm.SHA1);
		EssCertId certIdentifier = new EssCertId(new OCTET_STRING(hash), issuerSerial);
		SEQUENCE certIdentifiers = new SEQUENCE();
		certIdentifiers.addElement(certIdentifier);
		certificateValues.addElement(new Sequence(certIdentifiers));
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[7]), certificateValues));
		SET policyValues = new SET();
		OBJECT_IDENTIFIER policyOid = new OBJECT_IDENTIFIER(strings[4]);
		CommitmentTypeIndication policyIdentifier = new CommitmentTypeIndication(policyOid);
		policyValues.addElement(policyIdentifier);
		attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[3]), policyValues));
		Log.log(MessageManager.getMessage(strings[9]));
		return attributes;
	}

	/**
	 * Needs signingProperties, with its key and certificate info, and passwordContainer set before
	 * the call; signWithProperties sets the properties.
	 */
	public byte[] signToBytes(SequenceRecord octetStringContent) throws PasswordException, Exception {
		org.mozilla.jss.pkix.cert.Certificate certificate = signingProperties.getKeyCertInfo().getCertDecoded();
		org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(strings[14]), octetStringContent);
		NULL r = new NULL();
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOid(), r);
		SET digestAlgorithms = new SET();
		digestAlgorithms.addElement(digestAlgorithm);
		CryptoProvider2 publicProvider = signingProperties.getPublicProvider();
		// The digest of the record's DER encoding becomes the message digest attribute inside
		// buildSignedAttributes.
		byte[] bytes = publicProvider.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(octetStringContent), SupportedDigestAlgorithm.SHA1);
		boolean flags = CmsSigner.isTestMode();
		SET signedAttributes = buildSignedAttributes(bytes, certificate, octetStringContent.getPublicKey().toDate());
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// The attributes are encoded with their SET tag, and that encoding is what gets hashed and
		// signed, even though the SignerInfo carries them under the [0] tag.
		signedAttributes.encode(byteArrayOutputStream);
		publicProvider = signingProperties.getPublicProvider();
		bytes = byteArrayOutputStream.toByteArray();
		bytes = publicProvider.hashMessage(bytes, SupportedDigestAlgorithm.SHA1);
		SEQUENCE signerInfo = new SEQUENCE();
		// SignerInfo fields are added in CMS order: version 1, issuer and serial, digest
		// algorithm, signed attributes, signature algorithm, then the signature added after
		// signing.
		signerInfo.addElement(new INTEGER(1L));
		org.mozilla.jss.pkcs7.IssuerAndSerialNumber issuerAndSerial = new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber());
		signerInfo.addElement(issuerAndSerial);
		signerInfo.addElement(digestAlgorithm);
		signerInfo.addElement(new Tag(0L), signedAttributes);
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signatureAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[5]), new NULL());
		signerInfo.addElement(signatureAlgorithm);
		// Stage 1 brackets only the private key operation, so listeners see the signing step
		// separately.
		notifyStart(1);
		Log.log(MessageManager.getMessage(strings[10]));
		// Receives the digest of the encoded attributes together with the SHA-1 identifier, not
		// the raw attributes.
		bytes = signingProperties.getKeyCertInfo().getPrivateProvider().signData(bytes, SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(), passwordContainer);
		Log.log(MessageManager.getMessage(strings[2]));
		notifyEnd(1);
		signerInfo.addElement(new OCTET_STRING(bytes));
		SET signerInfos = new SET();
		signerInfos.addElement(signerInfo);
		// The two nulls mean no certificates or CRLs are embedded in the SignedData.
		org.mozilla.jss.pkcs7.SignedData signedData = new org.mozilla.jss.pkcs7.SignedData(digestAlgorithms, contentInfo, null, null, signerInfos);
		org.mozilla.jss.pkcs7.ContentInfo signedContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(signedData);
		ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
		try {
			// lets the compiler accept the PasswordException handler below (as 011's CmsSigner3)
			if (false) {
				throw (PasswordException) null;
			}
			signedContentInfo.encode(outputBuffer);
			bytes = outputBuffer.toByteArray();
			// In test mode the shared XML base URI is reset after encoding.
			if (flags) {
				AbstractXmlNode.setBaseUri("");
			}
			return bytes;
		} catch (PasswordException e) {
			throw unwrapPasswordException(e);
		}
	}

	/**
	 * Stores the properties in the inherited field that signToBytes reads. Stage 2 is reported as
	 * started and ended right after signing finishes.
	 */
	public byte[] signWithProperties(SequenceRecord octetStringContent, SigningProperties signingProperties) throws PasswordException, Exception {
		this.signingProperties = signingProperties;
		Log.log(MessageManager.getMessage(strings[15]));
		byte[] signed = signToBytes(octetStringContent);
		notifyStart(2);
		notifyEnd(2);
		Log.log(MessageManager.getMessage(strings[13]));
		return signed;
	}

	@Override
	public void signStreams(TransportResource dataSource, OutputData resourceBuffer, SigningProperties signingProperties) throws PasswordException, Exception {
		XMLDecoder xMLDecoder = new XMLDecoder();
		byte[] bytes = DataReader.readAll(dataSource);
		// Decodes the whole input with the charset named in the table, then parses it as XML into
		// the record to be signed.
		String text = new String(bytes, strings[8]);
		SequenceRecord octetStringContent = SequenceRecord.fromElement(xMLDecoder.parseMessage(text));
		bytes = signWithProperties(octetStringContent, signingProperties);
		OutputStream outputStream = resourceBuffer.toStream();
		// Writes the full encoding in one call and leaves the stream open for the caller.
		outputStream.write(bytes);
	}

	/**
	 * Returns its argument unchanged, so the catch in signToBytes rethrows the original exception.
	 */
	private static PasswordException unwrapPasswordException(PasswordException passwordException) {
		return passwordException;
	}
}
