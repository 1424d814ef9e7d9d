/*
 * Looks up digest entries in a XAdES signature's qualifying-properties template, and reads
 * unauthenticated attributes and embedded content from a CMS SignerInfo. The template lookups walk
 * either the sections or the lists collection. They match each entry by its id or by the Base64
 * SHA-1 hash of its value, then Base64-decode the match. The list methods return identifiers in
 * the form the matching find method accepts. The attribute and content helpers compare types with
 * object identifiers from lookupStrings, which the static initializer fills once at class load.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.timestamp.CmsHelper;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.elements.SignedObject;
import pl.com.galmelix.xml.signing.SignatureBuilder;

public class KeyInfoUtils {

	/**
	 * Indices 0 and 1 hold exception messages, and indices 2, 3 and 4 hold object identifier text;
	 * several methods read this shared table.
	 */
	private static final String[] lookupStrings;

	// Decodes the string table from two packed, xor-masked sources.
	static {
		int j = 0;
		String[] s = new String[5];
		String packed = "";
		int len = packed.length();
		// The first chunk's length comes from this initial value, and each later chunk's length is
		// the char stored just after the chunk before it.
		char segment = '\u0014';
		int i = -1;
		int key = 31;
		boolean last = false;
		for (;;) {
			// Starting from -1, the first increment points at the first chunk; later increments
			// step past that chunk's length char.
			i++;
			char[] c = packed.substring(i, i + segment).toCharArray();
			int k = 0;
			do {
				int cc;
				switch (k % 7) {
				case 0:
					cc = 46;
					break;
				case 1:
					cc = 25;
					break;
				case 2:
					cc = 71;
					break;
				case 3:
					cc = 100;
					break;
				case 4:
					cc = 61;
					break;
				case 5:
					cc = 71;
					break;
				default:
					cc = 123;
					break;
				}
				// The mask combines the source key with one of seven constants chosen by position,
				// so it repeats every seven characters.
				c[k] = ((char) (c[k] ^ (key ^ cc)));
				k++;
			} while (k < c.length);
			// j counts decoded strings across both sources, so together they must yield at most
			// five.
			s[j++] = new String(c).intern();
			// If data remains, the char at i gives the next chunk's length and the loop continues
			// within the same source.
			if ((i += segment) < len) {
				segment = packed.charAt(i);
				continue;
			}
			// The last flag limits decoding to exactly two sources, each with its own first length
			// and key.
			if (last)
				break;
			packed = "";
			len = packed.length();
			segment = '\u0019';
			i = -1;
			key = 65;
			last = true;
		}
		lookupStrings = s;
	}

	/**
	 * Returns the decoded bytes of the first section entry whose id equals keyName, or whose value
	 * hashes to keyName. A null keyName picks the first entry. Absent qualifying properties,
	 * template or sections, or no match, raise NoSuchFieldException.
	 */
	public static byte[] findKeyValue(XadesSignature document, String keyName) throws NoSuchFieldException, ProviderException {
		SignatureElement c = SignatureBuilder.getSignatureElement(document);
		int i = 0;
		PublicProvider pp = new PublicProvider();
		if ((c.getQualifyingProperties() != null) && (c.getQualifyingProperties().getTemplate() != null) && (c.getQualifyingProperties().getTemplate().getSections() != null))
			for (; i < c.getQualifyingProperties().getTemplate().getSections().size(); i++) {
				SignedObject h = (SignedObject) c.getQualifyingProperties().getTemplate().getSections().get(i);

				// without a key name the first entry is taken
				if ((keyName == null) || (keyName.equals(h.getDigestValue().getId())))
					return pp.b64ToBin(h.getDigestValue().getValue()); 
				// The hash covers the stored value itself, not its Base64-decoded form, matching
				// the identifiers listCertificateDigests produces.
				String hash = pp.binToB64(pp.hashMessage(h.getDigestValue().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));

				// keyName is non-null here, because a null name already returned on the first
				// entry.
				if (keyName.equals(hash) == true)
					return pp.b64ToBin(h.getDigestValue().getValue());
			}
		throw new NoSuchFieldException(lookupStrings[0]);
	}

	/**
	 * Works like findKeyValue but searches the template's lists, and reports failure with
	 * lookupStrings[1].
	 */
	public static byte[] findKeyValueInList(XadesSignature document, String entry) throws NoSuchFieldException, ProviderException {
		SignatureElement c = SignatureBuilder.getSignatureElement(document);
		int i = 0;
		PublicProvider pp = new PublicProvider();
		if ((c.getQualifyingProperties() != null) && (c.getQualifyingProperties().getTemplate() != null) && (c.getQualifyingProperties().getTemplate().getLists() != null))
			for (; i < c.getQualifyingProperties().getTemplate().getLists().size(); i++) {
				SignedObject h = (SignedObject) c.getQualifyingProperties().getTemplate().getLists().get(i);

				// without an entry name the first entry is taken
				if ((entry == null) || (entry.equals(h.getDigestValue().getId())))
					return pp.b64ToBin(h.getDigestValue().getValue()); 
				String hash = pp.binToB64(pp.hashMessage(h.getDigestValue().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));

				if (entry.equals(hash) == true)
					return pp.b64ToBin(h.getDigestValue().getValue());
			}
		throw new NoSuchFieldException(lookupStrings[1]);
	}

	/**
	 * Yields one identifier per section entry, in order: the id, or the Base64 SHA-1 of the value
	 * when the id is null. Absent template parts give an empty array.
	 */
	public static String[] listCertificateDigests(XadesSignature document) throws NoSuchFieldException, ProviderException {
		List<String> r = new ArrayList<String>();
		int i = 0;
		PublicProvider pp = null;
		SignatureElement c = SignatureBuilder.getSignatureElement(document);
		if ((c.getQualifyingProperties() != null) && (c.getQualifyingProperties().getTemplate() != null) && (c.getQualifyingProperties().getTemplate().getSections() != null))
			for (; i < c.getQualifyingProperties().getTemplate().getSections().size(); i++) {
				SignedObject h = (SignedObject) c.getQualifyingProperties().getTemplate().getSections().get(i);
				String id = h.getDigestValue().getId();

				if (id == null) {
					// The provider is created only once an entry lacks an id.
					if (pp == null)
						pp = new PublicProvider();
					id = pp.binToB64(pp.hashMessage(h.getDigestValue().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
				}
				r.add(id);
			}
		return r.toArray(new String[r.size()]);
	}

	/**
	 * The counterpart of listCertificateDigests over the template's lists, producing names for
	 * findKeyValueInList.
	 */
	public static String[] listKeyValues(XadesSignature document) throws NoSuchFieldException, ProviderException {
		List<String> r = new ArrayList<String>();
		int i = 0;
		PublicProvider pp = null;
		SignatureElement c = SignatureBuilder.getSignatureElement(document);
		if ((c.getQualifyingProperties() != null) && (c.getQualifyingProperties().getTemplate() != null) && (c.getQualifyingProperties().getTemplate().getLists() != null))
			for (; i < c.getQualifyingProperties().getTemplate().getLists().size(); i++) {
				SignedObject h = (SignedObject) c.getQualifyingProperties().getTemplate().getLists().get(i);
				String id = h.getDigestValue().getId();

				if (id == null) {
					if (pp == null)
						pp = new PublicProvider();
					id = pp.binToB64(pp.hashMessage(h.getDigestValue().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
				}
				r.add(id);
			}
		return r.toArray(new String[r.size()]);
	}

	/**
	 * Reads the unauthenticated attribute at the decimal position index, but only if its type
	 * matches lookupStrings[2]. The first value is returned as OCTET STRING content, or as raw DER
	 * otherwise. It gives null for an out-of-range position or a different type. Any exception,
	 * including a non-numeric index, becomes EngineException code 1033.
	 */
	public static byte[] extractAttributeBytes(SignerInfo signerInfo, String index) throws EngineException, InvalidBERException {
		try {
			OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(lookupStrings[2]);

			SET attributes = signerInfo.getUnauthenticatedAttributes();
			for (int i = 0; i < attributes.size(); i++) {
				// index is reparsed on every pass; a NumberFormatException falls to the outer
				// catch.
				if (i != Integer.parseInt(index))
					continue;
				Attribute attribute = (Attribute) attributes.elementAt(i);
				if (attribute.getType().equals(oid) == false)
					continue;
				org.mozilla.jss.asn1.ASN1Value v = attribute.getValues().elementAt(0);
		
				try {
					// Encoding and then decoding against the OCTET_STRING template tests the
					// value's type; a mismatch throws and drops to the raw-encoding branch.
					return ((OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(v))).toByteArray();
				} catch (Exception e) {
					// not an octet string: return the raw encoding
					ByteArrayOutputStream os = new ByteArrayOutputStream();
			
					v.encode(os);
					return os.toByteArray();
				}
			}
			return null;
		} catch (Exception e) {
			throw new EngineException(lookupStrings[0], 1033);
		}
	}

	/**
	 * Returns, as decimal strings, the positions of attributes whose type matches
	 * lookupStrings[4]. These are the same index form that extractAttributeBytes parses.
	 */
	public static String[] listAttributeIndices(SignerInfo signerInfo) {
		List<String> indices = new ArrayList<String>();
		OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(lookupStrings[4]);
		SET attributes = signerInfo.getUnauthenticatedAttributes();
		if (attributes == null)
			return indices.toArray(new String[0]);
		for (int i = 0; i < attributes.size(); i++) {
			Attribute attribute = (Attribute) attributes.elementAt(i);

			if (attribute.getType().equals(oid) == false)
				continue;
			indices.add(String.valueOf(i));
		}
		return indices.toArray(new String[indices.size()]);
	}

	/**
	 * Delegates parsing entirely to SignatureHelper.
	 */
	public static TimeStampInfoWrapper parseCertificate(byte[] input) throws ErrorCodeException {
		return SignatureHelper.parseSignatureInfo(input);
	}

	/**
	 * When the content type matches lookupStrings[3], this finds the signer certificate by issuer
	 * and serial number and decodes the content octets as TbsCertList to fill the wrapper. It
	 * returns null on a type mismatch or null decode. Any exception is printed, and null is
	 * returned then too.
	 */
	public static TimeStampInfoWrapper parseSignerInfo(SignerInfo signerInfo) {
		TimeStampInfoWrapper certificateInfo = null;

		try {
			org.mozilla.jss.pkcs7.ContentInfo ts = CmsHelper.getSignedData(signerInfo).getContentInfo();
		
			if (ts.getContentType().equals(new OBJECT_IDENTIFIER(lookupStrings[3])) == true) {
				org.mozilla.jss.pkix.cert.Certificate ch = CmsHelper.findCertificate(CmsHelper.getSignedData(signerInfo).getCertificates(), signerInfo.getIssuerAndSerialNumber());

				OCTET_STRING eci = (OCTET_STRING) ts.getInterpretedContent();
				TbsCertList ti = (TbsCertList) TbsCertList.getDecoder().decode(new ByteArrayInputStream(eci.toByteArray()));

				if (ti != null) {
					certificateInfo = new TimeStampInfoWrapper();
					certificateInfo.setCertificate(ch);
					// The time comes from the decoded structure's issuer field converted with
					// toDate.
					certificateInfo.setTime(ti.getIssuer().toDate());
					certificateInfo.setSubject(ch.getInfo().getIssuer().getRFC1485());
					certificateInfo.setIssuer(ch.getInfo().getSubject().getRFC1485());
					certificateInfo.setSerialNumber(ch.getInfo().getSerialNumber().toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return certificateInfo;
	}

}
