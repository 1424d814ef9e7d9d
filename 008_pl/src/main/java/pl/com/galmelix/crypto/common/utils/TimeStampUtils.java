/*
 * Helpers that find Base64 payloads in the footer filter of a parsed XML signature element, either
 * the bindings list or the declarations list, and that pull timestamp data out of a PKCS#7
 * SignerInfo. getBindingDigests and getDeclarationDigests return digests in the same form that
 * findBinaryByDigest and findBinaryInList compare against. findAttributeIndexes returns attribute
 * positions as decimal strings, which is the form the aidx parameter of the two-argument
 * extractTimeStampInfo parses. Exception messages and object identifiers come from lookupStrings,
 * which the static initializer fills once when the class loads.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.x509.CertificateInspector;
import pl.com.galmelix.x509.TimeStampClient;
import pl.com.galmelix.x509.X509Exception;
import pl.com.galmelix.xml.element.Flags;
import pl.com.galmelix.xml.element.NamedElement;
import pl.com.galmelix.xml.model2.Header;
import pl.com.galmelix.xml.signing.XmlSignatureReader;

/**
 * All members are static and keep no state between calls; the only shared data is the
 * lookupStrings table.
 */
public class TimeStampUtils {

	/**
	 * Scans the bindings in list order and returns the first entry whose stored digest, or else
	 * whose computed SHA-1 digest, equals the argument, so with duplicate digests the earliest
	 * entry wins. It throws NoSuchFieldException carrying lookupStrings[1] when the footer, filter
	 * or bindings are absent, when the list is empty, or when nothing matches.
	 */
	public static byte[] findBinaryByDigest(final Header header, final String digest) throws NoSuchFieldException, ProviderException {
        final NamedElement e1 = XmlSignatureReader.readElement(header);
        PublicProvider wrapper = new PublicProvider();
        if (e1.getFooter() != null) {
            if ((e1.getFooter().getFilter() != null) &&
                (e1.getFooter().getFilter().getBindings() != null)) {
                String messageDigest = "";
                Flags currentConstant = null;
                for (int i = 0; i < e1.getFooter().getFilter().getBindings().size(); i++) {
                    currentConstant = (Flags)e1.getFooter().getFilter().getBindings().get(i);
                    if (digest != null) {
                        if (digest.equals(currentConstant.getContent().getDigest())) {
                            return wrapper.b64ToBin(currentConstant.getContent().getValue());
                        }
                        
                        // The hash covers the bytes of the Base64 value text as obtained by
                        // getBytes(), not the decoded binary, and is re-encoded to Base64; a
                        // caller's digest must be computed the same way to match.
                        messageDigest = wrapper.binToB64(wrapper.hashMessage(currentConstant.getContent().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
                        if (digest.equals(messageDigest)) {
                            return wrapper.b64ToBin(currentConstant.getContent().getValue());
                        }
                    } else {
                        // With a null digest no comparison is made, and the first binding's
                        // decoded value is returned.
                        return wrapper.b64ToBin(currentConstant.getContent().getValue());
                    }
                }
            }
        }
        throw new NoSuchFieldException(lookupStrings[1]);
    }

	/**
	 * Delegates to TimeStampClient.readTimeStampInfo and returns its result unchanged.
	 */
	public static TimeStampInfoWrapper parseTimeStampInfo(byte[] tsToken) throws X509Exception {
		TimeStampInfoWrapper timeStampInfo = null;
		timeStampInfo = TimeStampClient.readTimeStampInfo(tsToken);
		return timeStampInfo;
	}
	
	/**
	 * Looks only at the unauthenticated attribute at position aidx, and uses it only if its type
	 * equals the identifier built from lookupStrings[3]. For example, aidx "2" with four
	 * attributes checks element 2 alone. An out-of-range index or a type mismatch returns null. A
	 * non-numeric aidx or a missing attribute set raises an exception that is rethrown as
	 * CryptoException code 1033.
	 */
	public static byte[] extractTimeStampInfo(SignerInfo sd, String aidx) throws CryptoException, InvalidBERException {
		byte[] tgData = null;
		int tgIdx = -1;
		try {
			OBJECT_IDENTIFIER tgOid = new OBJECT_IDENTIFIER(lookupStrings[3]);
		    SET attrSet = sd.getUnauthenticatedAttributes();
		    
		    int idx = 0;
		    while (idx < attrSet.size()) {
		    	if (idx == Integer.parseInt(aidx)) {
		    		Attribute  attr = (Attribute)attrSet.elementAt(idx);
		    		if (attr.getType().equals(tgOid)) {
		    			tgIdx = idx;
		    			break;
		    		}
		    	}
		    	idx++;
			}
			
			if (tgIdx != -1) {
				Attribute attr = (Attribute)attrSet.elementAt(tgIdx);
				// Only the first value of the attribute is used.
				ASN1Value attrVal = attr.getValues().elementAt(0);
			    
			    try {
					// Re-encodes the value and decodes it as an OCTET STRING so that the content
					// octets are returned. If that fails, the catch returns the value's own
					// encoding instead; an error during that fallback reaches the outer catch and
					// becomes CryptoException.
					OCTET_STRING bstr = (OCTET_STRING)ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(attrVal));
					tgData = bstr.toByteArray();
					return tgData;
				} catch (Exception ea) {
					ByteArrayOutputStream atrs = new ByteArrayOutputStream();
		       	    attrVal.encode(atrs);
		       	    tgData = atrs.toByteArray();
					return tgData;
				}
			}			    
		} catch (Exception e) {
			throw new CryptoException(lookupStrings[0], 1033);
		}
		
		return tgData;
	}
	
	
	/**
	 * Returns null unless the content info obtained from sd.p() has the type given by
	 * lookupStrings[2]. The signer certificate is located from that object's certificates by the
	 * issuer and serial number. The content octets are decoded with the TbsCertList decoder, and
	 * the wrapper is filled with the certificate, a time taken from the decoded issuer field, and
	 * the certificate's issuer, subject and serial number. Any exception is printed and null is
	 * returned, so callers must check for null.
	 */
	public static TimeStampInfoWrapper extractTimeStampInfo(SignerInfo sd) {
		TimeStampInfoWrapper tsi = null;
		ContentInfo rawContent;
		OCTET_STRING content;
		try {
			rawContent = sd.p().getContentInfo();
			if (rawContent.getContentType().equals(new OBJECT_IDENTIFIER(lookupStrings[2]))) {
				Certificate timestampSigner = CertificateInspector.newEmptyCertificate(sd.p().getCertificates(), sd.getIssuerAndSerialNumber());
				// If the interpreted content is not an OCTET_STRING, the cast fails, the catch
				// runs and the method returns null.
				content = (OCTET_STRING)rawContent.getInterpretedContent();
				org.mozilla.jss.asn1.ASN1Template asn1template = TbsCertList.getDecoder();
				ByteArrayInputStream certStream = new ByteArrayInputStream(content.toByteArray());
				TbsCertList tst = (TbsCertList)asn1template.decode(certStream);
				if (tst != null) {
					tsi = new TimeStampInfoWrapper();
					tsi.setCertificate(timestampSigner);
					tsi.setTime(tst.getIssuer().toDate());
					tsi.setIssuer(timestampSigner.getInfo().getIssuer().getRFC1485());
					tsi.setSubject(timestampSigner.getInfo().getSubject().getRFC1485());
					tsi.setSerialNumber(timestampSigner.getInfo().getSerialNumber().toString());
				}
			}
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
		
		return tsi;
	}
	
    /**
     * Same lookup as findBinaryByDigest, but over the filter's declarations list, and the failure
     * message is lookupStrings[0].
     */
    public static byte[] findBinaryInList(final Header header, final String digest) throws NoSuchFieldException, ProviderException {
        final NamedElement e1 = XmlSignatureReader.readElement(header);
        PublicProvider wrapper = new PublicProvider();
        if (e1.getFooter() != null) {
            if ((e1.getFooter().getFilter() != null) &&
                (e1.getFooter().getFilter().getDeclarations() != null)) {
                String messageDigest = "";
                Flags currentConstant = null;
                for (int i = 0; i < e1.getFooter().getFilter().getDeclarations().size(); i++) {
                    currentConstant = (Flags)e1.getFooter().getFilter().getDeclarations().get(i);
                    if (digest != null) {
                        if (digest.equals(currentConstant.getContent().getDigest())) {
                            return wrapper.b64ToBin(currentConstant.getContent().getValue());
                        }
                        
                        messageDigest = wrapper.binToB64(wrapper.hashMessage(currentConstant.getContent().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
                        if (digest.equals(messageDigest)) {
                            return wrapper.b64ToBin(currentConstant.getContent().getValue());
                        }
                    } else {
                        return wrapper.b64ToBin(currentConstant.getContent().getValue());
                    }
                }
            }
        }
        throw new NoSuchFieldException(lookupStrings[0]);
    }

    /**
     * Returns one digest per binding, in list order and including duplicates: the stored digest,
     * or when that is null the Base64 SHA-1 of the value text. That is the computation
     * findBinaryByDigest compares, so each returned string selects the first binding with that
     * digest. A missing footer, filter or list gives an empty array rather than an exception.
     */
    public static String[] getBindingDigests(final Header header) throws NoSuchFieldException, ProviderException {
        ArrayList<String> digests = new ArrayList<>();
        PublicProvider wrapper = null;
        final NamedElement e1 = XmlSignatureReader.readElement(header);
        if (e1.getFooter() != null) {
            if ((e1.getFooter().getFilter() != null) &&
                (e1.getFooter().getFilter().getBindings() != null)) {
                for (int i = 0; i < e1.getFooter().getFilter().getBindings().size(); i++) {
                    Flags currentConstant = (Flags)e1.getFooter().getFilter().getBindings().get(i);
                    String messageDigest = currentConstant.getContent().getDigest();
                    if (messageDigest == null) {
                        // the provider is only created when a digest has to be computed
                        if (wrapper == null) {
                            wrapper = new PublicProvider();
                        }
                        messageDigest = wrapper.binToB64(wrapper.hashMessage(currentConstant.getContent().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
                    }
                    digests.add(messageDigest);
                }
            }
        }
        return digests.toArray(new String[digests.size()]);
    }

    /**
     * Collects the positions of unauthenticated attributes whose type equals the identifier from
     * lookupStrings[4], in ascending order. For example, types [X, T, Y, T] give {"1", "3"}. A
     * null attribute set yields an empty array.
     */
    public static String[] findAttributeIndexes(SignerInfo sd) {
        ArrayList<String> indexes = new ArrayList<>();
        OBJECT_IDENTIFIER tgOid = new OBJECT_IDENTIFIER(lookupStrings[4]);
        SET attrSet = sd.getUnauthenticatedAttributes();
        if (attrSet != null) {
            for (int idx = 0; idx < attrSet.size(); idx++) {
                Attribute attr = (Attribute)attrSet.elementAt(idx);
                if (attr.getType().equals(tgOid)) {
                    indexes.add(String.valueOf(idx));
                }
            }
        }
        return indexes.toArray(new String[indexes.size()]);
    }

    /**
     * Declarations counterpart of getBindingDigests, with the same order, null-digest fallback and
     * empty result on a missing list.
     */
    public static String[] getDeclarationDigests(final Header header) throws NoSuchFieldException, ProviderException {
        ArrayList<String> digests = new ArrayList<>();
        PublicProvider wrapper = null;
        final NamedElement e1 = XmlSignatureReader.readElement(header);
        if (e1.getFooter() != null) {
            if ((e1.getFooter().getFilter() != null) &&
                (e1.getFooter().getFilter().getDeclarations() != null)) {
                for (int i = 0; i < e1.getFooter().getFilter().getDeclarations().size(); i++) {
                    Flags currentConstant = (Flags)e1.getFooter().getFilter().getDeclarations().get(i);
                    String messageDigest = currentConstant.getContent().getDigest();
                    if (messageDigest == null) {
                        // the provider is only created when a digest has to be computed
                        if (wrapper == null) {
                            wrapper = new PublicProvider();
                        }
                        messageDigest = wrapper.binToB64(wrapper.hashMessage(currentConstant.getContent().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
                    }
                    digests.add(messageDigest);
                }
            }
        }
        return digests.toArray(new String[digests.size()]);
    }
    
    /**
     * Five entries, assigned once in the static initializer. Entries 0 and 1 are used as exception
     * messages, and entries 2 to 4 as object identifier strings.
     */
    private static final String[] lookupStrings;
	
    // Decodes the string table from two encoded blocks of length-prefixed chunks.
    static {
        String[] table = new String[5];
        int idx = 0;
        String temp = "";
        int offset = 0;
        int limit = 20;
        while (true) {
            table[idx++] = decodeChunk(temp.substring(offset, offset + limit), 93);
            offset += limit;
            if (offset >= temp.length()) {
                break;
            }
            // The first chunk has a fixed length of 20. After each chunk, the next character holds
            // the length of the following chunk. For example, a 20-character chunk at offsets 0 to
            // 19 is followed by its successor's length at offset 20, and that chunk starts at 21.
            limit = temp.charAt(offset);
            offset++;
        }
        // The second block continues filling the table from the current idx, with a first-chunk
        // length of 26 and key 51 instead of 93.
        temp = "";
        offset = 0;
        limit = 26;
        while (true) {
            table[idx++] = decodeChunk(temp.substring(offset, offset + limit), 51);
            offset += limit;
            if (offset >= temp.length()) {
                break;
            }
            limit = temp.charAt(offset);
            offset++;
        }
        lookupStrings = table;
    }

    /**
     * Each character is XORed with key ^ m, where m cycles through seven fixed values by position
     * modulo 7; for example, position 8 uses position 1's value, 86. The do-while body runs before
     * the length test, so it touches the first character before checking the chunk length.
     */
    private static String decodeChunk(String chunk, int key) {
        char[] source = chunk.toCharArray();
        int offset = 0;
        do {
            int xor;
            switch (offset % 7) {
            case 0: {
                xor = 81;
                break;
            }
            case 1: {
                xor = 86;
                break;
            }
            case 2: {
                xor = 11;
                break;
            }
            case 3: {
                xor = 116;
                break;
            }
            case 4: {
                xor = 40;
                break;
            }
            case 5: {
                xor = 59;
                break;
            }
            default: {
                xor = 73;
            }
            }
            source[offset] = (char)(source[offset] ^ (key ^ xor));
            offset++;
        } while (offset < source.length);
        // intern() returns the pooled canonical instance of the decoded string.
        return new String(source).intern();
    }
}
