/*
 * Produces a PKCS#7/CMS SignedData over XML input using the JSS ASN.1 and PKCS#7 classes. `sign`
 * reads the input resource, decodes it as text, parses the XML into a `SignedContent` and calls
 * the two-argument `signToBytes`. That overload stores the properties in the inherited field, then
 * calls the one-argument overload. The one-argument overload hashes the content with SHA-1, builds
 * signed attributes, signs a digest of their encoding and wraps everything in a `ContentInfo`. A
 * static table of 17 decoded strings supplies the object identifiers, the charset name and the
 * message keys used throughout.
 */
package pl.com.galmelix.signing;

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

import pl.com.galmelix.asn1.SignerIdentifier;
import pl.com.galmelix.asn1.SignedContent;
import pl.com.galmelix.asn1.SignerInfos;
import pl.com.galmelix.asn1.CommitmentTypeIndication;
import pl.com.galmelix.asn1.SignerInfo;
import pl.com.galmelix.asn1.ChoiceValue;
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

public class CmsSigner3 extends CmsSigner {
	/**
	 * Adds six attributes to one SET in a fixed order. Each attribute pairs an identifier from the
	 * string table with a single-element SET holding its value.
	 */
	private SET buildSignedAttributes(byte[] pbDigest,
			org.mozilla.jss.pkix.cert.Certificate tbsCert, Date signingTime) throws Exception {
		LogDispatcher.log(MessageManager.getMessage(decodedStrings[7]));
		SET signedAuthenticatedAttributes = new SET();
		SET attributeValue;

		attributeValue = new SET();
		attributeValue.addElement(new OBJECT_IDENTIFIER(decodedStrings[16]));
		signedAuthenticatedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				decodedStrings[11]), attributeValue));

		attributeValue = new SET();
		// `pbDigest` is the caller's SHA-1 of the encoded content, so a verifier can compare it
		// with its own hash of the content.
		attributeValue.addElement(new OCTET_STRING(pbDigest));
		signedAuthenticatedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				decodedStrings[5]), attributeValue));

		attributeValue = new SET();
		attributeValue.addElement(new IssuerAndSerialNumber(tbsCert.getInfo().getIssuer(), tbsCert.getInfo().getSerialNumber()));
		signedAuthenticatedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				decodedStrings[14]), attributeValue));

		attributeValue = new SET();
		// The value comes from the current clock when the attributes are built.
		attributeValue.addElement(new UTCTime(new GregorianCalendar().getTime()));
		signedAuthenticatedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				decodedStrings[15]), attributeValue));

		// Builds a reference to the signer certificate. It holds the issuer, wrapped as a choice
		// inside a SEQUENCE, and the serial number, paired with the SHA-1 of the certificate's
		// full DER encoding.
		attributeValue = new SET();
		ChoiceValue choiceVal = new ChoiceValue(4, tbsCert.getInfo().getIssuer());
		SEQUENCE sho = new SEQUENCE();
		sho.addElement(choiceVal);
		SignerIdentifier si = new SignerIdentifier(sho, tbsCert.getInfo().getSerialNumber());
		PublicProvider publicProvider = new PublicProvider();
		byte[] hash = publicProvider.hashMessage(ASN1Util.encode(tbsCert),
				SupportedDigestAlgorithm.SHA1);
		// Despite its name, this SEQUENCE holds a single `SignerInfo` entry.
		SEQUENCE digestAlgorithms = new SEQUENCE();
		digestAlgorithms.addElement(new SignerInfo(new OCTET_STRING(hash), si));
		attributeValue.addElement(new SignerInfos(digestAlgorithms));
		signedAuthenticatedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				decodedStrings[4]), attributeValue));

		attributeValue = new SET();
		OBJECT_IDENTIFIER oidPure = new OBJECT_IDENTIFIER(decodedStrings[1]);
		attributeValue.addElement(new CommitmentTypeIndication(oidPure));
		signedAuthenticatedAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(
				decodedStrings[9]), attributeValue));

		LogDispatcher.log(MessageManager.getMessage(decodedStrings[0]));
		return signedAuthenticatedAttributes;
	}

	public byte[] signToBytes(SignedContent signedContent) throws PasswordException, Exception {
		// Reads the `signingProperties` field, so that field must be set before this overload is
		// called, as the two-argument overload does.
		org.mozilla.jss.pkix.cert.Certificate tbsCertificateInfo = signingProperties.getKeyCertInfo().getCertDecoded();
		org.mozilla.jss.pkcs7.ContentInfo tbsMessage = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(decodedStrings[3]),
				signedContent);

		// SHA-1 with NULL parameters; the same object is placed both in the `digestAlgorithms` set
		// and in the signer entry.
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				SupportedDigestAlgorithm.SHA1.getOid(), new NULL());
		SET digestAlgorithms = new SET();
		digestAlgorithms.addElement(algId);

		// The digest covers the DER encoding of `signedContent` itself, not the `ContentInfo`
		// wrapper built above.
		final byte[] tbsDigest = signingProperties.getPublicProvider().hashMessage(
				ASN1Util.encode(signedContent),
				SupportedDigestAlgorithm.SHA1);

		SET signedAttributes =
            buildSignedAttributes(tbsDigest, tbsCertificateInfo,
					signedContent.getHeader().getDate());

		// Serialize the signed attributes, and sign their digest
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The signed bytes are the attributes encoded under the plain SET tag, while below they
		// are embedded under the implicit [0] tag, as CMS requires.
		signedAttributes.encode(baos);
		byte[] sn = baos.toByteArray();
		byte[] snDigest = signingProperties.getPublicProvider().hashMessage(sn, SupportedDigestAlgorithm.SHA1);
		SET signerInfos = new SET();
		// Element order forms the signer entry: version 1, issuer and serial, digest algorithm,
		// [0] attributes, signature algorithm, and then the signature. The signature can only be
		// appended after `signData` returns.
		SEQUENCE signedAttrsSET = new SEQUENCE();
		signedAttrsSET.addElement(new INTEGER(1L));
		signedAttrsSET.addElement(new IssuerAndSerialNumber(tbsCertificateInfo.getInfo().getIssuer(),
				tbsCertificateInfo.getInfo().getSerialNumber()));
		signedAttrsSET.addElement(algId);
		signedAttrsSET.addElement(new Tag(0L), signedAttributes);
		signedAttrsSET.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(
                decodedStrings[10]), new NULL()));
		// Progress step 1 brackets the private-key operation.
		reportProgress(1);
		LogDispatcher.log(MessageManager.getMessage(decodedStrings[6]));
		byte[] sns = signingProperties.getKeyCertInfo().getPrivateProvider()
				.signData(snDigest, SupportedDigestAlgorithm.SHA1,
                        signingProperties.getKeyCertInfo(), signingIdentity);
		LogDispatcher.log(MessageManager.getMessage(decodedStrings[12]));
		reportCompleted(1);
		signedAttrsSET.addElement(new OCTET_STRING(sns));
		signerInfos.addElement(signedAttrsSET);

		// Both nulls leave the certificates and CRLs out of the SignedData.
		org.mozilla.jss.pkcs7.SignedData sd = new org.mozilla.jss.pkcs7.SignedData(digestAlgorithms, tbsMessage, null,
				null, signerInfos);

		org.mozilla.jss.pkcs7.ContentInfo ci = new org.mozilla.jss.pkcs7.ContentInfo(sd);
		ByteArrayOutputStream sbaos = new ByteArrayOutputStream();
		ci.encode(sbaos);
		return sbaos.toByteArray();
	}

	public byte[] signToBytes(SignedContent signedContent, SigningProperties signingProperties) throws PasswordException, Exception {
		// The properties are kept as instance state, and the inner overload reads them from there.
		this.signingProperties = signingProperties;
		LogDispatcher.log(MessageManager.getMessage(decodedStrings[13]));
		byte[] signed = signToBytes(signedContent);
		// Step 2 is reported only after the whole structure has been encoded.
		reportProgress(2);
		reportCompleted(2);
		LogDispatcher.log(MessageManager.getMessage(decodedStrings[2]));
		return signed;
	}

	@Override
	public void sign(Resource inputResource, ResourceTransport outputResource,
			SigningProperties signingProperties) throws PasswordException, Exception {
		XMLDecoder xdec = new XMLDecoder();
		byte[] readAllInput = DataReader.readPayload(inputResource);
		// The charset name comes from the string table; an unsupported name throws here before any
		// parsing.
		String xmlMessage = new String(readAllInput, decodedStrings[8]);
		SignedContent sc = SignedContent.create(xdec.decode(xmlMessage));
		byte[] ciBytesToSend = signToBytes(sc, signingProperties);
		OutputStream os = outputResource.getOutputStream();
		os.write(ciBytesToSend);
	}

	private static final  String[]  decodedStrings;

	// Decodes the string table: two blobs of length-prefixed segments,
	// each segment XOR-masked with the blob's key and a 7-value cycle.
	static {
		// The table has room for 17 entries, and `count` advances once per decoded segment.
		String[] decoded = new String[17];
		int count = 0;
		String blob = "";
		int blobLength = ""
				.length();
		// The first segment is 38 chars long (the value of '&'). `position` starts at -1 because
		// the loop increments it before slicing, so the first segment begins at 0.
		int segmentLength = '&';
		int position = -1;
		int key = 119;
		boolean secondBlob = false;
		while (true) {
			position++;
			String segment = blob.substring(position, position + segmentLength);
			char[] chars = segment.toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every 7 chars, and each char is XORed with `key ^ mask`. For
				// example, in the first blob index 0 uses 119 ^ 53 = 66 and index 7 uses the same
				// value again.
				switch (index % 7) {
					case 0:
						mask = 53;
						break;
					case 1:
						mask = 95;
						break;
					case 2:
						mask = 94;
						break;
					case 3:
						mask = 60;
						break;
					case 4:
						mask = 10;
						break;
					case 5:
						mask = 2;
						break;
					default:
						mask = 126;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			// After each segment, the next char in the blob gives the next segment's length; the
			// `position++` at the loop top then skips that prefix char.
			if (position < blobLength) {
				segmentLength = blob.charAt(position);
				continue;
			}
			// When the first blob runs out, decoding switches to the second blob, with an initial
			// length of 20 and key 59. Running out of the second blob ends the loop.
			if (secondBlob) {
				break;
			}
			blob = "";
			blobLength = ""
					.length();
			segmentLength = '\u0014';
			position = -1;
			key = 59;
			secondBlob = true;
		}
		decodedStrings = decoded;
	}
}
