/*
 * Holds a table of strings decoded once at class load and a set of static ASN.1 helpers built on
 * JSS templates. The extract methods decode certificate extension values and collect IA5 string
 * names. The build and create methods assemble SEQUENCE and CertificationRequestInfo objects from
 * caller-supplied parts. The print methods write digests of raw bytes and of XML canonical forms
 * to standard output. parseAttributes and findMatchingSigner read signer data, and every method
 * reads STRINGS, which is filled before any static method can run and is not written afterwards.
 */
package pl.com.galmelix.keys;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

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
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkix.primitive.RDN;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.cert.GeneralName;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;

/**
 * <p>Ta klasa umożliwia tworzenie i odczytywanie struktur wymaganych do utworzenia danych
 * podpisanych zgodnie z ze standardem PKCS#7. </p>
 */
public class SignatureUtil {
	/**
	 * Filled by the static initializer in the order parts are decoded; every OID, label, charset
	 * name and message key below is looked up here by index, so reordering the decoded parts would
	 * change which value each method uses.
	 */
	private static final String[] STRINGS;

	// Decodes the encoded string table used by this class.
	static {
		String[] strings = new String[38];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// The first part has a fixed length of 21 characters; each later part takes its length
		// from the single character just before it in the encoded text.
		char partLength = '\u0015';
		int position = -1;
		int key = 31;
		boolean secondPart = false;
		while (true) {
			position++;
			String part = encoded.substring(position, position + partLength);
			char[] chars = part.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 15;
						break;
					case 1:
						mask = 63;
						break;
					case 2:
						mask = 70;
						break;
					case 3:
						mask = 123;
						break;
					case 4:
						mask = 55;
						break;
					case 5:
						mask = 49;
						break;
					default:
						mask = 76;
						break;
				}
				// Each character is XORed with key ^ mask, and the mask cycles every 7 characters;
				// for example index 9 gives 9 % 7 = 2, mask 70, and with key 31 the XOR value is
				// 31 ^ 70 = 89.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			// Moves past the decoded part; if text remains, the next character is read as the
			// following part's length and skipped by the position++ at the top of the loop.
			if ((position += partLength) < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			// Once the first source is used up, decoding restarts on a second source with initial
			// length 8 and key 118; the flag makes the loop end after that second source.
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			partLength = '\b';
			position = -1;
			key = 118;
			secondPart = true;
		}
		STRINGS = strings;
	}

