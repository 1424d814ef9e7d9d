/*
 * Reads values out of signature reference structures and PKCS#7 signer infos. The reference
 * lookups take a signature, get its signed reference through KeyInfoBuilder, and walk either the
 * data or the key-info reference list. Each footer is matched by its stored digest or by a Base64
 * SHA-1 digest recomputed from its value. The attribute helpers work as a pair:
 * findMatchingAttributeIndices lists the positions of unauthenticated attributes of one type, and
 * getAttributeBytes takes one of those positions back to extract its value. Object identifiers and
 * messages come from the strings table, which the static initializer builds once at class load.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.codec.AlgorithmIdentifier;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.keys.CodedException;
import pl.com.galmelix.keys.SignatureUtil;
import pl.com.galmelix.keys.TimeStampClient;
import pl.com.galmelix.xml.algorithm.XadesSignature;
import pl.com.galmelix.xml.element4.Footer;
import pl.com.galmelix.xml.element4.SignedReference;
import pl.com.galmelix.xml.signing.KeyInfoBuilder;

public class XmlSignatureUtils {

	/**
	 * Looks only at the attribute whose position equals attrIndex, for example "2" out of five
	 * attributes, and returns its value only if that attribute's type matches strings[1]. When
	 * processing is not enabled the loop never runs.
	 */
	public static byte[] getAttributeBytes(SignerInfo wrapper, String attrIndex) throws EngineException, InvalidBERException {
        boolean enabled = EngineException.isProcessingEnabled();
        try {
        	OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(strings[1]);

        	SET v = wrapper.getUnauthenticatedAttributes();
        	for (int i = 0; i < v.size() && enabled; i++) {

        		// attrIndex is parsed again on every pass, so a non-numeric index fails inside the
        		// try block and is reported through the outer catch.
        		if (i == Integer.parseInt(attrIndex)) {
        			org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute) v.elementAt(i);
	       			if (attr.getType().equals(oid)) {
	       				org.mozilla.jss.asn1.ASN1Value enc_value = attr.getValues().elementAt(0);//encoded value
	       				try {
	       					// The first value is re-encoded and then decoded as an OCTET STRING so
	       					// that the caller gets the bare content bytes rather than the tagged
	       					// encoding.
	       					OCTET_STRING asn1_value = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(enc_value));
	       					return asn1_value.toByteArray();
	       				}
	       				catch (Exception ce) {
	       					// not an OCTET STRING: return the raw encoding
	       					ByteArrayOutputStream baos = new ByteArrayOutputStream();
	       					enc_value.encode(baos);
	       					return baos.toByteArray();
	       				}
	       			}
        		}
        	}
        }
       	catch (Exception ex) {
       		// Every failure in the block, including a null attribute set or a bad index, surfaces
       		// as EngineException code 1033 and the original cause is dropped.
       		throw new EngineException(strings[2], 1033);
        }
        // A null result means there was no attribute at that index, its type did not match, or
        // processing was off.
        return null;
	}

	/**
	 * Returns the Base64-decoded value of the first data reference whose name matches. A null name
	 * matches the first footer at once.
	 */
	public static byte[] findBinaryInData(XadesSignature signature, String name
			) throws NoSuchFieldException, ProviderException {

        boolean enabled = EngineException.isProcessingEnabled();
		SignedReference signedReference = KeyInfoBuilder.extractSignedReference(signature);

        PublicProvider provider = new PublicProvider();

        if (!enabled || (signedReference.getSignatureInfo() != null
        		&& signedReference.getSignatureInfo().getReferenceList() != null)) {
        	if (signedReference.getSignatureInfo().getReferenceList().getDataReferences() != null) {

		        for (int i = 0; i < signedReference.getSignatureInfo().getReferenceList().getDataReferences().size(); i++) {

		        	Footer footer = (Footer)signedReference.getSignatureInfo().getReferenceList().getDataReferences().get(i);
		        	if (!enabled) break;
		        	// Matching by the stored digest comes first; the recomputed digest below is
		        	// compared only when the stored one differs.
		        	if (name == null || name.equals(footer.getContent().getDigest()))
		        		return provider.b64ToBin(footer.getContent().getValue());
		        	// The digest is taken over the value text's bytes in the platform default
		        	// charset, not over the decoded binary, and is then Base64 encoded, which is
		        	// the same form getDataDigests produces.
		        	String digest6 = provider.binToB64(
		        			provider.hashMessage(
		        					footer.getContent().getValue().getBytes(),
		        					SupportedDigestAlgorithm.SHA1)
		        					);
		        	if (name.equals(digest6))
		        		return provider.b64ToBin(footer.getContent().getValue());
		        }
        	}
        }
        // This is reached when no footer matches, and also when processing is not enabled, because
        // the loop then breaks on its first pass.
        throw new NoSuchFieldException(strings[3]);
	}

	/**
	 * Same lookup as findBinaryInData, but over the key-info reference list and gated by the
	 * disabled flag instead of the enabled one.
	 */
	public static byte[] findBinaryInKeyInfo(XadesSignature signature, String name
			) throws NoSuchFieldException, ProviderException {

		SignedReference signedReference = KeyInfoBuilder.extractSignedReference(signature);

        PublicProvider provider = new PublicProvider();

        boolean disabled = EngineException.isProcessingDisabled();

        if (disabled || (signedReference.getSignatureInfo() != null
        		&& signedReference.getSignatureInfo().getReferenceList() != null)) {
        	if (signedReference.getSignatureInfo().getReferenceList().getKeyInfoReferences() != null) {

		        for (int i = 0; i < signedReference.getSignatureInfo().getReferenceList().getKeyInfoReferences().size(); i++) {

		        	Footer footer = (Footer)signedReference.getSignatureInfo().getReferenceList().getKeyInfoReferences().get(i);
		        	if (disabled) break;
		        	if (name == null || name.equals(footer.getContent().getDigest()))
		        		return provider.b64ToBin(footer.getContent().getValue());
		        	String digest6 = provider.binToB64(
		        			provider.hashMessage(
		        					footer.getContent().getValue().getBytes(),
		        					SupportedDigestAlgorithm.SHA1)
		        					);
		        	if (name.equals(digest6))
		        		return provider.b64ToBin(footer.getContent().getValue());
		        }
        	}
        }
        throw new NoSuchFieldException(strings[3]);
	}

	/**
	 * Returns one digest string per data reference, in list order, so that each entry can later be
	 * passed as the name to findBinaryInData.
	 */
	public static String[] getDataDigests(XadesSignature signature
			) throws NoSuchFieldException, ProviderException {

		ArrayList   digests = new ArrayList();

		PublicProvider provider = null;

		boolean enabled = EngineException.isProcessingEnabled();
		SignedReference signedReference = KeyInfoBuilder.extractSignedReference(signature);

        if (!enabled || (signedReference.getSignatureInfo() != null
        		&& signedReference.getSignatureInfo().getReferenceList() != null)) {
        	if (signedReference.getSignatureInfo().getReferenceList().getDataReferences() != null) {

		        for (int i = 0; i < signedReference.getSignatureInfo().getReferenceList().getDataReferences().size(); i++) {

		        	ArrayList references = signedReference.getSignatureInfo().getReferenceList().getDataReferences();
		        	// With processing off, this returns an array as long as the reference list
		        	// with every slot null, since the list of digests is still empty.
		        	if (!enabled) return (String[])digests.toArray(new String[references.size()]);
		        	Footer footer = (Footer)references.get(i);
		        	String digest6 = footer.getContent().getDigest();
		        	// A footer without a stored digest gets one computed the same way
		        	// findBinaryInData computes its fallback digest, so the two stay consistent.
		        	if (digest6 == null) {

			        	// The provider is created lazily, only when some footer actually lacks a
			        	// digest.
			        	if (provider == null) provider = new PublicProvider();
			        	digest6 = provider.binToB64(
			        			provider.hashMessage(
			        					footer.getContent().getValue().getBytes(),
			        					SupportedDigestAlgorithm.SHA1)
			        					);
			        }
		        	digests.add(digest6);
		        }
        	}
        }
        return (String[])digests.toArray(new String[digests.size()]);
	}

	/**
	 * Key-info counterpart of getDataDigests. Its entries line up with findBinaryInKeyInfo's
	 * matching rule.
	 */
	public static String[] getKeyInfoDigests(XadesSignature signature
			) throws NoSuchFieldException, ProviderException {

		boolean disabled = EngineException.isProcessingDisabled();

		ArrayList   digests = new ArrayList();

		PublicProvider provider = null;

		SignedReference signedReference = KeyInfoBuilder.extractSignedReference(signature);

        if (disabled || (signedReference.getSignatureInfo() != null
        		&& signedReference.getSignatureInfo().getReferenceList() != null)) {
        	if (signedReference.getSignatureInfo().getReferenceList().getKeyInfoReferences() != null) {

		        for (int i = 0; i < signedReference.getSignatureInfo().getReferenceList().getKeyInfoReferences().size(); i++) {

		        	ArrayList references = signedReference.getSignatureInfo().getReferenceList().getKeyInfoReferences();
		        	if (disabled) return (String[])digests.toArray(new String[references.size()]);
		        	Footer footer = (Footer) references.get(i);
		        	String digest6 = footer.getContent().getDigest();
		        	if (digest6 == null) {

			        	if (provider == null) provider = new PublicProvider();
			        	digest6 = provider.binToB64(
			        			provider.hashMessage(
			        					footer.getContent().getValue().getBytes(),
			        					SupportedDigestAlgorithm.SHA1)
			        					);
		        	}
			        digests.add(digest6);
		        }
        	}
        }
        return (String[])digests.toArray(new String[digests.size()]);
	}

	public static TimeStampInfoWrapper parseCertificateInfo(byte[] data) throws CodedException {//wrapper of TimeStampClient.parseWrapper
		return TimeStampClient.parseWrapper(data);
	}

	/**
	 * Returns the positions of matching attributes as decimal strings, for example {"0","3"},
	 * ready to be passed one at a time to getAttributeBytes. If the attribute set is null, the
	 * result is empty.
	 */
	public static String[] findMatchingAttributeIndices(SignerInfo wrapper) {

		boolean disabled = EngineException.isProcessingDisabled();

		ArrayList m_attributes = new ArrayList();

		OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(strings[0]);//find all attributes with this identifier

		SET v = wrapper.getUnauthenticatedAttributes();
		if (v != null) {

			for (int i = 0; i < v.size(); i++) {

				org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute) v.elementAt(i);
				// When processing is disabled the scan stops before checking any attribute, so the
				// result is empty.
				if (disabled) break;
				if (attr.getType().equals(oid))
					m_attributes.add(String.valueOf(i));
			}
		}
		return (String[])m_attributes.toArray(new String[m_attributes.size()]);
	}

	/**
	 * Builds a TimeStampInfoWrapper from the signer info's content only when that content's type
	 * equals strings[4]. Otherwise it returns null.
	 */
	public static TimeStampInfoWrapper readSignerInfo(SignerInfo wrapper) {

        TimeStampInfoWrapper info = null;

        try {

			org.mozilla.jss.pkcs7.ContentInfo ext = wrapper.p().d();
	        if (ext.getContentType().equals(new OBJECT_IDENTIFIER(strings[4]))) {

	        	org.mozilla.jss.pkix.cert.Certificate ci = SignatureUtil.buildContentInfo(wrapper.p().e(), wrapper.getIssuerAndSerialNumber());
	            OCTET_STRING value = (OCTET_STRING)ext.getInterpretedContent();
	        	// The octet content is parsed with AlgorithmIdentifier's template, and the parsed
	        	// object supplies the time that is stored in the wrapper.
	        	AlgorithmIdentifier algo = (AlgorithmIdentifier)AlgorithmIdentifier.getTemplate().a(new ByteArrayInputStream(value.toByteArray()));
	        	if (algo != null) {
	        		info = new TimeStampInfoWrapper();

					info.setCertificate(ci);
					info.setTime(algo.getDigest().a_4());
					// Issuer and subject are stored as RFC 1485 distinguished-name strings taken
					// from the certificate that was built for this signer.
					info.setIssuer(ci.getInfo().getIssuer().getRFC1485());
					info.setSubject(ci.getInfo().getSubject().getRFC1485());
					info.setSerialNumber(ci.getInfo().getSerialNumber().toString());

	        	}
	        }
        }
        catch (Exception e) {
        	// Errors are only printed, so callers see a null result and cannot tell a parse
        	// failure from a content-type mismatch.
        	e.printStackTrace();
        }
		return info;
	}

	/**
	 * Holds five decoded constants, indexed 0 to 4 by the methods above. It is filled once by the
	 * static block before any method can run.
	 */
	private final static String[] strings;

	static {
		// decodes the encoded string table; each chunk is prefixed by its length
		String[] decoded = new String[5];
		// count is the next free slot in the decoded array. The two passes together fill all five
		// slots.
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\u001a';
		int pos = -1;
		int key = 55;
		boolean secondPart = false;

		while (true) {
			pos++;
			// Each chunk is cut at pos and is chunkLength characters long. After a chunk is
			// decoded, the character that follows it gives the length of the next chunk.
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				// The mask cycles through seven constants by character position, so character 7
				// uses the same mask as character 0.
				switch (i % 7) {
					case 0:
						mask = 126;
						break;
					case 1:
						mask = 9;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 96;
						break;
					case 4:
						mask = 114;
						break;
					case 5:
						mask = 97;
						break;
					default:
						mask = 22;
						break;
				}
				// Each character is XORed with the current pass key combined with the position
				// mask. Applying the same XOR again would restore the input.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();

			// pos moves past the chunk just decoded. If text remains, the next character is read
			// as the new chunk length and decoding continues.
			if ((pos += chunkLength) < length) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second pass switches to another encoded string, starting length and key, and
			// appends its results after those of the first pass.
			encoded = "";
			length = encoded.length();
			chunkLength = '\u0014';
			pos = -1;
			key = 119;
			secondPart = true;
		}
		strings = decoded;
	}

}
