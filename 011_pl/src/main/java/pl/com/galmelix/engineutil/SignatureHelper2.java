/*
 * Reads URL lists out of certificate extensions, builds and parses ASN.1 structures for request
 * info and signer attributes, finds a certificate by issuer and serial number, and prints digests
 * of data and XML for diagnosis. Every method is static and keeps no state of its own; the one
 * shared value is the strings table, which a static initializer fills once at class load by
 * unmasking packed text. Every identifier, label, message key and charset name the methods compare
 * or print comes from that table by index. The three extraction methods decode the extension value
 * with JSS templates, filter by identifier, keep only names of kind 6 and catch every failure.
 * printCanonicalForms passes several byte renderings of one node to printDigests.
 */
package pl.com.galmelix.engineutil;

import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.encoding.TaggedValue;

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
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkix.primitive.RDN;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlUtils;

/**
 * Holds no instance state; all members are static, so the class is used without creating objects.
 */
public class SignatureHelper2
{
	/**
	 * Collects the URI names of the access descriptions whose access method
	 * matches, provided the extension is of the expected kind.
	 */
	public static List<String> extractAccessUrls(org.mozilla.jss.pkix.cert.Extension ci)
	{
		// One access description is an identifier followed by a name read with AlgorithmId's
		// decoder; the extension value is decoded as a SEQUENCE OF such pairs.
		SEQUENCE.Template ASN1ANI = new SEQUENCE.Template();
		ASN1ANI.addElement(OBJECT_IDENTIFIER.getTemplate());
		ASN1ANI.addElement(AlgorithmId.getDecoder());
		ArrayList<String> accessUrls = new ArrayList<String>();
		// Only an extension whose dotted identifier equals strings[2] is parsed; any other
		// extension gives an empty list.
		if ((ci.getExtnId()).toDottedString().equals(strings[2]))
		{
			try
			{
				SEQUENCE chain =
						(SEQUENCE) new SEQUENCE.OF_Template(ASN1ANI).decode(
								new ByteArrayInputStream(ci
										.getExtnValue()
										.toByteArray()));
				int totalCerts = chain.size();
				AlgorithmId sycStuctSNI;
				SEQUENCE nullfType;
				for (int j = 0; j < totalCerts; j++)
				{
					nullfType = (SEQUENCE) chain.elementAt(j);
					OBJECT_IDENTIFIER root = (OBJECT_IDENTIFIER) nullfType.elementAt(0);
					// Only descriptions whose method identifier equals strings[21], ignoring case,
					// count; e.g. with three descriptions of which one matches and holds a kind 6
					// name, the list gets one entry.
					if ((root != null) &&
							root.toDottedString().equalsIgnoreCase(strings[21]))
					{
						sycStuctSNI = (AlgorithmId) nullfType.elementAt(1);
						// tag 6 marks a URI name
						if (sycStuctSNI.getKind() == 6)
						{
							// The name's value is cast to IA5String, and its text becomes the list
							// entry.
							accessUrls.add(((org.mozilla.jss.asn1.IA5String) sycStuctSNI
									.getValue()).toString());
						}
					}
				}
			}
			catch (Exception e)
			{
				// Errors, including failed casts, are printed and swallowed; URLs added before the
				// failing entry stay in the result, so a partly bad extension yields a partial
				// list, not an exception.
				e.printStackTrace();
			}
		}
		return accessUrls;
	}


