/*
 * Builds a DER-encoded CMS/PKCS#7 SignedData over a SignedDocument, using SHA-1 for every digest.
 * The Resource overload reads the payload, parses it as XML into a SignedDocument and calls
 * sign(doc, properties). That overload stores the properties in the inherited signingProperties
 * field and calls sign(doc). sign(doc) hashes the encoded document and has buildAttributes wrap
 * that hash in signed attributes. It then hashes the encoded attributes, signs that digest and
 * assembles the SignerInfo, SignedData and ContentInfo. Object identifiers, the charset name and
 * log message keys all come from the static strings table.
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

import pl.com.galmelix.asn1.ChoiceValue;
import pl.com.galmelix.asn1.CommitmentTypeIndication;
import pl.com.galmelix.asn1.SignedDocument;
import pl.com.galmelix.asn1.SignerIdentifier;
import pl.com.galmelix.asn1.SignerInfo;
import pl.com.galmelix.asn1.SignerInfos;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.ResourceTransport;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlElement;

public class CmsSigner4 extends CmsSigner {

	/**
	 * Returns the signed attributes in the order they are added. The hash argument must be the
	 * digest of the encoded document, because it becomes the message-digest attribute that ties
	 * the signature to the content.
	 */
	private SET buildAttributes(
			byte[] hash, org.mozilla.jss.pkix.cert.Certificate certificate, Date xadesSignTime) throws Exception {

		LogDispatcher.log(MessageManager.getMessage(strings[12]));
		SET signedAttributes = new SET();

		// Content Type
		SET oSet = new SET();
		// The content-type attribute's value is the identifier in table entry 5, stored under the
		// attribute type in entry 16.
		oSet.addElement(new OBJECT_IDENTIFIER(strings[5]));
		signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[16]), oSet));

		// Message Digest
		oSet = new SET();
		oSet.addElement(new OCTET_STRING(hash));
		signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[2]), oSet));

		// Issuer and serial number of the signing certificate
		oSet = new SET();
		// Issuer and serial number together identify the signing certificate, since a serial
		// number is only unique within one issuer.
		IssuerAndSerialNumber signingCertificate =
			new IssuerAndSerialNumber(
					certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber());
		oSet.addElement(signingCertificate);
		signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[3]), oSet));

		// Signing Time
		oSet = new SET();
		// The signing time is read from the current clock at attribute-building time and encoded
		// as UTCTime.
		oSet.addElement(new UTCTime(new GregorianCalendar().getTime()));
		signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[13]), oSet));

		// Certificate hash with issuer and serial number
		oSet = new SET();
		ChoiceValue choiceValue = new ChoiceValue(4,
				certificate.getInfo().getIssuer());

		SEQUENCE name = new SEQUENCE();
		name.elementAt(choiceValue);

		SignerIdentifier signerIdentifier = new SignerIdentifier(name,
				certificate.getInfo().getSerialNumber());

		// Fingerprint of the certificate, hashed explicitly with SHA-1
		byte[] certificateFingerprintSHA1 = new PublicProvider().hashMessage(
				org.mozilla.jss.asn1.ASN1Util.encode(certificate),
				SupportedDigestAlgorithm.SHA1);

		// Pairs the certificate fingerprint with the issuer/serial identifier, so a verifier can
		// match both the certificate's bytes and its identity.
		SignerInfo signerInfo = new SignerInfo(
				new OCTET_STRING(certificateFingerprintSHA1),
				signerIdentifier);

		name = new SEQUENCE();
		name.elementAt(signerInfo);
		SignerInfos signerInfos = new SignerInfos(name);

		oSet.elementAt(signerInfos);
		signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[8]), oSet));

		// Commitment Type Indication
		oSet = new SET();
		OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(strings[10]);
		CommitmentTypeIndication commitmentTypeIndication =
			new CommitmentTypeIndication(oid);
		oSet.elementAt(commitmentTypeIndication);
		signedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[6]), oSet));

		LogDispatcher.log(MessageManager.getMessage(strings[14]));

		return signedAttributes;
	}

	/**
	 * signingProperties must already be set, as sign(doc, properties) does, or the key/certificate
	 * lookup on the next line has nothing to read.
	 */
	public byte[] sign(SignedDocument signedDoc) throws PasswordException, Exception {

		org.mozilla.jss.pkix.cert.Certificate certificate = signingProperties.getKeyCertInfo().getCertDecoded();

		// Create the Data
		org.mozilla.jss.pkcs7.ContentInfo encapCI = new org.mozilla.jss.pkcs7.ContentInfo(
				new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(strings[1]),
				signedDoc);

		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgId =
				new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
						SupportedDigestAlgorithm.SHA1.getOid(), new org.mozilla.jss.asn1.NULL());
		SET digestAlgs = new SET();
		digestAlgs.addElement(digestAlgId);

		// Compute digest and signature
		byte[] data = org.mozilla.jss.asn1.ASN1Util.encode(signedDoc);
		byte[] digest = signingProperties.getPublicProvider().hashMessage(data, SupportedDigestAlgorithm.SHA1);

		SET attributes = buildAttributes(digest, certificate, signedDoc.getMetadata().getSigningTime());

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		boolean isEnabled = SignatureHelper2.isEnabled();

		// Per CMS, the signature covers the DER encoding of the attributes as a plain SET, not
		// their [0]-tagged form. This digest is therefore the value actually signed, and it covers
		// the document through the message-digest attribute.
		attributes.encode(baos);
		digest = signingProperties.getPublicProvider().hashMessage(
				baos.toByteArray(),
				SupportedDigestAlgorithm
						.SHA1);

		// Build SignerInfo
		SEQUENCE signerInfos = new SEQUENCE();
		// Version 1 is the CMS SignerInfo version that goes with an issuer-and-serial-number
		// signer identifier.
		signerInfos.addElement(new INTEGER(
				1L));
		IssuerAndSerialNumber signingCertificate =
			new IssuerAndSerialNumber(
					certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber());
		signerInfos.addElement(signingCertificate);
		signerInfos.addElement(digestAlgId);

		// Attach the signedAttributes
		signerInfos.addElement(
				new Tag(0L), attributes);

		// Prepare signature
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier sigAlg = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				new OBJECT_IDENTIFIER(strings[15]),
				new NULL());
		signerInfos.addElement(sigAlg);

		// Sign the digest of the signed attributes
		fireStarted(1);
		LogDispatcher.log(MessageManager.getMessage(strings[9]));
		byte[] signature = signingProperties.getKeyCertInfo()
				.getPrivateProvider()
				.signData(
						digest, SupportedDigestAlgorithm.SHA1,
						signingProperties.getKeyCertInfo(),
						signingContext);
		LogDispatcher.log(MessageManager.getMessage(strings[11]));
		fireFinished(1);
		// The signature goes in last, completing the SignerInfo field order: version, signer id,
		// digest algorithm, signed attributes, signature algorithm, signature.
		signerInfos.addElement(
				new OCTET_STRING(
						signature));

		// Build SignedData
		SET signerInfoSet = new SET();
		signerInfoSet.addElement(signerInfos);

		// Certificates and CRLs are passed as null, so the output embeds the content and signer
		// info but no certificate chain.
		org.mozilla.jss.pkcs7.SignedData sd = new org.mozilla.jss.pkcs7.SignedData(
				digestAlgs, encapCI, null, null, signerInfoSet);

		// Build ContentInfo
		org.mozilla.jss.pkcs7.ContentInfo ci = new org.mozilla.jss.pkcs7.ContentInfo(sd);

		// Encode ContentInfo
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ci.encode(
				out);
		byte[] encoded = out.toByteArray();
		if (XmlElement.getInstance() != null) {
			return encoded;
		}
		SignatureHelper2.setEnabled(!isEnabled);
		return encoded;
	}

	/**
	 * Sets the shared properties before delegating, then fires event 2 once signing has completed.
	 */
	public byte[] sign(SignedDocument signedDoc, SigningProperties signingProperties) throws PasswordException, Exception {

		this.signingProperties = signingProperties;

		LogDispatcher.log(MessageManager.getMessage(strings[7]));
		byte[] payload = sign(signedDoc);
		fireStarted(2);
		fireFinished(2);
		LogDispatcher.log(MessageManager.getMessage(strings[0]));
		return payload;
	}

	@Override
	public void sign(Resource resource, ResourceTransport transport, SigningProperties properties) throws PasswordException, Exception {

		XMLDecoder xmlDecoder = new XMLDecoder();
		// The raw bytes are turned into text with the charset named in table entry 4, before XML
		// parsing.
		byte[] toSign = DataReader.readPayload(resource);
		byte[] payload = sign(
				SignedDocument.fromXml(
						xmlDecoder.parse(new String(toSign, strings[4]))), properties);
		// The encoded ContentInfo is written to the transport's stream, which this method does not
		// close.
		transport.getOutputStream()
				.write(
						payload);
	}

	/**
	 * Holds 17 strings indexed 0 to 16 and is filled once, during class initialisation.
	 */
	private static final String[] strings;
	static {
		String[] ss = new String[17];
		int count = 0;
		String packed = "";
		int length = "".length();
		char chunk = '!';
		int pos = -1;
		int seed = 54;
		boolean lastPart = false;
		while (true) {
			pos++;
			// In each segment the character at pos gives the segment length (chunk), and the next
			// chunk characters are the encoded text.
			char[] cs = packed.substring(pos, pos + chunk).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 52;
					break;
				case 1:
					mask = 120;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 75;
					break;
				case 4:
					mask = 13;
					break;
				case 5:
					mask = 47;
					break;
				default:
					mask = 114;
					break;
				}
				// Each character is XORed with seed ^ mask, where the mask cycles through seven
				// values by position. For example, index 8 gives 8 % 7 = 1, so mask 120, and with
				// seed 54 the key is 54 ^ 120 = 78.
				cs[index] = (char) (cs[index] ^ (seed ^ mask));
				index++;
			} while (index < cs.length);
			ss[count++] = new String(cs).intern();
			// Skips past the segment just decoded; if input remains, the character there is the
			// next segment's length.
			if ((pos += chunk) < length) {
				chunk = packed.charAt(pos);
				continue;
			}
			// After the first block the loop restarts on a second block with seed 7 and an initial
			// length of 20, and lastPart ends the loop after that block.
			if (lastPart) {
				break;
			}
			// second packed block, decoded with another seed
			packed = "";
			length = "".length();
			chunk = '\u0014';
			pos = -1;
			seed = 7;
			lastPart = true;
		}
		strings = ss;
	}
}
