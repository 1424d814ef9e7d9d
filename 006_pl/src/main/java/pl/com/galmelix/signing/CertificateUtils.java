/*
 * Reads strings out of ASN.1-encoded certificate extensions, builds certification-request
 * structures, turns signer attributes into Properties, finds a certificate by issuer and serial,
 * and prints message digests, all as static helpers on the JSS ASN.1 classes. Every OID, message
 * key, label and charset name comes from stringTable, which the static initializer fills when the
 * class loads, before any method runs. Most methods read Settings.getFlags() and take a shorter
 * path when it returns null. printCanonicalDigests feeds each XML form it builds to printDigests.
 * Most parse or build failures are printed and swallowed, so callers get partial lists or null
 * rather than exceptions.
 */
package pl.com.galmelix.signing;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.RDN;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.codec.ChoiceValue;
import pl.com.galmelix.codec.EncodedRecord;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.timestamp.ErrorCodeException;

public class CertificateUtils {
	
	/**
	 * Decodes the extension value as a sequence of (OID, tagged value) pairs. It collects the
	 * string of every pair whose OID equals stringTable[18] and whose value has default tag 6. The
	 * list is empty when the extension OID is not stringTable[37] or flags are null. A decode or
	 * cast failure is printed, and the strings gathered so far are returned.
	 */
	public static List<String> extractUris(Extension extension) {
		int[] flags = Settings.getFlags();
		ArrayList<String> uris = new ArrayList<String>();
		// Each element is an OID followed by whatever ChoiceValue's tag helper accepts;
		// extractEmails builds the same template shape.
		SEQUENCE.Template altNameSeq = new SEQUENCE.Template();
		
		altNameSeq.addElement(OBJECT_IDENTIFIER.getTemplate());
		altNameSeq.addElement(ChoiceValue.getTagHelper());
		
		if(extension.getExtnId().toDottedString().equals(stringTable[37])) {
			try {
				SEQUENCE.OF_Template generalNamesTag = new SEQUENCE.OF_Template(altNameSeq);
				
				SEQUENCE gnds = (SEQUENCE) generalNamesTag.decode(new ByteArrayInputStream(extension.getExtnValue().toByteArray()));			
			
				for(int i = 0; i < gnds.size(); i++) {
					SEQUENCE gn = (SEQUENCE) gnds.elementAt(i);
					OBJECT_IDENTIFIER tag = (OBJECT_IDENTIFIER) gn.elementAt(0);
					
					// With null flags the loop stops at the first element, so nothing is added.
					if(flags == null) {
						break;
					}
					
					if(tag != null) {
						if(flags != null && !tag.toDottedString().equalsIgnoreCase(stringTable[18])) {
							continue;
						}
						ASN1Value value = gn.elementAt(1);
						
						if(flags != null) {
							ChoiceValue choice =  (ChoiceValue) value;
							
							// Only default tag 6 is read, and its value is cast to IA5String;
							// pairs with any other tag are skipped.
							if(choice.getDefaultTag() == 6) {
								IA5String choiceObject = (IA5String) choice.getValue();
								uris.add(choiceObject.toString());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return uris;
	}

	/**
	 * Decodes a sequence of triples with optional explicit tags [0], [1] and [2]. From each [0]
	 * choice whose own tag is 0, it collects every tag-6 name as a string. Only an extension whose
	 * OID equals stringTable[31] is parsed, and null flags return an empty list before any
	 * decoding.
	 */
	public static List<String> extractAltNames(Extension extension) {
		int[] flags = Settings.getFlags();
		ArrayList<String> altNames = new ArrayList<String>();
		
		boolean altNamePresent = extension.getExtnId().toDottedString().equals(stringTable[31]);
		
		if (flags == null) {
			return altNames;
		}
		
		if (altNamePresent) {
			try {
				// Choice tag 0 holds a sequence of tagged names; tag 1 holds an RDN, which this
				// method never reads.
				SEQUENCE.OF_Template fullNameTemplate = new SEQUENCE.OF_Template(ChoiceValue.getTagHelper());
				CHOICE.Template pointNameTemplate = new CHOICE.Template();
				pointNameTemplate.addElement(Tag.get(0L), fullNameTemplate);
				pointNameTemplate.addElement(Tag.get(1L), new RDN.Template());
				
				SEQUENCE.Template seq = new SEQUENCE.Template();
				// Elements [1] and [2] are decoded as ANY only so that the parse accepts them;
				// their contents are never read.
				seq.addOptionalElement(new EXPLICIT.Template(new Tag(0L), pointNameTemplate));
				seq.addOptionalElement(new EXPLICIT.Template(new Tag(1L), org.mozilla.jss.asn1.ANY.getTemplate()));
				seq.addOptionalElement(new EXPLICIT.Template(new Tag(2L), org.mozilla.jss.asn1.ANY.getTemplate()));
				
				SEQUENCE.OF_Template pointsTemplate = new SEQUENCE.OF_Template(seq);
				SEQUENCE points = (SEQUENCE) pointsTemplate.decode(new ByteArrayInputStream(extension.getExtnValue().toByteArray()));
				
				for (int i = 0; i < points.size(); i++) {
					SEQUENCE point = (SEQUENCE) points.elementAt(i);
					EXPLICIT explicitPointName = (EXPLICIT) point.elementWithTag(new Tag(0L));
					CHOICE pointName = (CHOICE) explicitPointName.getContent();
					
					// only the first choice (tag 0) carries the names
					if (pointName.getTag().getNum() != 0L) {
						continue;
					}
					
					SEQUENCE fullName = (SEQUENCE) pointName.getValue();
					
					for (int j = 0; j < fullName.size(); j++) {
						ChoiceValue choiceValue = (ChoiceValue) fullName.elementAt(j);
						
						if (choiceValue.getDefaultTag() == 6) { 
							IA5String choiceString = (IA5String) choiceValue.getValue();
							
							altNames.add(choiceString.toString());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// With two or more names and a first name starting with stringTable[1], the order is
		// reversed, e.g. [x, y, z] becomes [z, y, x]. A single name is never reordered.
		if (altNames.size() > 1) {
			if (altNames.get(0).startsWith(stringTable[1])) {
				Collections.reverse(altNames);
			}
		}
		
		return altNames;
	}

	
	/**
	 * Walks the value the same way as extractUris, but the extension must carry OID
	 * stringTable[16] and each pair's OID must equal stringTable[6]; tag-6 values are collected as
	 * strings.
	 */
	public static List<String> extractEmails(Extension extension) {
		int[] flags = Settings.getFlags();
		
		ArrayList<String> emails = new ArrayList<String>();
		SEQUENCE.Template altNameSeq = new SEQUENCE.Template();

		altNameSeq.addElement(OBJECT_IDENTIFIER.getTemplate());
		altNameSeq.addElement(ChoiceValue.getTagHelper());

		if(extension.getExtnId().toDottedString().equals(stringTable[16])) {
			try {
				SEQUENCE.OF_Template generalNamesTag = new SEQUENCE.OF_Template(altNameSeq);

				SEQUENCE gnds = (SEQUENCE) generalNamesTag.decode(new ByteArrayInputStream(extension.getExtnValue().toByteArray()));			
			
				for(int i = 0; i < gnds.size(); i++) {
					SEQUENCE gn = (SEQUENCE) gnds.elementAt(i);
					OBJECT_IDENTIFIER tag = (OBJECT_IDENTIFIER) gn.elementAt(0);
					
					// With null flags the loop ends before any email is collected.
					if(flags == null) {
						break;
					}
					
					if(tag != null) {
						if(flags != null && !tag.toDottedString().equalsIgnoreCase(stringTable[6])) {
							continue;
						}
						ASN1Value value = gn.elementAt(1);
						
						if(flags != null) {
							ChoiceValue choice =  (ChoiceValue) value;
							
							if(choice.getDefaultTag() == 6) {
								IA5String choiceObject = (IA5String) choice.getValue();
								emails.add(choiceObject.toString());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return emails;
	}

	/**
	 * Returns a three-part sequence: the request info, an algorithm identifier with OID
	 * stringTable[3] and no parameters, and the given bytes as a BIT_STRING with zero unused bits.
	 * The bytes are wrapped as given, not computed here.
	 */
	public static SEQUENCE buildExtension(CertificationRequestInfo headerDER, byte[] extensionData) {
		BIT_STRING bits = new BIT_STRING(extensionData, 0);
		SEQUENCE sequence = new SEQUENCE();
		
		sequence.addElement(headerDER);
		sequence.addElement(new AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[3]), null));
		sequence.addElement(bits);
		return sequence;
	}

	/**
	 * Same layout as buildExtension; only the algorithm OID differs, stringTable[7].
	 */
	public static SEQUENCE buildAttribute(CertificationRequestInfo headerDER, byte[] attributeData) {
		BIT_STRING bits = new BIT_STRING(attributeData, 0);
		SEQUENCE sequence = new SEQUENCE();
		
		sequence.addElement(headerDER);
		sequence.addElement(new AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[7]), null));
		sequence.addElement(bits);
		return sequence;
	}
	
	/**
	 * Builds a version-0 request for the given name and key. Any exception is swallowed without
	 * output, and the method then returns null.
	 */
	public static CertificationRequestInfo createEmptyRequest(SubjectPublicKeyInfo publicKey, Name signature) {
		CertificationRequestInfo certRequest = null;
		
		try {
			INTEGER version = new INTEGER(0L);
			SEQUENCE extensions = new SEQUENCE();
			SET extensionsSet = new SET();
			extensionsSet.addElement(extensions);
			
			SEQUENCE attribute = new SEQUENCE();
			attribute.addElement(new OBJECT_IDENTIFIER(stringTable[25]));
			attribute.addElement(extensionsSet);
			
			SEQUENCE attributes = new SEQUENCE();
			attributes.addElement(attribute);

			// the request itself is created with an empty attribute list
			certRequest = new CertificationRequestInfo(version, signature, publicKey, new SEQUENCE());
		} catch (Exception e) {
		}
		
		return certRequest;
	}

	/**
	 * Builds a version-0 request whose attribute list holds one attribute: OID stringTable[25]
	 * followed by a SET. With non-null flags, the caller's sequence (or a new empty one when null)
	 * goes inside that SET, and a fresh sequence becomes the attribute. With null flags, the OID
	 * and an empty SET are appended to the caller's own sequence, which then serves as the
	 * attribute. Failures are printed and null is returned.
	 */
	public static CertificationRequestInfo createSignedRequest(SubjectPublicKeyInfo publicKey, Name signature, SEQUENCE extensions) {
		int[] flags = Settings.getFlags();
		
		CertificationRequestInfo certRequest = null;
		
		try {
			INTEGER version = new INTEGER(0L);
			SET attributes = new SET();
			
			if (flags != null) {
				if (extensions == null) {
					extensions = new SEQUENCE();
				}
				
				attributes.addElement(extensions);
				// Swapping the reference here means the caller's sequence is only placed in the
				// SET and is not appended to.
				extensions = new SEQUENCE();
			}
			
			extensions.addElement(new OBJECT_IDENTIFIER(stringTable[25]));
			extensions.addElement(attributes);
			
			SEQUENCE attributeList = new SEQUENCE();
			attributeList.addElement(extensions);

			certRequest = new CertificationRequestInfo(version, signature, publicKey, attributeList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return certRequest;
	}

	/**
	 * Mirrors createSignedRequest with attribute OID stringTable[33]. The public key is obtained
	 * by DER-encoding the given record and decoding those bytes with the SubjectPublicKeyInfo
	 * template. A record that does not decode that way makes the method print the error and return
	 * null.
	 */
	public static CertificationRequestInfo createSignedResponse(EncodedRecord publicKeyInfo, Name signature, SEQUENCE extensions) {
		int[] flags = Settings.getFlags();
		CertificationRequestInfo certResponse = null;
		
		try {
			INTEGER version = new INTEGER(0L);
			SET attributes = new SET();
			
			if (flags != null) {
				if (extensions == null) {
					extensions = new SEQUENCE();
				}
				
				attributes.addElement(extensions);
				extensions = new SEQUENCE();
			}
			
			extensions.addElement(new OBJECT_IDENTIFIER(stringTable[33]));
			extensions.addElement(attributes);
			
			SEQUENCE attributeList = new SEQUENCE();
			attributeList.addElement(extensions);
			
			certResponse = new CertificationRequestInfo(version, signature,
					(SubjectPublicKeyInfo) org.mozilla.jss.asn1.ASN1Util.decode(SubjectPublicKeyInfo.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(publicKeyInfo)), attributeList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return certResponse;
	}

	/**
	 * Maps the first value of each authenticated attribute to a property. Type stringTable[35]
	 * becomes the hex of an OCTET_STRING, stringTable[36] a formatted GeneralizedTime, and
	 * stringTable[17] the issuer and serial filled into a message pattern. Any other type is
	 * stored under its dotted OID as the hex of its DER encoding, and keys for the three known
	 * types come from MessageManager. Null flags yield an empty Properties, and a later attribute
	 * of the same type overwrites the earlier value. Decode errors propagate to the caller.
	 */
	public static java.util.Properties toProperties(org.mozilla.jss.pkcs7.SignerInfo certificateInfo) throws Exception {
		int[] flags = Settings.getFlags();
		
		java.util.Properties properties = new java.util.Properties();
		
		SET attributes = certificateInfo.getAuthenticatedAttributes();
		
		for (int i = 0; i < attributes.size(); i++) {
			org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute) attributes.elementAt(i);
			ASN1Value attributeValue = attribute.getValues().elementAt(0);
			boolean matches = attribute.getType().equals(new OBJECT_IDENTIFIER(stringTable[35]));
			
			if (flags == null) {
				break;
			}
			
			if (matches) {
				// The value is re-encoded and decoded with a specific template because elementAt
				// yields a generic ASN1Value.
				OCTET_STRING serno = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(attributeValue));
				
				properties.setProperty(MessageManager.getMessage(stringTable[14]), ByteUtils.toHexString(serno.toByteArray()));
			} else {
				matches = attribute.getType().equals(new OBJECT_IDENTIFIER(stringTable[36]));
				
				if (matches) {
					GeneralizedTime anBuf = (GeneralizedTime) org.mozilla.jss.asn1.ASN1Util.decode(GeneralizedTime.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(attributeValue));
					properties.setProperty(MessageManager.getMessage(stringTable[9]), DateUtils.formatDate(anBuf.toDate()));
				} else if (attribute.getType().equals(new OBJECT_IDENTIFIER(stringTable[17])) ) {
					IssuerAndSerialNumber name = (IssuerAndSerialNumber) org.mozilla.jss.asn1.ASN1Util.decode(IssuerAndSerialNumber.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(attributeValue));
	
					// Pattern argument 0 is the issuer in RFC 1485 form and argument 1 the serial
					// number's toString.
					String fingerPrint = MessageFormat.format( MessageManager.getMessage(stringTable[0]),
						name.getIssuer().getRFC1485(), name.getSerialNumber().toString());
					
					properties.setProperty(MessageManager.getMessage(stringTable[29]), fingerPrint);
				} else {
					properties.setProperty(attribute.getType().toDottedString(), ByteUtils.toHexString(org.mozilla.jss.asn1.ASN1Util.encode(attributeValue)));
				}
			}
		}
		
		return properties;
	}

	/**
	 * Scans the certificate choices for one whose issuer (compared as RFC 1485 strings) and serial
	 * bytes match the request. With non-null flags only choices of kind 0 are examined, and both
	 * fields must match. With null flags only the first element is examined, and the issuer alone
	 * decides. A BER decode failure throws ErrorCodeException 1031. Ending the scan without a
	 * match, including on an empty set, throws 1032.
	 */
	public static org.mozilla.jss.pkix.cert.Certificate findCertificate(SET certificateVector, IssuerAndSerialNumber issuerName)
			throws ErrorCodeException {
		int[] flags = Settings.getFlags();
		
		for (int i = 0; i < certificateVector.size(); i++) {
			try {
				CertificateChoice choice = (CertificateChoice) certificateVector.elementAt(i);
				
				if (flags == null || choice.getKind() == 0) {
					org.mozilla.jss.pkix.cert.Certificate certificate = choice.getCertificate(); 
					
					if (certificate.getInfo().getIssuer().getRFC1485().equals(issuerName.getIssuer().getRFC1485())) {
						if (flags != null) {
							if (ByteUtils.areEqual(certificate.getInfo().getSerialNumber().toByteArray(), issuerName.getSerialNumber().toByteArray())) {
								return certificate;
							}
						} else {
							return certificate;
						}
					}
				}
			} catch (InvalidBERException e) {
				throw new ErrorCodeException( MessageManager.getMessage(stringTable[23]),
						1031);
			}

			// Null flags end the scan after the first element.
			if (flags == null) {
				break;
			}
		}
		
		throw new ErrorCodeException(MessageManager.getMessage(stringTable[8]),
				1032);
	}

	/**
	 * Hashes the content with SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512, in that order, and
	 * prints each digest after a label from stringTable. Base64 is used only when md64 is true and
	 * flags are non-null; otherwise hex is printed under a different label. A failure prints the
	 * stack trace and skips the remaining algorithms.
	 */
	public static void printDigests(byte[] content, boolean md64) {
		int[] flags = Settings.getFlags();
		try {
			PublicProvider provider = new PublicProvider();
			
			// each digest is printed either Base64 or hex encoded
			byte[] digest = provider.hashMessage(content, SupportedDigestAlgorithm.SHA1);
			
			if (flags != null && md64) {
				System.out.println(stringTable[11] + provider.binToB64(digest));
			} else {
				System.out.println(stringTable[20] + ByteArrayUtil.toHexString(digest));
			}
			
			digest = provider.hashMessage(content, SupportedDigestAlgorithm.SHA224);
			
			if (flags != null && md64) {
				System.out.println(stringTable[2] + provider.binToB64(digest));
			} else {
				System.out.println(stringTable[30] + ByteArrayUtil.toHexString(digest));
			}
			
			digest = provider.hashMessage(content, SupportedDigestAlgorithm.SHA256);
			
			if (flags != null && md64) {
				System.out.println(stringTable[15] + provider.binToB64(digest));
			} else {
				System.out.println(stringTable[5] + ByteArrayUtil.toHexString(digest));
			}
			
			digest = provider.hashMessage(content, SupportedDigestAlgorithm.SHA384);
			
			if (flags != null && md64) {
				System.out.println(stringTable[4] + provider.binToB64(digest));
			} else {
				System.out.println(stringTable[24] + ByteArrayUtil.toHexString(digest));
			}
			
			digest = provider.hashMessage(content, SupportedDigestAlgorithm.SHA512);
			
			if (flags != null && md64) {
				System.out.println(stringTable[19] + provider.binToB64(digest));
			} else {
				System.out.println(stringTable[32] + ByteArrayUtil.toHexString(digest));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints a heading and a full digest set for the node's plain serialization, then for six
	 * canonical forms in order: inclusive C14N, exclusive C14N and C14N 1.1, each without and then
	 * with comments. Canonical strings become bytes through the charset named by stringTable[26]
	 * or stringTable[27]. An exception from serialization, canonicalization or charset lookup
	 * stops the remaining forms, while printDigests handles its own failures.
	 */
	public static void printCanonicalDigests(Node node, boolean md64) {
		
		try {
			System.out.println(stringTable[10]);
			printDigests(DomSerializer.serialize(node), md64);
		
			String someStr = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
			System.out.println(stringTable[22]);
			printDigests(someStr.getBytes(stringTable[26]), md64);
			
			someStr = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, node);
			System.out.println(stringTable[21]);
			printDigests(someStr.getBytes(stringTable[27]), md64);
		
			someStr = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, node);
			System.out.println(stringTable[34]);
			printDigests(someStr.getBytes(stringTable[27]), md64);
			
			someStr = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, node);
			System.out.println(stringTable[12]);
			printDigests(someStr.getBytes(stringTable[27]), md64);
			
			someStr = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N11_OMMIT_COMMENTS, node);
			System.out.println(stringTable[13]);
			printDigests(someStr.getBytes(stringTable[27]), md64);
		
			someStr = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N11_WITH_COMMENTS, node);
			System.out.println(stringTable[28]);
			printDigests(someStr.getBytes(stringTable[27]), md64);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the OIDs, message keys, output labels and charset names that the methods look up by
	 * index; the initializer sizes it for 38 entries.
	 */
	private static final String[] stringTable;
	
	// decodes the string table from two encoded blocks of length-prefixed chunks
	static {
		String[] arrayOfString = new String[38];
		int j = 0;
		String str = "";
		int c = ""
				.length();
		// i is the length of the next chunk: 22 for the first chunk of the first block and 20 for
		// the second block. After that, each length is read from the character that follows the
		// previous chunk.
		int i = 22;
		// k starts at -1 because it is incremented before each read, which skips the length
		// character. For example, the first read takes characters 0 to 21, k becomes 22, the next
		// length is read at 22, and the next read starts at 23.
		int k = -1;
		int key = 125;
		boolean secondBlock = false;
		
		while (true) {
			k++;
			char[] arrayOfChar = str.substring(k, k + i).toCharArray();
			int i1 = 0;
			
			do {
				int mask;
				// The mask cycles with the character's position modulo 7 and is combined with the
				// block's key before the XOR; for example, position 8 falls in case 1 and uses
				// mask 122.
				switch (i1 % 7) {
					case 0:
						mask = 69;
						break;
					case 1:
						mask = 122;
						break;
					case 2:
						mask = 11;
						break;
					case 3:
						mask = 29;
						break;
					case 4:
						mask = 35;
						break;
					case 5:
						mask = 92;
						break;
					default:
						mask = 34;
						break;
				}
				arrayOfChar[i1] = (char) (arrayOfChar[i1] ^ (key ^ mask));
				i1++;
			} while (i1 < arrayOfChar.length);
			
			// Strings are stored and interned in decoding order, so the first block's chunks come
			// before the second's.
			arrayOfString[(j++)] = new String(arrayOfChar).intern();
			k += i;
			
			// c bounds the current block; once the next position reaches it, that block is
			// finished.
			if (k < c) {
				i = str.charAt(k);
				continue;
			}
			
			if (secondBlock) {
				break;
			}
			
			// Resets the reader for the second block, with its own key 6 and a first chunk length
			// of 20.
			str = "";
			c = ""
					.length();
			i = 20;
			k = -1;
			key = 6;
			secondBlock = true;
		}
		
		stringTable = arrayOfString;
	}
}
