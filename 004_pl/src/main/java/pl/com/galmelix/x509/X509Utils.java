/*
 * Utility methods for X.509 and PKCS work, built on the JSS ASN.1 classes. The methods decode
 * extension values into lists of strings, build certification request bodies and wrap them with a
 * signature, turn a signer's authenticated attributes into Properties, and find a certificate by
 * issuer and serial number. Two printing methods write message digests to standard output, for raw
 * bytes or for an XML node in several canonical forms. Every OID, message key, label and charset
 * name comes from the STRINGS table, which the static initializer fills once before any method
 * runs.
 */
package pl.com.galmelix.x509;

import org.mozilla.jss.pkix.primitive.RDN;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.asn1.GeneralNameChoice;
import pl.com.galmelix.asn1.RawAsnBlock;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.XmlSerializer;

/**
 * Helper methods for ASN.1 structures, certificates and message hashes.
 */
public class X509Utils {

	/**
	 * Table of 37 strings, filled once by the static initializer and then only read; every index
	 * used below must be below 37.
	 */
	private static final String[] STRINGS;

	static {
		// Each chunk is stored with its length character in front of it; the decoded chunks fill
		// the table in order, with count as the next free slot.
		String[] table = new String[37];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0016';
		// Starts at -1 because the loop increments it before slicing, so the first chunk begins at
		// index 0; later the increment steps over each length character.
		int position = -1;
		int key = 48;
		while (true) {
			position++;
			// Each chunk is XOR-decoded with the key of the block it belongs to.
			table[count++] = decrypt(packed.substring(position, position + chunkLength).toCharArray(), key);
			// After this step, position points at the next chunk's length character, or at or past
			// the end of the block.
			position += chunkLength;
			if (position < packedLength) {
				// next chunk length is stored in front of the chunk
				chunkLength = packed.charAt(position);
			} else if (key == 48) {
				// switch to the second packed block
				packed = "";
				packedLength = ""
						.length();
				// The second block uses the same scheme with a different first length ('3', 51
				// characters) and key 49, so its chunks decode differently from the first block's.
				chunkLength = '3';
				position = -1;
				key = 49;
			} else {
				// The loop ends only after the key-49 block is used up, so exactly the two blocks
				// feed the table.
				break;
			}
		}
		// Assigned once, after the table is complete, so readers of STRINGS never see a partial
		// table.
		STRINGS = table;
	}

	/**
	 * Decodes the array in place and also returns the result. The do-while runs its body before
	 * the first check, so the array must hold at least one character.
	 */
	private static String decrypt(char[] chars, int key) {
		int index = 0;
		do {
			int mask;
			// The mask cycles through seven values by position. For example, index 8 gives 8 % 7 =
			// 1, so the mask is 45, and with key 48 that character is XORed with 48 ^ 45 = 29.
			switch (index % 7) {
			case 0:
				mask = 58;
				break;
			case 1:
				mask = 45;
				break;
			case 2:
				mask = 43;
				break;
			case 3:
				mask = 3;
				break;
			case 4:
				mask = 26;
				break;
			case 5:
				mask = 11;
				break;
			default:
				mask = 108;
				break;
			}

			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);

		// The string is interned, so equal table entries share one instance.
		return new String(chars).intern();
	}