	/**
	 * Decodes the extension value as a SEQUENCE OF {OID, GeneralName} and returns the IA5 string
	 * values of entries whose OID matches STRINGS[18] and whose GeneralName type is 6. An
	 * extension with another id gives an empty list; a decoding or cast failure is printed and the
	 * names collected so far are returned.
	 */
	public static List<String> extractCertNames(org.mozilla.jss.pkix.cert.Extension signedData) {
		SEQUENCE.Template oTemplate = new SEQUENCE.Template();
		oTemplate.addElement(OBJECT_IDENTIFIER.getTemplate());
		oTemplate.addElement(GeneralName.getTemplate());
		ArrayList<String> toRet = new ArrayList<String>();
		String oid = signedData.getExtnId().toDottedString();
		// The extension id is compared exactly, while the inner OID below is compared ignoring
		// case.
		if (oid.equals(STRINGS[22]) == true) {
			
			try {
				SEQUENCE.OF_Template decoder = new SEQUENCE.OF_Template(oTemplate);
				SEQUENCE sequence = ((SEQUENCE) decoder.decode(new ByteArrayInputStream(signedData.getExtnValue().toByteArray())));

				for (int iter = 0; iter < sequence.size(); iter++) {
					SEQUENCE certificateSequence = (SEQUENCE) sequence.elementAt(iter);
					OBJECT_IDENTIFIER oid2 = (OBJECT_IDENTIFIER) certificateSequence.elementAt(0);
					if (oid2 != null) {
						if (oid2.toDottedString().equalsIgnoreCase(STRINGS[18]) == true) {

							GeneralName cHoice = (GeneralName) certificateSequence.elementAt(1);
							// Only type 6 names are collected, and their value is cast to
							// IA5String; entries of other types are skipped silently.
							if (cHoice.getType() == 6) {
								toRet.add(((IA5String) cHoice.getValue()).toString());
							}
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return toRet;
	}
	
	/**
	 * Works exactly like extractCertNames, but gates on extension id STRINGS[27] and keeps entries
	 * whose inner OID matches STRINGS[10].
	 */
	public static List<String> extractCrlNames(org.mozilla.jss.pkix.cert.Extension signedData) {
		ArrayList<String> toRet = new ArrayList<String>();
		
		SEQUENCE.Template oTemplate = new SEQUENCE.Template();
		oTemplate.addElement(OBJECT_IDENTIFIER.getTemplate());
		oTemplate.addElement(GeneralName.getTemplate());
		String oid = signedData.getExtnId().toDottedString();
		if (oid.equals(STRINGS[27]) == true) {
			try {
				SEQUENCE.OF_Template decoder = new SEQUENCE.OF_Template(oTemplate);
				SEQUENCE sequence = ((SEQUENCE) decoder.decode(new ByteArrayInputStream(signedData.getExtnValue().toByteArray())));

				for (int iter = 0; iter < sequence.size(); iter++) {
					SEQUENCE certificateSequence = (SEQUENCE) sequence.elementAt(iter);
					OBJECT_IDENTIFIER oid2 = (OBJECT_IDENTIFIER) certificateSequence.elementAt(0);
					if (oid2 != null) {
						if (oid2.toDottedString().equalsIgnoreCase(STRINGS[10]) == true) {

							GeneralName cHoice = (GeneralName) certificateSequence.elementAt(1);
							if (cHoice.getType() == 6) {
								toRet.add(((IA5String) cHoice.getValue()).toString());
							}
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return toRet;
	}
	
	/**
	 * Collects type 6 GeneralName strings from each element's [0] field when it holds the
	 * name-list alternative. Any exception, including a missing [0] field, is printed and stops
	 * the scan, leaving the names found up to that point.
	 */
	public static List<String> extractSignerNames(org.mozilla.jss.pkix.cert.Extension signedData)  {
		List<String> toRet = new ArrayList<String>();
		boolean hasCertificate = signedData.getExtnId().toDottedString().equals(STRINGS[35]);
		if (hasCertificate == true) {
			try {
	
				SEQUENCE.OF_Template signerEnc = new SEQUENCE.OF_Template(GeneralName.getTemplate());
				
				CHOICE.Template signerTemplate = new CHOICE.Template();
				signerTemplate.addElement(Tag.get(0L), signerEnc);
				signerTemplate.addElement(Tag.get(1L), new RDN.Template());
	
				SEQUENCE.Template sdTemplate = new SEQUENCE.Template();
				// Each element is a SEQUENCE of three optional explicit fields: [0] is a CHOICE of
				// a SEQUENCE OF GeneralName (tag 0) or an RDN (tag 1), and [1] and [2] are
				// accepted as ANY and never read.
				sdTemplate.addOptionalElement(new EXPLICIT.Template(new Tag(0L), signerTemplate));
				sdTemplate.addOptionalElement(new EXPLICIT.Template(new Tag(1L), org.mozilla.jss.asn1.ANY.getTemplate()));
				sdTemplate.addOptionalElement(new EXPLICIT.Template(new Tag(2L), org.mozilla.jss.asn1.ANY.getTemplate()));
	
				SEQUENCE.OF_Template decoder = new SEQUENCE.OF_Template(sdTemplate);
				SEQUENCE sequence = ((SEQUENCE) decoder.decode(new ByteArrayInputStream(signedData.getExtnValue().toByteArray())));
				
				for (int iter = 0; iter < sequence.size(); ++iter) {
					
					EXPLICIT contentK = (EXPLICIT) ((SEQUENCE) sequence.elementAt(iter)).elementWithTag(new Tag(0L));
					CHOICE content = (CHOICE) contentK.getContent();
					// Elements using the RDN alternative (tag 1) give no names.
					if (content.getTag().getNum() != 0) {
						continue;
					}
					
					SEQUENCE crtSeq2 = (SEQUENCE) content.getValue();
					
					for (int iter2 = 0; iter2 < crtSeq2.size(); iter2++) {
						
						GeneralName crt = (GeneralName) crtSeq2.elementAt(iter2);
						if (crt.getType() == 6) {
							toRet.add(((IA5String) crt.getValue()).toString());
						}
					}
				}
	
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// With two or more names, if the first starts with STRINGS[14] the whole list is
			// reversed, so ["x", "y", "z"] becomes ["z", "y", "x"]; a single name is never
			// reordered.
			if (toRet.size() > 1 && toRet.get(0).startsWith(STRINGS[14]) == true) {
				Collections.reverse(toRet);
			}
		}
		return toRet;
	}
	/**
	 * Returns a three-element SEQUENCE: the given info, an AlgorithmIdentifier for OID STRINGS[30]
	 * with no parameters, and data wrapped as a BIT STRING with zero unused bits.
	 */
	public static SEQUENCE buildContentInfo(CertificationRequestInfo signerInfo, byte[] data) {
		org.mozilla.jss.asn1.BIT_STRING sData = new org.mozilla.jss.asn1.BIT_STRING(data, 0);
		SEQUENCE contentInfo = new SEQUENCE();
		contentInfo.addElement(signerInfo);
		contentInfo.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[30]), null));
		contentInfo.addElement(sData);
		return contentInfo;
	}
	
	/**
	 * Same three-element layout as buildContentInfo; only the algorithm OID differs (STRINGS[34]).
	 */
	public static SEQUENCE buildEnvelope(CertificationRequestInfo signerInfo, byte[] data) {
		org.mozilla.jss.asn1.BIT_STRING sData = new org.mozilla.jss.asn1.BIT_STRING(data, 0);
		SEQUENCE contentInfo = new SEQUENCE();
		contentInfo.addElement(signerInfo);
		contentInfo.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[34]), null));
		contentInfo.addElement(sData);
		return contentInfo;
	}
	
	/**
	 * Wraps parameters in a SET, pairs it with OID STRINGS[12] in a SEQUENCE, wraps that in a
	 * one-element SEQUENCE, and passes version 0, digestOID, the key info and this wrapper to the
	 * CertificationRequestInfo constructor. Any exception is printed and null is returned.
	 */
	public static CertificationRequestInfo createSigner(SubjectPublicKeyInfo providerCertificate, org.mozilla.jss.pkix.primitive.Name digestOID, SEQUENCE parameters) {
		CertificationRequestInfo toRet = null;
		try {
	
			INTEGER versionLongInt = new INTEGER(0L);
	
			SET certList = new SET();
			
			// A null parameters value becomes an empty SEQUENCE, so the SET always holds exactly
			// one element.
			if (parameters == null)
				parameters = new SEQUENCE();
			certList.addElement(parameters);
			
			SEQUENCE certification = new SEQUENCE();
			certification.addElement(new OBJECT_IDENTIFIER(STRINGS[12]));
			certification.addElement(certList);
			
			SEQUENCE signerIdentifierSequence = new SEQUENCE();
			signerIdentifierSequence.addElement(certification);
	 		
			toRet = new CertificationRequestInfo(versionLongInt, digestOID, providerCertificate, signerIdentifierSequence);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return toRet;
	}
	
	/**
	 * Returns a CertificationRequestInfo with version 0, or null when construction throws; that
	 * exception is swallowed without being printed.
	 */
	public static CertificationRequestInfo createDefaultSigner(SubjectPublicKeyInfo providerCertificate, org.mozilla.jss.pkix.primitive.Name digestOID) {
		CertificationRequestInfo toRet = null;
		try {
	
			INTEGER versionLongInt = new INTEGER(0L);
	
			SET certList = new SET();
			SEQUENCE issuerAndSerial = new SEQUENCE();
			certList.addElement(issuerAndSerial);
			
			SEQUENCE certification = new SEQUENCE();
			certification.addElement(new OBJECT_IDENTIFIER(STRINGS[0]));
			certification.addElement(certList);
			
			SEQUENCE signerIdentifierSequence = new SEQUENCE();
			signerIdentifierSequence.addElement(certification);
			
			// The fourth argument is a fresh empty SEQUENCE.
			toRet = new CertificationRequestInfo(versionLongInt, digestOID, providerCertificate, new SEQUENCE());
		}
		catch (Exception e) {}
		return toRet;
	}
	
	/**
	 * Builds the same structure as createSigner with OID STRINGS[12]; the signerInfo key info is
	 * passed as the third constructor argument.
	 */
	public static CertificationRequestInfo createSignerFromKey(SubjectPublicKeyInfo signerInfo, org.mozilla.jss.pkix.primitive.Name digestOID, SEQUENCE parameters) {
		
		CertificationRequestInfo toRet = null;
		try {
	
			INTEGER versionLongInt = new INTEGER(0L);
	
			SET certList = new SET();
			
			if (parameters == null)
				parameters = new SEQUENCE();
			certList.addElement(parameters);
			
			SEQUENCE certification = new SEQUENCE();
			certification.addElement(new OBJECT_IDENTIFIER(STRINGS[12]));
			certification.addElement(certList);
			
			SEQUENCE signerIdentifierSequence = new SEQUENCE();
			signerIdentifierSequence.addElement(certification);
	 		
			toRet = new CertificationRequestInfo(versionLongInt, digestOID, signerInfo, signerIdentifierSequence);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return toRet;
	}

	/**
	 * Hashes data with SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512 in that order and prints each
	 * result after its label, as Base64 when useBase64 is true and as hex otherwise. A failure is
	 * printed and the remaining digests are skipped.
	 */
	public static void printDigests(byte[] data, boolean useBase64) {
		try {
			PublicProvider provider = new PublicProvider();
			byte[] dig = provider.hashMessage(data, SupportedDigestAlgorithm.SHA1);
			if (useBase64 == true)
				System.out.println(STRINGS[13] + provider.binToB64(dig));
			else
				System.out.println(STRINGS[19] + ByteArrayUtil.toHexString(dig));

			dig = provider.hashMessage(data, SupportedDigestAlgorithm.SHA224);
			if (useBase64 == true)
				System.out.println(STRINGS[31] + provider.binToB64(dig));
			else
				System.out.println(STRINGS[25] + ByteArrayUtil.toHexString(dig));

			dig = provider.hashMessage(data, SupportedDigestAlgorithm.SHA256);
			if (useBase64 == true)
				System.out.println(STRINGS[36] + provider.binToB64(dig));
			else
				System.out.println(STRINGS[24] + ByteArrayUtil.toHexString(dig));

			dig = provider.hashMessage(data, SupportedDigestAlgorithm.SHA384);
			if (useBase64 == true)
				System.out.println(STRINGS[33] + provider.binToB64(dig));
			else
				System.out.println(STRINGS[29] + ByteArrayUtil.toHexString(dig));

			dig = provider.hashMessage(data, SupportedDigestAlgorithm.SHA512);
			if (useBase64 == true)
				System.out.println(STRINGS[6] + provider.binToB64(dig));
			else
				System.out.println(STRINGS[1] + ByteArrayUtil.toHexString(dig));
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Prints a heading and then the digests of the plain serialized node, followed by six
	 * canonical forms: inclusive C14N, exclusive C14N and C14N 1.1, each without and with
	 * comments. Strings are turned into bytes with the charset named in the table. The first
	 * failure is printed and ends the remaining output.
	 */
	public static void printCanonicalForms(Node doc, boolean useBase64) {
		try {
			System.out.println(STRINGS[23]);
			printDigests(XmlSerializer.serializeNode(doc), useBase64);
			String str = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, doc);
			System.out.println(STRINGS[3]);
			printDigests(str.getBytes(STRINGS[7]), useBase64);
			str = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, doc);
			System.out.println(STRINGS[15]);
			printDigests(str.getBytes(STRINGS[26]), useBase64);
	
			str = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, doc);
			System.out.println(STRINGS[32]);
			printDigests(str.getBytes(STRINGS[26]), useBase64);
	
			str = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, doc);
			System.out.println(STRINGS[17]);
			printDigests(str.getBytes(STRINGS[26]), useBase64);
	
			str = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N11_OMMIT_COMMENTS, doc);
			System.out.println(STRINGS[8]);
			printDigests(str.getBytes(STRINGS[26]), useBase64);
	
			str = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N11_WITH_COMMENTS, doc);
			System.out.println(STRINGS[28]);
			printDigests(str.getBytes(STRINGS[26]), useBase64);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps each authenticated attribute's first value to a property. A repeated attribute type
	 * overwrites the earlier entry, and an empty attribute set gives empty Properties; exceptions
	 * from decoding propagate to the caller.
	 */
	public static Properties parseAttributes(org.mozilla.jss.pkcs7.SignerInfo ec) throws Exception {
		Properties props = new Properties();
		SET extensions = ec.getAuthenticatedAttributes();
	 	for (int iter = 0; iter < extensions.size(); ++iter) {
	 		org.mozilla.jss.pkcs7.Attribute ext = (org.mozilla.jss.pkcs7.Attribute) extensions.elementAt(iter);
			org.mozilla.jss.asn1.ASN1Value seqData = ext.getValues().elementAt(0);
			if (ext.getType().equals(new OBJECT_IDENTIFIER(STRINGS[37])) == true) {
				// The value is held as a generic ASN1Value, so it is DER-encoded and decoded again
				// with the specific template to get a typed object.
				OCTET_STRING stringObj = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(seqData));
				props.setProperty(MessageManager.getMessage(STRINGS[4]), ByteUtils.toHexString(stringObj.toByteArray()));
			}
			else if (ext.getType().equals(new OBJECT_IDENTIFIER(STRINGS[21])) == true) {
				GeneralizedTime emailObj = (GeneralizedTime) org.mozilla.jss.asn1.ASN1Util.decode(GeneralizedTime.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(seqData));
				props.setProperty(MessageManager.getMessage(STRINGS[2]), DateUtils.formatDate(emailObj.toDate()));
			}
			else if (ext.getType().equals(new OBJECT_IDENTIFIER(STRINGS[11])) == true) {
				IssuerAndSerialNumber privateObj = (IssuerAndSerialNumber) org.mozilla.jss.asn1.ASN1Util.decode(IssuerAndSerialNumber.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(seqData));
				// The localized pattern receives the issuer in RFC 1485 form as {0} and the serial
				// number as {1}.
				String nvp = MessageFormat.format(MessageManager.getMessage(STRINGS[16]), privateObj.getIssuer().getRFC1485(), privateObj.getSerialNumber().toString());
				props.setProperty(MessageManager.getMessage(STRINGS[20]), nvp);
			}
			else {
				// Unrecognized types are keyed by dotted OID and stored as hex of the value's DER
				// encoding, so no attribute is dropped.
				props.setProperty(ext.getType().toDottedString(), ByteUtils.toHexString(org.mozilla.jss.asn1.ASN1Util.encode(seqData)));
			}
		}
		return props;
	}
	
	/**
	 * Returns the first certificate in signerInfos whose issuer and serial match issuerAndSerial;
	 * elements whose kind is not 0 are skipped.
	 */
	public static org.mozilla.jss.pkix.cert.Certificate findMatchingSigner(SET signerInfos, IssuerAndSerialNumber issuerAndSerial) throws CodedException {
		for (int iter = 0; iter < signerInfos.size(); ++iter) {
			try {
				CertificateChoice av = (CertificateChoice) signerInfos.elementAt(iter);
				if (av.getKind() != 0) {
					continue;
				}
				
				org.mozilla.jss.pkix.cert.Certificate signerInfo = av.getCertificate();
				// Issuers are compared by their RFC 1485 string forms; serial numbers are compared
				// byte by byte, and only if the issuers match.
				boolean success = signerInfo.getInfo().getIssuer().getRFC1485().equals(issuerAndSerial.getIssuer().getRFC1485());
				if (success == true) {
					success = ByteUtils.areEqual(signerInfo.getInfo().getSerialNumber().toByteArray(), issuerAndSerial.getSerialNumber().toByteArray());
					if (success == true) {
						return signerInfo;
					}
				}
			}
			catch (InvalidBERException e) {
				// A BER decoding failure on any element ends the search at once with code 1031,
				// even if a later element would match.
				throw new CodedException(MessageManager.getMessage(STRINGS[9]), 1031);
			}
		}
		// Reached when nothing matches, including an empty set, and reported with code 1032.
		throw new CodedException(MessageManager.getMessage(STRINGS[5]), 1032);
	}

}
