/*
 * Reads name lists from certificate extensions, builds certification-request structures, turns
 * PKCS#7 signed attributes into displayable Properties, finds a certificate by issuer and serial
 * number, and prints message digests. The methods are static and share only the strings table. The
 * static initializer fills that table when the class loads, and it supplies every OID, message
 * key, label and charset name the methods compare against or print. The extension readers catch
 * decode errors, print them and return the list collected so far. printCanonicalDigests reuses
 * printDigests once for each XML form it produces.
 */
package pl.com.galmelix.certificate2;


import pl.com.galmelix.crypto.common.utils.DateUtils;
import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.primitive.RDN;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.GeneralNameChoice;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;

public class SignatureUtils {
	/**
	 * Returns the IA5String values of entries whose OID equals strings[0] and whose general name
	 * uses alternative index 6; an extension whose id differs from strings[17] yields an empty
	 * list.
	 */
	public static List<String> getSubjectAltNames(org.mozilla.jss.pkix.cert.Extension extension) {
		// Each entry is a SEQUENCE of an OID followed by a general name choice, and the extension
		// value is decoded as a SEQUENCE OF that shape.
		SEQUENCE.Template x1 = new SEQUENCE.Template();
		x1.addElement(OBJECT_IDENTIFIER.getTemplate());
		x1.addElement(GeneralNameChoice.getPool());
		List<String> alternativeNames = new ArrayList<String>();
		if (extension.getExtnId().toDottedString().equals(strings[17])) {
			try {
				SEQUENCE.OF_Template w = new SEQUENCE.OF_Template(x1);
				SEQUENCE sans = (SEQUENCE) w.decode(
						new ByteArrayInputStream(extension.getExtnValue().toByteArray()));

				for (int i = 0; (i < sans.size()); ++i) {
					SEQUENCE entry = (SEQUENCE) sans.elementAt(i);
					org.mozilla.jss.asn1.ASN1Value first = entry.elementAt(0);

					// A decode or cast failure lands in the catch below, which prints it and keeps
					// the names already added.
					if (((first != null)
							&& (((OBJECT_IDENTIFIER) first).toDottedString().equalsIgnoreCase(strings[0]))
							&& (((GeneralNameChoice) entry.elementAt(1)).getTagIndex() == 6))
							) {
						String content = ((IA5String) ((GeneralNameChoice) entry.elementAt(1)).getValue()).toString();
						alternativeNames.add(content);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return alternativeNames;
	}

	/**
	 * Uses the same decoding as getSubjectAltNames, but is gated on strings[23] and matches entry
	 * OIDs against strings[32].
	 */
	public static List<String> getIssuerAltNames(org.mozilla.jss.pkix.cert.Extension extension) {
		List<String> alternativeNames = new ArrayList<String>();
		SEQUENCE.Template x1 = new SEQUENCE.Template();
		x1.addElement(OBJECT_IDENTIFIER.getTemplate());
		x1.addElement(GeneralNameChoice.getPool());
		if (extension.getExtnId().toDottedString().equals(strings[23])) {
			try {
				SEQUENCE.OF_Template w = new SEQUENCE.OF_Template(x1);
				SEQUENCE ians = (SEQUENCE) w.decode(
						new ByteArrayInputStream(extension.getExtnValue().toByteArray()));

				for (int i = 0; (i < ians.size()); ++i) {
					SEQUENCE entry = (SEQUENCE) ians.elementAt(i);
					org.mozilla.jss.asn1.ASN1Value first = entry.elementAt(0);

				if ((first != null)
					&& (((OBJECT_IDENTIFIER) first).toDottedString().equalsIgnoreCase(strings[32]))
					&& (((GeneralNameChoice) entry.elementAt(1)).getTagIndex() == 6))
				       
					{
						String content = ((IA5String) ((GeneralNameChoice) entry.elementAt(1)).getValue()).toString();
						alternativeNames.add(content);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return alternativeNames;
	}

	/**
	 * Collects the index-6 general names found in the [0] location of each entry, for an extension
	 * whose id equals strings[8].
	 */
	public static List<String> getAccessUrls(org.mozilla.jss.pkix.cert.Extension extension) {
		List<String> alternativeNames = new ArrayList<String>();
		if (extension.getExtnId().toDottedString().equals(strings[8])) {
			try {
				SEQUENCE.OF_Template w = new SEQUENCE.OF_Template(GeneralNameChoice.getPool());
				// The location is a CHOICE between [0], a SEQUENCE OF general names, and [1], a
				// relative distinguished name; only the first kind is read below.
				CHOICE.Template adt = new CHOICE.Template();
				adt.addElement(Tag.get(0L), w);
				adt.addElement(Tag.get(1L), new RDN.Template());

				// Each entry is a SEQUENCE of three optional explicit fields; [1] and [2] are
				// accepted as ANY and never inspected.
				SEQUENCE.Template x1 = new SEQUENCE.Template();
				x1.addOptionalElement(new EXPLICIT.Template(new Tag(0L), adt));
				x1.addOptionalElement(new EXPLICIT.Template(new Tag(1L), org.mozilla.jss.asn1.ANY.getTemplate()));
	                        
				x1.addOptionalElement(new EXPLICIT.Template(new Tag(2L), org.mozilla.jss.asn1.ANY.getTemplate()));

				SEQUENCE.OF_Template w2 = new SEQUENCE.OF_Template(x1);
				SEQUENCE sans = (SEQUENCE) w2.decode(
						new ByteArrayInputStream(extension.getExtnValue().toByteArray()));

				for (int i = 0; i < sans.size(); i++) {
					SEQUENCE description = (SEQUENCE) sans.elementAt(i);
					EXPLICIT tagged = (EXPLICIT) description
							.elementWithTag(new Tag(0L));

					CHOICE location = (CHOICE) tagged.getContent();
					
					// Locations of the RDN kind (tag 1) add nothing to the result.
					if (location.getTag().getNum() == 0L) {
				        SEQUENCE names = (SEQUENCE) location.getValue();

						for (int j = 0; j < names.size(); j++) {
							GeneralNameChoice name = (GeneralNameChoice) names.elementAt(j);

							if (name.getTagIndex() == 6) {
								String content = ((IA5String) name.getValue()).toString();
								alternativeNames.add(content);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
	                        }
		}
		// When at least two names were found and the first starts with strings[2], the whole list
		// is reversed, so [p, q] becomes [q, p] and [p, q, r] becomes [r, q, p].
		if ((alternativeNames.size()>1) && (alternativeNames.get(0).startsWith(strings[2])))
	                Collections.reverse(alternativeNames);
		return alternativeNames;
	}

	/**
	 * Assembles, in this order, the request info, an AlgorithmIdentifier for strings[15] with no
	 * parameters, and the message as a BIT_STRING with zero unused bits.
	 */
	public static SEQUENCE wrapContent(CertificationRequestInfo content, byte[] message) {
		org.mozilla.jss.asn1.BIT_STRING octets = new org.mozilla.jss.asn1.BIT_STRING(message, 0);
		SEQUENCE signedData = new SEQUENCE();
		signedData.addElement(content);
		signedData.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[15]), null));
		signedData.addElement(octets);
		return signedData;
	}

	/**
	 * Builds a version-0 CertificationRequestInfo whose attribute SEQUENCE holds one pair:
	 * strings[29] and a SET containing the given attributes. Null attributes become an empty
	 * SEQUENCE, and on failure the trace is printed and null is returned.
	 */
	public static CertificationRequestInfo createSignerInfo(org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo cert, org.mozilla.jss.pkix.primitive.Name algorithm,
			SEQUENCE attributes) {
		CertificationRequestInfo signerInfo = null;
		try {
			INTEGER version = new INTEGER(0L);

			SET z = new SET();
			if (attributes == null)
				attributes = new SEQUENCE();
			z.addElement(attributes);

			SEQUENCE s = new SEQUENCE();
			s.addElement(new OBJECT_IDENTIFIER(strings[29]));
			s.addElement(z);

			SEQUENCE signatureValue = new SEQUENCE();
			signatureValue.addElement(s);

			signerInfo = new CertificationRequestInfo(version, algorithm, cert,
					signatureValue);
			return signerInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signerInfo;
	}

	public static CertificationRequestInfo createEmptySignerInfo(org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo cert,
			org.mozilla.jss.pkix.primitive.Name algorithm) {
		CertificationRequestInfo signerInfo = null;
		try {
			INTEGER version = new INTEGER(0L);
			SEQUENCE digests = new SEQUENCE();
			SET z = new SET();
			z.addElement(digests);

			SEQUENCE s = new SEQUENCE();
			s.addElement(new OBJECT_IDENTIFIER(strings[12]));
			s.addElement(z);

			SEQUENCE signatureValue = new SEQUENCE();
			signatureValue.addElement(s);

			// The constructor receives a fresh empty SEQUENCE as its attributes.
			signerInfo = new CertificationRequestInfo(version, algorithm, cert,
					new SEQUENCE());
		} catch (Exception e) {
			// on failure the result stays null
		}
		return signerInfo;
	}

	// converts JSS attributes to displayable presentation
	public static Properties toProperties(SignerInfo info) throws Exception {
		Properties properties = new Properties();
		org.mozilla.jss.pkcs7.Attribute attribute;
		SET attributes = info.getAuthenticatedAttributes();

		for (int i = 0; i < attributes.size(); i++) {
			attribute = (org.mozilla.jss.pkcs7.Attribute) attributes.elementAt(i);
			// Only the first value of each attribute is read, and a later attribute of the same
			// type overwrites the earlier key.
			org.mozilla.jss.asn1.ASN1Value value = attribute.getValues().elementAt(0);
			if (attribute.getType().equals(new OBJECT_IDENTIFIER(strings[7]))) {
				// The value is encoded and decoded again with the expected template to get a typed
				// object, here an OCTET_STRING shown as hex.
				OCTET_STRING
						realValue = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(
								OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(value));
				properties.setProperty(MessageManager
						.getMessage(strings[13]), ByteUtils.toHexString(realValue
						.toByteArray()));
			} else if (attribute.getType()
					.equals(new OBJECT_IDENTIFIER(strings[25]))) {
				GeneralizedTime realValue2 = (GeneralizedTime) org.mozilla.jss.asn1.ASN1Util.decode(
						GeneralizedTime.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(value));
				properties.setProperty(MessageManager
						.getMessage(strings[22]), DateUtils.formatDate(realValue2
						.toDate()));
			} else if (attribute.getType()
					.equals(new OBJECT_IDENTIFIER(strings[34]))) {
				IssuerAndSerialNumber realValue3 = (IssuerAndSerialNumber) org.mozilla.jss.asn1.ASN1Util.decode(
						IssuerAndSerialNumber.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(value));
				// The issuer in RFC 1485 form and the serial number fill the two placeholders of
				// the strings[20] message.
				String text = MessageFormat.format(MessageManager
						.getMessage(strings[20]),
						realValue3.getIssuer().getRFC1485(),
						realValue3.getSerialNumber().toString());
				properties.setProperty(MessageManager
						.getMessage(strings[26]), text);
			} else {
				// Unrecognized types are keyed by their dotted OID, with the hex of their encoding
				// as the value.
				properties.setProperty(attribute.getType()
						.toDottedString(), ByteUtils.toHexString(org.mozilla.jss.asn1.ASN1Util.encode(value)));
			}
		}
		return properties;
	}

	public static org.mozilla.jss.pkix.cert.Certificate findSignerInfo(
			SET z, IssuerAndSerialNumber issuer)
			throws CodedEngineException {
		for (int i = 0; i < z.size(); i++) {
			try {
				// Elements that are not Certificate objects are skipped, so the set may mix kinds.
				if (!(z.elementAt(i) instanceof org.mozilla.jss.pkix.cert.Certificate))
					continue;
				org.mozilla.jss.pkix.cert.Certificate signerInfo = (org.mozilla.jss.pkix.cert.Certificate) z.elementAt(i);
				// A match needs equal issuer names as RFC 1485 strings and equal serial numbers
				// byte for byte; the first match is returned.
				if (signerInfo.getInfo().getIssuer().getRFC1485()
						.equals(issuer.getIssuer().getRFC1485())
						&& ByteUtils.areEqual(signerInfo.getInfo().getSerialNumber()
								.toByteArray(), issuer.getSerialNumber()
								.toByteArray()))
					return signerInfo;
			} catch (InvalidBERException e) {
				// A BER error while reading a certificate aborts the search with code 1031;
				// running through the whole set without a match gives code 1032.
				throw new CodedEngineException(MessageManager
						.getMessage(strings[14]),
						1031);
			}
		}
		throw new CodedEngineException(MessageManager
				.getMessage(strings[11]),
				1032);
	}

	// prints digests of the message for each supported algorithm, optionally also in Base64
	public static void printDigests(byte[] message, boolean outputInBase64) {
		// Hashes with SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512 in that order, printing the
		// optional Base64 line before the hex line for each. Any exception prints its trace and
		// skips the remaining algorithms.
		try {
			PublicProvider provider = new PublicProvider();

			byte[] hash1 = provider.hashMessage(message,
					SupportedDigestAlgorithm.SHA1);

			if (outputInBase64)
					System.out.println(strings[16] +
					provider.binToB64(hash1));
	
			System.out.println(strings[10] +
			ByteUtils.toHexString(hash1));

			byte[] hash224 = provider.hashMessage(message,
				SupportedDigestAlgorithm.SHA224);
			if (outputInBase64)
				System.out.println(strings[33] +
					provider.binToB64(hash224));
			System.out.println(strings[35] +
				ByteUtils.toHexString(hash224));

			byte[] hash256 = provider.hashMessage(message,
					SupportedDigestAlgorithm.SHA256);
			if (outputInBase64)
					System.out.println(strings[6] +
							provider.binToB64(hash256));
			System.out.println(strings[5] +
					ByteUtils.toHexString(hash256));

			byte[] hash384 = provider.hashMessage(message,
				SupportedDigestAlgorithm.SHA384);
			if (outputInBase64)
				System.out.println(strings[30] +
					provider.binToB64(hash384));
			System.out.println(strings[31] +
				ByteUtils.toHexString(hash384));

			byte[] hash512 = provider.hashMessage(message,
					SupportedDigestAlgorithm.SHA512);
			if (outputInBase64)
				System.out.println(strings[36] +
						provider.binToB64(hash512));
			System.out.println(strings[18] +
					ByteUtils.toHexString(hash512));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void printCanonicalDigests(Node n, boolean outputInBase64) {
		try {
			// The node's plain serialization is digested first, then six canonical forms:
			// inclusive 1.0, exclusive and 1.1, each without and then with comments.
			System.out.println(strings[24]);
			printDigests(XmlSerializer.serializeNode(n), outputInBase64);

			String canonical = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N_OMMIT_COMMENTS, n);

			System.out.println(strings[3]);
			// The first canonical form is encoded with charset strings[27], the later ones with
			// strings[4].
			printDigests(canonical.getBytes(strings[27]), outputInBase64);

			canonical = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N_WITH_COMMENTS, n);
			System.out.println(strings[19]);
			printDigests(canonical.getBytes(strings[4]), outputInBase64);

			canonical = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, n);
			System.out.println(strings[9]);
			printDigests(canonical.getBytes(strings[4]), outputInBase64);

			canonical = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, n);
			System.out.println(strings[21]);
			printDigests(canonical.getBytes(strings[4]), outputInBase64);

			canonical = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N11_OMMIT_COMMENTS, n);
			System.out.println(strings[1]);
			printDigests(canonical.getBytes(strings[4]), outputInBase64);

			canonical = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N11_WITH_COMMENTS, n);
			System.out.println(strings[28]);
			printDigests(canonical.getBytes(strings[4]), outputInBase64);

		} catch (Exception e) {
			// A failure at any step prints its trace, and the forms after it are not printed.
			e.printStackTrace();
		}
	}

    private static final String[] strings;

    // decodes the string table from two length-prefixed blobs, each XORed with its own key
    static {
        // The methods index up to 36, so decoding must produce 37 strings; one more would overflow
        // this array.
        String[] decoded = new String[37];
        int i=0; String lines = "";
        // offset is the length of the next string, position is the index just before it, and key
        // is the XOR key of the current blob.
        int lineCount="".length(); int offset=18, position=-1, key=53;
        boolean lastBlob = false;
        while (true) {
            position++;
            // Takes the offset characters that follow the length character at position.
            char[] chars = lines.substring(position, position+offset).toCharArray();
            for (int j=0;j<chars.length;j++)
                chars[j]^=(key^(j%7==0?121:j%7==1?6:j%7==2?96:j%7==3?46:j%7==4?17:j%7==5?74:16));
            // Interning lets equal decoded strings share one instance.
            decoded[i++] = new String(chars).intern();
            position+=offset;
            // The character right after a string gives the length of the next one; reaching the
            // end of the blob ends that blob.
            if (position<lineCount) { offset = lines.charAt(position); continue; }
            if (lastBlob) break;
            // Switches to the second blob, with a first length of 8 and key 48, and marks it as
            // the last so the loop then stops.
            lines = ""; lineCount="".length(); offset=8; position=-1; key=48; lastBlob = true;
        }
        strings = decoded;
    }
}