	/**
	 * Collects the URI names of the access descriptions with the second
	 * access method, provided the extension is of the expected kind.
	 */
	public static List<String> extractSecondaryAccessUrls(org.mozilla.jss.pkix.cert.Extension ci)
	{
		ArrayList<String> accessUrls = new ArrayList<String>();
		// Same parsing as extractAccessUrls, but the extension must match strings[16] and each
		// access method strings[11].
		SEQUENCE.Template ASN1ANI = new SEQUENCE.Template();
		ASN1ANI.addElement(OBJECT_IDENTIFIER.getTemplate());
		ASN1ANI.addElement(AlgorithmId.getDecoder());
		if ((ci.getExtnId())
				.toDottedString()
				.equals(strings[16]))
		{
			try
			{
				SEQUENCE chain =
						(SEQUENCE) new SEQUENCE.OF_Template(ASN1ANI).decode(
								new ByteArrayInputStream(ci
										.getExtnValue()
										.toByteArray()));
				int totalCerts = chain.size();
				SEQUENCE sequance;
				AlgorithmId sycStuctSNI;
				for (int i = 0; i < totalCerts; i++)
				{
					sequance = (SEQUENCE) chain.elementAt(i);
					OBJECT_IDENTIFIER root = (OBJECT_IDENTIFIER) sequance.elementAt(0);
					// A description counts only if its method equals strings[11], ignoring case;
					// others are skipped even when they hold URI names.
					if ((root != null) &&
							root.toDottedString().equalsIgnoreCase(strings[11]))
					{
						sycStuctSNI = (AlgorithmId) sequance.elementAt(1);
						if (sycStuctSNI.getKind() == 6)
						{
							accessUrls.add(((org.mozilla.jss.asn1.IA5String) sycStuctSNI
									.getValue()).toString());
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return accessUrls;
	}

	/**
	 * Collects the URI names of the full names in the distribution points,
	 * provided the extension is of the expected kind.
	 */
	public static List<String> extractDistributionPointUrls(org.mozilla.jss.pkix.cert.Extension ci)
	{
		// Parsing runs only for the extension identified by strings[5]; otherwise the list stays
		// empty.
		boolean isBigend = ci.getExtnId().toDottedString().equals(strings[5]);
		ArrayList<String> certUrls = new ArrayList<String>();
		if (isBigend)
		{
			try
			{
				// A point name is a choice: tag 0 carries full names as a SEQUENCE OF general
				// names, tag 1 a relative name. Each point has three optional explicit fields, 0
				// to 2; fields 1 and 2 are read as ANY and never used.
				SEQUENCE.OF_Template generalNames = new SEQUENCE.OF_Template(AlgorithmId.getDecoder());
				CHOICE.Template pointName = new CHOICE.Template();
				pointName.addElement(Tag.get(0L), generalNames);
				pointName.addElement(Tag.get(1L), new RDN.Template());
				SEQUENCE.Template aia = new SEQUENCE.Template();
				aia.addOptionalElement(new EXPLICIT.Template(new Tag(0L), pointName));
				aia.addOptionalElement(new EXPLICIT.Template(new Tag(1L), org.mozilla.jss.asn1.ANY.getTemplate()));
				aia.addOptionalElement(new EXPLICIT.Template(new Tag(2L), org.mozilla.jss.asn1.ANY.getTemplate()));
				SEQUENCE aiaSynxList =
						(SEQUENCE) new SEQUENCE.OF_Template(aia).decode(new ByteArrayInputStream(ci
								.getExtnValue()
								.toByteArray()));
				for (int i = 0; i < aiaSynxList.size(); i++)
				{
					// Only field 0 of each point is read, then unwrapped from its EXPLICIT tag to
					// the name choice.
					CHOICE accsDescriptionData =
							(CHOICE) ((EXPLICIT) ((SEQUENCE) aiaSynxList.elementAt(i)).elementWithTag(new Tag(0L))).getContent();
					// Only the full-name alternative is searched; points given by a relative name
					// add nothing.
					if (accsDescriptionData.getTag().getNum() == 0L)
					{
						SEQUENCE usaBitString = (SEQUENCE) accsDescriptionData.getValue();
						for (int g = 0; g < usaBitString.size(); g++)
						{
							AlgorithmId sysStuctSNI = (AlgorithmId) usaBitString.elementAt(g);
							if (sysStuctSNI.getKind() == 6)
							{
								certUrls.add(((org.mozilla.jss.asn1.IA5String) sysStuctSNI.getValue()).toString());
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// When at least two URLs were found and the first starts with strings[31], the order is
		// flipped, e.g. [a, b, c] becomes [c, b, a]; one or zero URLs are returned as they are.
		if (certUrls.size() > 1 && certUrls.get(0).startsWith(strings[31]))
		{
			Collections.reverse(certUrls);
		}
		return certUrls;
	}

	/**
	 * Builds a three-element SEQUENCE: the request info, an algorithm identifier strings[1] with
	 * null parameters, and the given bytes as a BIT STRING with zero unused bits. No signing
	 * happens here; the bytes are used as given.
	 */
	public static SEQUENCE encodeContent(CertificationRequestInfo si,
			byte[] bytes)
	{
		org.mozilla.jss.asn1.BIT_STRING content = new org.mozilla.jss.asn1.BIT_STRING(
				bytes,
				0);
		SEQUENCE contentInfo = new SEQUENCE();
		contentInfo.addElement(si);
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algorithmId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				new OBJECT_IDENTIFIER(strings[1]),
				null);
		contentInfo.addElement(algorithmId);
		contentInfo.addElement(content);
		return contentInfo;
	}

	/**
	 * Same structure as encodeContent; the only difference is the algorithm identifier,
	 * strings[35].
	 */
	public static SEQUENCE encodeAlternativeContent(CertificationRequestInfo si,
			byte[] bytes)
	{
		org.mozilla.jss.asn1.BIT_STRING content = new org.mozilla.jss.asn1.BIT_STRING(
				bytes,
				0);
		SEQUENCE contentInfo = new SEQUENCE();
		contentInfo.addElement(si);
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algorithmId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				new OBJECT_IDENTIFIER(strings[35]),
				null);
		contentInfo.addElement(algorithmId);
		contentInfo.addElement(content);
		return contentInfo;
	}

	/**
	 * Builds request info with version 0, the given name and key info, and one attribute whose
	 * identifier is strings[36] and whose value SET holds the certs sequence.
	 */
	public static CertificationRequestInfo createSignerInfo(SubjectPublicKeyInfo signature,
			org.mozilla.jss.pkix.primitive.Name issuerSN,
			SEQUENCE certs)
	{
		CertificationRequestInfo si = null;
		try
		{
			INTEGER denumString = new INTEGER(0L);
			SET unautedNumbers = new SET();
			// A null certs becomes an empty SEQUENCE, so the attribute's value SET always has
			// exactly one element.
			if (certs == null)
			{
				certs = new SEQUENCE();
			}
			unautedNumbers.addElement(certs);
			SEQUENCE cinCinSi = new SEQUENCE();
			cinCinSi.addElement(new OBJECT_IDENTIFIER(strings[36]));
			cinCinSi.addElement(unautedNumbers);
			SEQUENCE attributes = new SEQUENCE();
			attributes.addElement(cinCinSi);
			si = new CertificationRequestInfo(denumString,
					issuerSN,
					signature,
					attributes);
		}
		catch (Exception e)
		{
			// Any failure is printed and null is returned, so callers must check the result for
			// null.
			e.printStackTrace();
		}
		return si;
	}

	/**
	 * Builds request info with version 0, the given name and key info.
	 */
	public static CertificationRequestInfo createEmptySignerInfo(SubjectPublicKeyInfo signature,
			org.mozilla.jss.pkix.primitive.Name issuerSN)
	{
		CertificationRequestInfo si = null;
		try
		{
			INTEGER denumString = new INTEGER(0L);
			SEQUENCE cins = new SEQUENCE();
			SET unautedNumbers = new SET();
			unautedNumbers.addElement(cins);
			SEQUENCE cinCinSi = new SEQUENCE();
			cinCinSi.addElement(new OBJECT_IDENTIFIER(strings[36]));
			cinCinSi.addElement(unautedNumbers);
			SEQUENCE attributes = new SEQUENCE();
			attributes.addElement(cinCinSi);
			// The request info gets a fresh empty attribute sequence.
			si = new CertificationRequestInfo(denumString,
					issuerSN,
					signature,
					new SEQUENCE());
		}
		catch (Exception e)
		{
		}
		// On failure null is returned without any output, unlike the other builders.
		return si;
	}

	/**
	 * Same as createSignerInfo except the attribute identifier is strings[20].
	 */
	public static CertificationRequestInfo createSignerInfoWithKey(SubjectPublicKeyInfo keySelelct,
			org.mozilla.jss.pkix.primitive.Name issuerSN,
			SEQUENCE certs)
	{
		CertificationRequestInfo si = null;
		try
		{
			INTEGER denumString = new INTEGER(0L);
			SET unautedNumbers = new SET();
			if (certs == null)
			{
				certs = new SEQUENCE();
			}
			unautedNumbers.addElement(certs);
			SEQUENCE cinCinSi = new SEQUENCE();
			cinCinSi.addElement(new OBJECT_IDENTIFIER(strings[20]));
			cinCinSi.addElement(unautedNumbers);
			SEQUENCE attributes = new SEQUENCE();
			attributes.addElement(cinCinSi);
			si = new CertificationRequestInfo(denumString,
					issuerSN,
					keySelelct,
					attributes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return si;
	}

	/**
	 * Turns the attributes into displayable properties; unknown attributes are
	 * keyed by their identifier.
	 */
	public static Properties parseAttributes(org.mozilla.jss.pkcs7.SignerInfo attrib) throws Exception
	{
		// Keys for known attribute types are looked up through MessageManager, so they follow its
		// messages; values are text.
		Properties retVal = new Properties();
		SET attributes = attrib.getAuthenticatedAttributes();
		for (int k = 0; k < attributes.size(); k++)
		{
			org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute) attributes.elementAt(k);
			// Only the first value of each attribute is read; further values are ignored.
			org.mozilla.jss.asn1.ASN1Value attributeValue = attr.getValues().elementAt(0);
			if (attr.getType()
					.equals(new OBJECT_IDENTIFIER(strings[10])))
			{
				// The value arrives as a generic ASN1Value, so it is encoded and decoded again
				// with the concrete template to get a typed object.
				OCTET_STRING messageDgest =
						(OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING
								.getTemplate(),
								org.mozilla.jss.asn1.ASN1Util
										.encode(attributeValue));
				retVal.setProperty(MessageManager.getMessage(strings[27]),
						ByteUtils.toHexString(messageDgest.toByteArray()));
			}
			else if (attr.getType()
					.equals(new OBJECT_IDENTIFIER(strings[0])))
			{
				GeneralizedTime signingTime =
						(GeneralizedTime) org.mozilla.jss.asn1.ASN1Util.decode(GeneralizedTime
								.getTemplate(),
								org.mozilla.jss.asn1.ASN1Util
										.encode(attributeValue));
				retVal.setProperty(MessageManager.getMessage(strings[29]),
						DateUtils.formatDate(signingTime.toDate()));
			}
			else if (attr.getType()
					.equals(new OBJECT_IDENTIFIER(strings[24])))
			{
				// The value is decoded as IssuerAndSerialNumber; the issuer text and the serial
				// number are passed to the pattern strings[25] as its first and second arguments.
				IssuerAndSerialNumber signingCertificateV2 =
						(IssuerAndSerialNumber) org.mozilla.jss.asn1.ASN1Util.decode(IssuerAndSerialNumber
								.getTemplate(),
								org.mozilla.jss.asn1.ASN1Util
										.encode(attributeValue));
				String issuerName = NameStrings.text(signingCertificateV2.getIssuer());
				String serialNo = signingCertificateV2.getSerialNumber().toString();
				retVal.setProperty(MessageManager.getMessage(strings[3]),
						MessageFormat.format(MessageManager.getMessage(strings[25]),
								issuerName,
								serialNo));
			}
			else
			{
				// Unknown types use the dotted identifier as key and the hex of the value's
				// encoding as text; a repeated type overwrites the earlier entry.
				retVal.setProperty(attr.getType().toDottedString(),
						ByteUtils.toHexString(org.mozilla.jss.asn1.ASN1Util
								.encode(attributeValue)));
			}
		}
		// Decoding failures are not caught here; they reach the caller through the declared
		// throws.
		return retVal;
	}

	/**
	 * Finds the certificate whose issuer and serial number match the given
	 * ones; only entries of type 0 are considered.
	 */
	public static org.mozilla.jss.pkix.cert.Certificate findMatchingCertificate(SET certs,
			IssuerAndSerialNumber signInfo)
			throws EngineStateException
	{

		// Entries are checked in set order and the first match is returned.
		for (int i = 0; i < certs.size(); i++)
		{
			TaggedValue cryptoCert = null;
			cryptoCert = (TaggedValue) certs.elementAt(i);
			// Entries with a variant other than 0 are skipped before their header is read.
			if (cryptoCert.getVariant() != 0)
			{
				continue;
			}
			org.mozilla.jss.pkix.cert.Certificate cmsCert = cryptoCert.getHeader();
			// Issuers are compared by their rendered text, so encodings that render to the same
			// text count as equal.
			if (NameStrings.text(cmsCert.getInfo()
					.getIssuer())
					.equals(NameStrings.text(signInfo.getIssuer())))
			{
				// Serial numbers are compared byte by byte, as produced by toByteArray on both
				// sides.
				if (ByteUtils.areEqual(cmsCert.getInfo()
						.getSerialNumber()
						.toByteArray(),
						signInfo
								.getSerialNumber()
								.toByteArray()))
				{
					return cmsCert;
				}
			}
		}
		// Reached when nothing matches, including an empty set; the error carries code 1032.
		throw new EngineStateException(MessageManager.getMessage(strings[13]),
				1032);
	}

	/**
	 * Prints the digests of the data to standard output, in Base64 when
	 * verbosity is set and in hex otherwise.
	 *
	 * @param data
	 * @param verbosity
	 */
	public static void printDigests(byte[] data,
			boolean verbosity)
	{
		try
		{
			// A new provider is created on each call.
			PublicProvider p = new PublicProvider();
			// Five digests are printed in a fixed order, SHA-1, SHA-224, SHA-256, SHA-384 and
			// SHA-512, each line prefixed with a label from strings.
			byte[] digest = p.hashMessage(data,
					SupportedDigestAlgorithm.SHA1);
			if (verbosity)
			{ System.out.println(strings[6] + p.binToB64(digest));}
			else
			{ System.out.println(strings[32] + ByteArrayUtil.toHexString(digest));}
			digest = p.hashMessage(data,
					SupportedDigestAlgorithm.SHA224);
			if (verbosity)
			{ System.out.println(strings[22] + p.binToB64(digest));}
			else
			{ System.out.println(strings[14] + ByteArrayUtil.toHexString(digest));}
			digest = p.hashMessage(data,
					SupportedDigestAlgorithm.SHA256);
			if (verbosity)
			{ System.out.println(strings[33] + p.binToB64(digest));}
			else
			{ System.out.println(strings[19] + ByteArrayUtil.toHexString(digest));}
			digest = p.hashMessage(data,
					SupportedDigestAlgorithm.SHA384);
			if (verbosity)
			{ System.out.println(strings[4] + p.binToB64(digest));}
			else
			{ System.out.println(strings[8] + ByteArrayUtil.toHexString(digest));}
			digest = p.hashMessage(data,
					SupportedDigestAlgorithm.SHA512);
			if (verbosity)
			{ System.out.println(strings[30] + p.binToB64(digest));}
			else
			{ System.out.println(strings[9] + ByteArrayUtil.toHexString(digest));}
		}
		catch (Exception e)
		{
			// A failure stops the remaining digests; lines already printed stay on standard
			// output.
			e.printStackTrace();
		}
	}

	/**
	 * Prints the digests of the node and of each of its canonical forms.
	 *
	 * @param node
	 * @param verbosity
	 */
	public static void printCanonicalForms(Node node,
			boolean verbosity)
	{
		try
		{
			// The first rendering is the plain serialization of the node, with no
			// canonicalization.
			System.out.println(strings[17]);
			byte[] canntcalizedBinary = DomSerializer.serialize(node);
			printDigests(canntcalizedBinary,
					verbosity);
			String canonicalRep =
					XmlUtils
							.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS,
									node);
			System.out.println(strings[7]);
			// The bytes of this form use the charset named by strings[28]; the later forms use
			// strings[37].
			printDigests(canonicalRep.getBytes(strings[28]),
					verbosity);
			canonicalRep =
					XmlUtils
							.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS,
									node);
			System.out.println(strings[18]);
			printDigests(canonicalRep.getBytes(strings[37]),
					verbosity);
			canonicalRep =
					XmlUtils
							.canonicalizeToString(CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS,
									node);
			System.out.println(strings[23]);
			printDigests(canonicalRep.getBytes(strings[37]),
					verbosity);
			canonicalRep =
					XmlUtils
							.canonicalizeToString(CanonicalizationMethods.C14N_EXC_WITH_COMMENTS,
									node);
			System.out.println(strings[26]);
			printDigests(canonicalRep.getBytes(strings[37]),
					verbosity);
			canonicalRep =
					XmlUtils
							.canonicalizeToString(CanonicalizationMethods.C14N11_OMMIT_COMMENTS,
									node);
			System.out.println(strings[15]);
			printDigests(canonicalRep.getBytes(strings[37]),
					verbosity);
			canonicalRep =
					XmlUtils
							.canonicalizeToString(CanonicalizationMethods.C14N11_WITH_COMMENTS,
									node);
			System.out.println(strings[34]);
			printDigests(canonicalRep.getBytes(strings[37]),
					verbosity);
		}
		catch (Exception e)
		{
			// An unsupported charset name or a canonicalization error ends the run here, and the
			// later forms are not printed.
			e.printStackTrace();
		}
	}

	/**
	 * Filled once by the static initializer; every method relies on fixed positions in it.
	 */
	private static final String[] strings;

	static
	{
		// The table has room for 38 entries; the two pools together must not hold more, or the
		// store into decoded fails.
		String[] decoded = new String[38];
		int count = 0;
		// two pools of length-prefixed entries, each unmasked with its own key
		String pool = "";
		int poolLength = "".length();
		// The first entry of a pool has this fixed length; each later entry's length is read from
		// the character just before it.
		int entryLength = 20;
		int key = 47;
		boolean lastPool = false;
		int pos = -1;
		while (true)
		{
			pos++;
			// pos points at the first character of the current entry.
			char[] chars = pool.substring(pos, pos + entryLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				// The mask depends on the position inside the entry modulo 7 and restarts at each
				// entry; e.g. index 8 gives 8 % 7 = 1, mask 47, and with key 47 the XOR is 0, so
				// that character stays unchanged.
				switch (index % 7)
				{
					case 0:
						mask = 24;
						break;
					case 1:
						mask = 47;
						break;
					case 2:
						mask = 68;
						break;
					case 3:
						mask = 75;
						break;
					case 4:
						mask = 72;
						break;
					case 5:
						mask = 15;
						break;
					default:
						mask = 115;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			// Entries are interned, so equal literals elsewhere share the same instance.
			decoded[count++] = new String(chars).intern();
			// Afterwards pos points at the length character of the next entry; the increment at
			// the top of the loop steps past it.
			pos += entryLength;
			if (pos < poolLength)
			{
				entryLength = pool.charAt(pos);
				continue;
			}
			// The end of the second pool ends the loop.
			if (lastPool)
			{
				break;
			}
			// Switches to the second pool, which has its own first-entry length of 21 and key 119.
			pool = "";
			poolLength = "".length();
			entryLength = 21;
			key = 119;
			lastPool = true;
			pos = -1;
		}
		// The field is assigned only after all entries are decoded.
		strings = decoded;
	}
}