	/**
	 * Returns IA5String values from entries of an extension with one specific OID. Any other
	 * extension gives an empty list.
	 */
	public static List<String> readExtensionValues(Extension extensions) {
		// Each element of the decoded SEQUENCE OF is an OID paired with a GeneralNameChoice. The
		// template has to match that layout, or decode throws.
		SEQUENCE.Template encSequenceSub = new SEQUENCE.Template();
		encSequenceSub.addElement(OBJECT_IDENTIFIER.getTemplate());// OID part
		encSequenceSub.addElement(GeneralNameChoice.getPool());
		ArrayList<String> results = new ArrayList<String>();

		// The OID check comes before any decoding, so extensions with other OIDs cost nothing and
		// return an empty list.
		if (extensions.getExtnId().toDottedString().equals(STRINGS[17])) {
			try {
				SEQUENCE encSequence = (SEQUENCE) new SEQUENCE.OF_Template(encSequenceSub)
						.decode(new ByteArrayInputStream(extensions.getExtnValue().toByteArray()));

				for (int i = 0; i < encSequence.size(); i++) {

					SEQUENCE subSequence = (SEQUENCE) encSequence.elementAt(i);
					// Only pairs whose OID matches STRINGS[7] are kept, compared without regard to
					// case.
					OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) subSequence.elementAt(0);

					// we are hunting for uri
					if (oid != null
							&& oid.toDottedString().equalsIgnoreCase(STRINGS[7])) {

						GeneralNameChoice value = (GeneralNameChoice) subSequence
								.elementAt(1);
						// Only tag index 6 is kept, since that is the alternative the code reads
						// as an IA5String; the other alternatives are skipped.
						if (value.getTagIndex() == 6) {
							// storing value
							results.add(((IA5String) value.getValue()).toString());
						}
					}
				}
			} catch (Exception e) {
				// A decode or cast failure is printed and swallowed. The values collected before
				// the failure are still returned.
				e.printStackTrace();
			}
		}
		// Never null; callers get an empty list when nothing matches or decoding fails.
		return results;
	}

	/**
	 * Same decoding as readExtensionValues, but it selects the extension by STRINGS[25] and the
	 * inner entries by STRINGS[26].
	 */
	public static List<String> readRdnValues(Extension extensions) {
		SEQUENCE.Template encSequenceSub = new SEQUENCE.Template();
		encSequenceSub.addElement(OBJECT_IDENTIFIER.getTemplate());// OID part
		encSequenceSub.addElement(GeneralNameChoice.getPool());
		ArrayList<String> results = new ArrayList<String>();

		// Any other extension OID returns an empty list without decoding.
		if (extensions.getExtnId().toDottedString().equals(STRINGS[25])) {
			try {
				SEQUENCE encSequence = (SEQUENCE) new SEQUENCE.OF_Template(encSequenceSub)
						.decode(new ByteArrayInputStream(extensions.getExtnValue().toByteArray()));

				for (int i = 0; i < encSequence.size(); i++) {

					SEQUENCE subSequence = (SEQUENCE) encSequence.elementAt(i);
					OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) subSequence.elementAt(0);

					// we are hunting for uri
					if (oid != null
							&& oid.toDottedString().equalsIgnoreCase(
									STRINGS[26])) {

						GeneralNameChoice value = (GeneralNameChoice) subSequence
								.elementAt(1);
						if (value.getTagIndex() == 6) {
							// storing value
							results.add(((IA5String) value.getValue()).toString());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return results;
	}

	/**
	 * Reads IA5String names from an extension whose entries are sequences of up to three
	 * explicitly tagged optional fields. Only the [0] field's alternative [0], a list of general
	 * names, gives values.
	 */
	public static List<String> readTagValues(Extension extensions) {
		ArrayList<String> results = new ArrayList<String>();

		if (extensions.getExtnId().toDottedString().equals(STRINGS[6])) {
			try {
				// Alternative [0] is a SEQUENCE OF general names and alternative [1] is an RDN.
				// Only the first is read below.
				SEQUENCE.OF_Template yEntryValueContent = new SEQUENCE.OF_Template(GeneralNameChoice.getPool());
				CHOICE.Template taggedValue = new CHOICE.Template();
				taggedValue.addElement(Tag.get(0L), yEntryValueContent);
				taggedValue.addElement(Tag.get(1L), new RDN.Template());

				SEQUENCE.Template encSequenceSub = new SEQUENCE.Template();
				// Fields [1] and [2] are decoded as ANY so that their contents do not have to be
				// understood.
				encSequenceSub.addOptionalElement(new EXPLICIT.Template(new Tag(0), taggedValue));
				encSequenceSub.addOptionalElement(new EXPLICIT.Template(new Tag(1), ANY.getTemplate()));
				encSequenceSub.addOptionalElement(new EXPLICIT.Template(new Tag(2), ANY.getTemplate()));

				SEQUENCE encSequence = (SEQUENCE) new SEQUENCE.OF_Template(encSequenceSub)
						.decode(new ByteArrayInputStream(extensions.getExtnValue().toByteArray()));

				for (int i = 0; i < encSequence.size(); i++) {
					SEQUENCE subSequence = (SEQUENCE) encSequence.elementAt(i);

					// Field [0] is optional. If an entry lacks it, content is null, and the
					// exception that follows is caught below; the names gathered so far are kept.
					EXPLICIT content = (EXPLICIT) subSequence.elementWithTag(new Tag(0));
					CHOICE choice = (CHOICE) content.getContent();

					// An RDN alternative (tag 1) gives no values.
					if (choice.getTag().getNum() == 0) {
						SEQUENCE val = (SEQUENCE) choice.getValue();

						for (int j = 0; j < val.size(); j++) {
							GeneralNameChoice entry = (GeneralNameChoice) val
									.elementAt(j);
							if (entry.getTagIndex() == 6) {
								// storing value
								results.add(((IA5String) entry.getValue()).toString());
							}
						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// When there are at least two values and the first starts with STRINGS[32], the order is
		// reversed. For example, a list [a, b] whose first item has that prefix becomes [b, a].
		if (results.size() > 1 && results.get(0).startsWith(STRINGS[32])) {
			Collections.reverse(results);
		}

		return results;
	}

	/**
	 * Builds a three-element SEQUENCE of request info, algorithm identifier and signature bits,
	 * the layout of a signed PKCS#10 request. The caller chooses the algorithm OID.
	 */
	public static SEQUENCE wrapBytesWithAlgorithmAndParams(CertificationRequestInfo id,
			byte[] data, OBJECT_IDENTIFIER parameters) {

		// Zero unused bits, so every bit of every byte in data is part of the signature.
		BIT_STRING body = new BIT_STRING(data,
				0);
		SEQUENCE signatureWithAlgorithm = new SEQUENCE();

		signatureWithAlgorithm.addElement(id);
		signatureWithAlgorithm.addElement(new AlgorithmIdentifier(
				parameters, null));
		signatureWithAlgorithm.addElement(body);

		return signatureWithAlgorithm;
	}

	/**
	 * Same as wrapBytesWithAlgorithmAndParams, but the algorithm OID is fixed to STRINGS[19]. Both
	 * omit the algorithm parameters by passing null.
	 */
	public static SEQUENCE wrapBytesWithAlgorithm(CertificationRequestInfo id,
			byte[] data) {
		BIT_STRING body = new BIT_STRING(data,
				0);
		SEQUENCE signatureWithAlgorithm = new SEQUENCE();

		signatureWithAlgorithm.addElement(id);
		signatureWithAlgorithm.addElement(new AlgorithmIdentifier(new OBJECT_IDENTIFIER(
				STRINGS[19]), null));
		signatureWithAlgorithm.addElement(body);

		return signatureWithAlgorithm;
	}

	/**
	 * Builds a version-0 request body with one attribute whose type is STRINGS[13] and whose value
	 * set holds the caller's attributes. Returns null if construction throws.
	 */
	public static CertificationRequestInfo createRequestWithAttributes(SubjectPublicKeyInfo publicKey,
			Name subject, SEQUENCE attributes) {
		CertificationRequestInfo p10Request = null;

		try {
			INTEGER version = new INTEGER(0);
			SET contentSequence = new SET();

			// A null attributes argument becomes an empty SEQUENCE, so the attribute always has
			// exactly one value.
			if (attributes == null) {
				attributes = new SEQUENCE();
			}

			contentSequence.addElement(attributes);

			SEQUENCE asn1PrivateKey = new SEQUENCE();

			asn1PrivateKey.addElement(new OBJECT_IDENTIFIER(STRINGS[13]));
			asn1PrivateKey.addElement(contentSequence);

			SEQUENCE crlr = new SEQUENCE();
			crlr.addElement(asn1PrivateKey);

			// The attributes field of the request is a SEQUENCE holding that single attribute.
			p10Request = new CertificationRequestInfo(version, subject,
					publicKey, crlr);

		} catch (Exception e) {
			// The exception is printed and p10Request stays null, so callers must check the result
			// for null.
			e.printStackTrace();
		}

		return p10Request;
	}

	/**
	 * Builds a version-0 request whose attributes field is an empty SEQUENCE. Any exception is
	 * swallowed without output and leaves the result null.
	 */
	public static CertificationRequestInfo createEmptyRequest(SubjectPublicKeyInfo publicKey,
			Name subject) {
		CertificationRequestInfo p10Request = null;

		try {
			INTEGER version = new INTEGER(0);
			SET contentSequence = new SET();
			contentSequence.addElement(new SEQUENCE());

			SEQUENCE asn1PrivateKey = new SEQUENCE();

			asn1PrivateKey.addElement(new OBJECT_IDENTIFIER(STRINGS[24]));
			asn1PrivateKey.addElement(contentSequence);

			SEQUENCE attributesSequence = new SEQUENCE();
			attributesSequence.addElement(asn1PrivateKey);

			p10Request = new CertificationRequestInfo(version, subject,
					publicKey, new SEQUENCE());

		} catch (Exception e) {
		}

		return p10Request;
	}

	/**
	 * Like createRequestWithAttributes, but the attribute type is STRINGS[24] and the public key
	 * comes from a raw ASN.1 block.
	 */
	public static CertificationRequestInfo createRequestForSigner(
			RawAsnBlock signerKey, Name subject, SEQUENCE attributes) {
		CertificationRequestInfo p10Request = null;

		try {
			INTEGER version = new INTEGER(0);
			SET contentSequence = new SET();

			if (attributes == null) {
				attributes = new SEQUENCE();
			}

			contentSequence.addElement(attributes);

			SEQUENCE asn1PrivateKey = new SEQUENCE();

			asn1PrivateKey.addElement(new OBJECT_IDENTIFIER(STRINGS[24]));
			asn1PrivateKey.addElement(contentSequence);

			SEQUENCE attributesSequence = new SEQUENCE();
			attributesSequence.addElement(asn1PrivateKey);

			// The raw block is encoded and then decoded with the SubjectPublicKeyInfo template. If
			// it does not have that structure, decoding throws, the error is printed and null is
			// returned.
			p10Request = new CertificationRequestInfo(version, subject,
					(SubjectPublicKeyInfo) ASN1Util.decode(SubjectPublicKeyInfo.getTemplate(), ASN1Util.encode(signerKey)),
					attributesSequence);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return p10Request;
	}

	/**
	 * Maps each authenticated attribute of the signer to one property. Three attribute types get
	 * readable values under localized keys; all others are keyed by dotted OID with hex-encoded
	 * DER as the value. A repeated attribute type overwrites the earlier entry.
	 */
	public static Properties toProperties(SignerInfo signer)
			throws Exception {

		Properties results = new Properties();

		SET signs = signer.getAuthenticatedAttributes();
		for (int j = 0; j < signs.size(); j++) {
			Attribute attr = (Attribute) signs.elementAt(j);

			// Only the first value of each attribute is used; any further values are ignored.
			ASN1Value subValue = attr.getValues().elementAt(0);

			// Each known type is re-decoded from its DER encoding with a specific template: octet
			// string to hex, GeneralizedTime to a formatted date, issuer and serial to formatted
			// text.
			if (attr.getType().equals(new OBJECT_IDENTIFIER(STRINGS[3]))) {
				OCTET_STRING octets = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(),
						ASN1Util.encode(subValue));

				results.setProperty(MessageManager.getMessage(STRINGS[20]),
						ByteUtils.toHexString(octets.toByteArray()));
			} else if (attr.getType().equals(new OBJECT_IDENTIFIER(STRINGS[34]))) {
				GeneralizedTime time = (GeneralizedTime) ASN1Util.decode(
						GeneralizedTime.getTemplate(), ASN1Util
								.encode(subValue));
				results.setProperty(MessageManager.getMessage(STRINGS[22]),
						DateUtils.formatDate(time.toDate()));
			} else if (attr.getType().equals(new OBJECT_IDENTIFIER(STRINGS[28]))) {
				IssuerAndSerialNumber issuerAndSerial = (IssuerAndSerialNumber) ASN1Util.decode(
						IssuerAndSerialNumber.getTemplate(), ASN1Util.encode(subValue));

				String content = MessageFormat.format(MessageManager.getMessage(STRINGS[0]), NameStrings.rfc2253(issuerAndSerial.getIssuer()), issuerAndSerial.getSerialNumber().toString());
				results.setProperty(MessageManager.getMessage(STRINGS[1]), content);
			} else {
				// Unknown types are not decoded; the full DER of the value is shown in hex.
				results.setProperty(attr.getType().toDottedString(), ByteUtils.toHexString(ASN1Util.encode(subValue)));
			}

		}

		return results;
	}

	/**
	 * Method uses serial number and issuer to find certificate in ASN.1
	 * sequence.
	 */
	public static Certificate findMatchingCertificate(SET certs,
			IssuerAndSerialNumber issuer) throws CodedException {
		Certificate resultCert = null;

		for (int i = 0; i < certs.size(); i++) {
			try {
				CertificateChoice cert = (CertificateChoice) certs.elementAt(i);

				// Only choices of kind 0 are examined; other kinds in the set are skipped.
				if (cert.getKind() == 0) {
					Certificate certificate = cert.getCertificate();

					// Issuers are compared as RFC 2253 strings, so names are equal when they
					// format the same way.
					boolean issuersComparision = NameStrings.rfc2253(certificate.getInfo()
							.getIssuer())
							.equals(NameStrings.rfc2253(issuer.getIssuer()));

					if (issuersComparision) {
						// Serial numbers are compared as byte arrays, and only after the issuers
						// match; the first certificate that matches both ends the search.
						boolean serialsComparision = ByteUtils.areEqual(
								certificate.getInfo().getSerialNumber().toByteArray(),
								issuer.getSerialNumber().toByteArray());

						if (serialsComparision) {
							resultCert = certificate;
							break;
						}
					}
				}

			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException on any element stops the search with code 1031.
				throw new CodedException(MessageManager.getMessage(STRINGS[21]),
						1031);

			}
		}

		// An empty set or no match gives code 1032 instead of a null result.
		if (resultCert == null) {
			throw new CodedException(MessageManager
					.getMessage(STRINGS[35]), 1032);
		} else {
			return resultCert;
		}

	}

	/**
	 * Prints the SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512 digests of message, one per line in
	 * that order, each after its own label. The output is Base64 when base64 is true and hex
	 * otherwise.
	 */
	public static void printHashes(byte[] message, boolean base64) {
		try {

			// A new provider instance is created on every call and used both for hashing and for
			// Base64 output.
			PublicProvider lib = new PublicProvider();

			byte[] hashed = lib.hashMessage(message, SupportedDigestAlgorithm.SHA1);

			if (base64) {
				System.out.println(STRINGS[33] + lib.binToB64(hashed));
			} else {
				System.out.println(STRINGS[14] + ByteArrayUtil.toHexString(hashed));
			}

			hashed = lib.hashMessage(message, SupportedDigestAlgorithm.SHA224);
			if (base64) {
				System.out.println(STRINGS[31] + lib.binToB64(hashed));
			} else {
				System.out.println(STRINGS[12] + ByteArrayUtil.toHexString(hashed));
			}

			hashed = lib.hashMessage(message, SupportedDigestAlgorithm.SHA256);

			if (base64) {
				System.out.println(STRINGS[36] + lib.binToB64(hashed));
			} else {
				System.out.println(STRINGS[23] + ByteArrayUtil.toHexString(hashed));
			}

			hashed = lib.hashMessage(message, SupportedDigestAlgorithm.SHA384);
			if (base64) {
				System.out.println(STRINGS[29] + lib.binToB64(hashed));
			} else {
				System.out.println(STRINGS[4] + ByteArrayUtil.toHexString(hashed));
			}

			hashed = lib.hashMessage(message, SupportedDigestAlgorithm.SHA512);
			if (base64) {
				System.out.println(STRINGS[11] + lib.binToB64(hashed));
			} else {
				System.out.println(STRINGS[18] + ByteArrayUtil.toHexString(hashed));
			}

		} catch (Exception e) {
			// A failure stops the remaining digests. Lines already printed stay on standard
			// output, and nothing is thrown to the caller.
			e.printStackTrace();
		}
	}

	/**
	 * Prints hashed in different Canonicalization versions.
	 */
	public static void printCanonicalHashes(Node message, boolean base64) {
		// Prints a heading, then the five digests, for seven forms of the node. The first is its
		// plain serialization; the other six are canonical forms covering C14N, exclusive C14N and
		// C14N 1.1, each with and without comments.
		try {
			System.out
					.println(STRINGS[16]);

			// The plain serialization is hashed as returned, with no charset conversion.
			printHashes(XmlSerializer
					.serializeNode(message), base64);

			String canonXml = XMLUtils.toCanonVersionString(
					CanonicalizationMethods.C14N_OMMIT_COMMENTS, message);

			System.out.println(STRINGS[27]);

			// The first canonical form is encoded with the STRINGS[5] charset; the later ones use
			// STRINGS[8].
			printHashes(canonXml.getBytes(STRINGS[5]), base64);

			canonXml = XMLUtils.toCanonVersionString(
					CanonicalizationMethods.C14N_WITH_COMMENTS, message);

			System.out.println(STRINGS[15]);

			printHashes(canonXml.getBytes(STRINGS[8]), base64);

			canonXml = XMLUtils.toCanonVersionString(
					CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, message);

			System.out.println(STRINGS[10]);

			printHashes(canonXml.getBytes(STRINGS[8]), base64);

			canonXml = XMLUtils.toCanonVersionString(
					CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, message);

			System.out.println(STRINGS[30]);

			printHashes(canonXml.getBytes(STRINGS[8]), base64);

			canonXml = XMLUtils.toCanonVersionString(
					CanonicalizationMethods.C14N11_OMMIT_COMMENTS, message);

			System.out.println(STRINGS[9]);

			printHashes(canonXml.getBytes(STRINGS[8]), base64);

			canonXml = XMLUtils.toCanonVersionString(
					CanonicalizationMethods.C14N11_WITH_COMMENTS, message);

			System.out.println(STRINGS[2]);

			printHashes(canonXml.getBytes(STRINGS[8]), base64);

		} catch (Exception e) {
			// Any failure ends the sequence, and the forms already printed stay on standard
			// output.
			e.printStackTrace();
		}
	}
}
