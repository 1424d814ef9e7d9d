/*
 * Gathers and looks up Base64 digests and binary values stored in a XAdES signature's unsigned
 * properties, and reads the unauthenticated attributes and embedded content of a PKCS#7 signer.
 * Each XAdES method walks either the references list or the digest list, reached through
 * KeyInfoFactory.getItemElement, then the qualifying properties, then the unsigned properties. It
 * uses an entry's stored digest when present and otherwise a SHA-1 over the entry's encoded value.
 * The SignerInfo methods compare attribute and content types against object identifiers from
 * lookupStrings, which the static initializer fills when the class is initialized. The methods
 * share no mutable state, and each call creates its own PublicProvider where one is needed.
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
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.crl.ModeFlags;
import pl.com.galmelix.crl.SignatureHelper2;
import pl.com.galmelix.crl.TimeStampClient;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.model.ElementGroup;
import pl.com.galmelix.xml.model.Frame3;
import pl.com.galmelix.xml.model.ItemElement2;
import pl.com.galmelix.xml.model.Registry;
import pl.com.galmelix.xml.sign.KeyInfoFactory;

public class CryptoUtils {

	/**
	 * Returns one Base64 digest per entry of the references list, in list order. A missing
	 * qualifying-properties element, unsigned-properties element or list gives an empty array, not
	 * null. For example, entries with a stored digest "A" and with a null digest give {"A", Base64
	 * of the SHA-1 of the second entry's encoded value bytes}.
	 */
	public static String[] getReferenceHashes(XadesSignature signature)
			throws NoSuchFieldException, ProviderException {
		String[] arrayOfString = null;
		ArrayList localArrayList = new ArrayList();
		Object localObject1 = null;
		ItemElement2 item = KeyInfoFactory.getItemElement(signature);
		Frame3 qualifyingProperties = item.getQualifyingProperties();
		ElementGroup unsignedProperties = qualifyingProperties == null ? null
				: qualifyingProperties.getUnsignedProperties();
		List list = unsignedProperties == null ? null : unsignedProperties.getReferences();
		if (list != null) {
			for (int i = 0; i < item.getQualifyingProperties().getUnsignedProperties().getReferences().size(); i++) {
				Registry reference = (Registry) item.getQualifyingProperties().getUnsignedProperties()
						.getReferences().get(i);
				String b64Hash = reference.getEntry().getDigest();
				if (b64Hash == null) {
					// The provider is created lazily, only when the first entry lacks a stored
					// digest, and is then reused for later entries.
					if (localObject1 == null) {
						localObject1 = new PublicProvider();
					}
					// The encoded value string is turned into bytes with String.getBytes, so the
					// hashed bytes depend on the platform default charset.
					b64Hash = ((PublicProvider) localObject1).binToB64(
							((PublicProvider) localObject1).hashMessage(reference
									.getEntry().getEncodedValue().getBytes(),
									SupportedDigestAlgorithm.SHA1));
				}
				localArrayList.add(b64Hash);
			}
		}
		String[] refHashList = (String[]) localArrayList.toArray(new String[localArrayList
				.size()]);
		arrayOfString = refHashList;
		return arrayOfString;
	}

	/**
	 * Collects, as decimal strings, the positions of the unauthenticated attributes whose type
	 * equals the OID built from lookupStrings[2]. A null attribute set gives an empty array. For
	 * example, three attributes where positions 0 and 2 match give {"0", "2"}, the string form
	 * that getAttributeValue parses back with Integer.parseInt.
	 */
	public static String[] findMatchingIndices(SignerInfo elements) {
		String[] matchingIndices = null;
		ArrayList localArrayList = new ArrayList();
		OBJECT_IDENTIFIER targetOid = new OBJECT_IDENTIFIER(lookupStrings[2]);
		SET attributes = elements.getUnauthenticatedAttributes();
		if (attributes != null) {
			for (int i = 0; i < attributes.size(); i++) {
				org.mozilla.jss.pkcs7.Attribute reference = (org.mozilla.jss.pkcs7.Attribute) attributes.elementAt(i);
				Boolean matchFound = reference.getType().equals(targetOid);
				if (!matchFound.booleanValue())
					continue;
				localArrayList.add(String.valueOf(i));
			}
		}

		String[] indexList = (String[]) localArrayList.toArray(new String[localArrayList.size()]);
		matchingIndices = indexList;
		return matchingIndices;
	}

	/**
	 * Works like getReferenceHashes but over the digest list, so positions in this result refer to
	 * the digest list, not the references list.
	 */
	public static String[] getDigestListHashes(XadesSignature signature)
			throws NoSuchFieldException, ProviderException {
		String[] digestHashes = null;
		ArrayList localArrayList = new ArrayList();
		PublicProvider localObject1 = null;
		ItemElement2 item = KeyInfoFactory.getItemElement(signature);
		Frame3 qualifyingProperties = item.getQualifyingProperties();
		ElementGroup unsignedProperties = qualifyingProperties == null ? null
				: qualifyingProperties.getUnsignedProperties();
		List list = unsignedProperties == null ? null : unsignedProperties.getDigestList();
		if (list != null) {
			for (int i = 0; i < item.getQualifyingProperties().getUnsignedProperties().getDigestList().size(); i++) {
				Registry reference = (Registry) item.getQualifyingProperties().getUnsignedProperties()
						.getDigestList().get(i);
				String b64Hash = reference.getEntry().getDigest();
				if (b64Hash == null) {
					if (localObject1 == null) {
						localObject1 = new PublicProvider();
					}
					b64Hash = ((PublicProvider) localObject1).binToB64(
							((PublicProvider) localObject1).hashMessage(reference
									.getEntry().getEncodedValue().getBytes(),
									SupportedDigestAlgorithm.SHA1));
				}
				localArrayList.add(b64Hash);
			}
		}
		String[] diggestList = (String[]) localArrayList.toArray(new String[localArrayList.size()]);

		digestHashes = diggestList;
		return digestHashes;
	}

	/**
	 * Searches the digest list in order and returns the first entry whose stored digest, or
	 * computed SHA-1 Base64 digest, equals hash. The result is that entry's encoded value decoded
	 * from Base64. When nothing matches, or the list is absent, it throws NoSuchFieldException
	 * with message lookupStrings[3] instead of returning null.
	 */
	public static byte[] findBinaryByHash(XadesSignature signature,
			String hash) throws NoSuchFieldException, ProviderException {
		ItemElement2 item = KeyInfoFactory.getItemElement(signature);
		Frame3 qualifyingProperties = item.getQualifyingProperties();
		ElementGroup unsignedProperties = qualifyingProperties == null ? null
				: qualifyingProperties.getUnsignedProperties();
		// The provider is created up front because every entry that fails the stored-digest check
		// gets hashed.
		PublicProvider localObject1 = new PublicProvider();
		if (unsignedProperties != null && unsignedProperties.getDigestList() != null) {
			for (int i = 0; i < item.getQualifyingProperties().getUnsignedProperties().getDigestList().size(); i++) {
				Registry reference = (Registry) item.getQualifyingProperties().getUnsignedProperties()
						.getDigestList().get(i);
				String b64Hash = hash;
				// a null hash matches the first entry; otherwise the stored digest
				// or the SHA-1 of the encoded value has to match
				if (b64Hash == null || b64Hash.equals(reference.getEntry().getDigest())) {
					return ((PublicProvider) localObject1).b64ToBin(reference.getEntry().getEncodedValue());
				}
				// Reached only with a non-null hash, because the null case has already returned
				// above, so the hash.equals call below cannot fail on null.
				String b64HashComputed = ((PublicProvider) localObject1)
						.binToB64(((PublicProvider) localObject1)
								.hashMessage(reference.getEntry().getEncodedValue().getBytes(),
										SupportedDigestAlgorithm.SHA1));
				if (hash.equals(b64HashComputed)) {
					return ((PublicProvider) localObject1).b64ToBin(reference.getEntry().getEncodedValue());
				}
			}
		}
		throw new NoSuchFieldException(lookupStrings[3]);

	}

	/**
	 * Runs the same search as findBinaryByHash but over the references list, and uses
	 * lookupStrings[1] as the message when no entry matches.
	 */
	public static byte[] findBinaryInReferences(XadesSignature signature,
			String hash) throws NoSuchFieldException, ProviderException {
		ItemElement2 item = KeyInfoFactory.getItemElement(signature);
		Frame3 qualifyingProperties = item.getQualifyingProperties();
		ElementGroup unsignedProperties = qualifyingProperties == null ? null
				: qualifyingProperties.getUnsignedProperties();
		List localObject1 = unsignedProperties == null ? null : unsignedProperties.getReferences();
		PublicProvider localObject2 = new PublicProvider();
		if (localObject1 != null) {
			for (int i = 0; i < item.getQualifyingProperties().getUnsignedProperties().getReferences().size(); i++) {
				Registry reference = (Registry) item.getQualifyingProperties().getUnsignedProperties()
						.getReferences().get(i);
				String b64Hash = hash;
				// a null hash matches the first entry; otherwise the stored digest
				// or the SHA-1 of the encoded value has to match
				if (b64Hash == null || b64Hash.equals(reference.getEntry().getDigest())) {
					return ((PublicProvider) localObject2).b64ToBin(reference.getEntry().getEncodedValue());
				}
				String b64HashComputed = ((PublicProvider) localObject2)
						.binToB64(((PublicProvider) localObject2)
								.hashMessage(reference.getEntry().getEncodedValue().getBytes(),
										SupportedDigestAlgorithm.SHA1));
				if (hash.equals(b64HashComputed)) {
					return ((PublicProvider) localObject2).b64ToBin(reference.getEntry().getEncodedValue());
				}
			}
		}
		throw new NoSuchFieldException(lookupStrings[1]);
	}

	/**
	 * Delegates directly to TimeStampClient.parseWrapper, and any ModeFlags it throws passes
	 * through unchanged.
	 */
	public static TimeStampInfoWrapper parseKeyWrapper(byte[] binaryData)
			throws ModeFlags {
		return TimeStampClient.parseWrapper(binaryData);
	}

	/**
	 * Returns the contents of the first value of the unauthenticated attribute at position
	 * attributeIndex, but only when that attribute's type equals the OID from lookupStrings[0]. A
	 * type mismatch, or an index beyond the end of the set, yields null.
	 */
	public static byte[] getAttributeValue(SignerInfo attributes,
			String attributeIndex) throws EngineException,
			InvalidBERException {
		// Any failure inside this block, including a non-numeric attributeIndex or a null
		// attribute set, is reported as an EngineException with code 1033 and message
		// lookupStrings[3].
		try {
			OBJECT_IDENTIFIER targetOid = new OBJECT_IDENTIFIER(lookupStrings[0]);
			SET localObject1 = attributes.getUnauthenticatedAttributes();
			for (int i = 0; i < localObject1.size(); i++) {
				if (i == Integer.parseInt(attributeIndex)) {
					org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute) localObject1.elementAt(i);
					Boolean matchFound = attribute.getType().equals(targetOid);
					if (matchFound.booleanValue()) {
						org.mozilla.jss.asn1.ASN1Value derValue = attribute.getValues().elementAt(0);
						try {
							// Re-encoding the value and decoding it as an OCTET STRING returns
							// only its inner bytes, without tag and length.
							OCTET_STRING derString = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(),
									org.mozilla.jss.asn1.ASN1Util.encode(derValue));
							return derString.toByteArray();
						} catch (Exception e) {
							// not an octet string: return the raw encoding
							ByteArrayOutputStream localObject2 = new ByteArrayOutputStream();
							derValue.encode(localObject2);
							return ((ByteArrayOutputStream) localObject2).toByteArray();
						}
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw new EngineException(lookupStrings[3],
					1033);
		}
	}

	/**
	 * Builds a TimeStampInfoWrapper from the signer's embedded content when its content type
	 * equals the OID from lookupStrings[4]. It fills the certificate, time, issuer, subject and
	 * serial number from the certificate found by the signer's issuer and serial number. It
	 * returns null when the type differs, the parsed content is null, or any exception occurs;
	 * exceptions are printed, not rethrown.
	 */
	public static TimeStampInfoWrapper readCertificateInfo(
			SignerInfo attributes) {
		TimeStampInfoWrapper certificateInfo = null;
		try {
			org.mozilla.jss.pkcs7.ContentInfo localObject1 = attributes.p().d();
			Boolean localObject2 = localObject1.getContentType().equals(new OBJECT_IDENTIFIER(
					lookupStrings[4]));

			if (localObject2.booleanValue()) {
				org.mozilla.jss.pkix.cert.Certificate localObject3 = SignatureHelper2.findCertificate(
						attributes.p().e(), attributes.getIssuerAndSerialNumber());
				// Content of any other type makes this cast throw, and the catch below turns that
				// into a null result.
				OCTET_STRING localV = (OCTET_STRING) localObject1.getInterpretedContent();
				TbsCertList localSignedDataParser = (TbsCertList) TbsCertList
						.getTemplate().a(new ByteArrayInputStream(localV.toByteArray()));
				if (localSignedDataParser != null) {
					certificateInfo = new TimeStampInfoWrapper();
					certificateInfo.setCertificate((org.mozilla.jss.pkix.cert.Certificate) localObject3);
					certificateInfo.setTime(localSignedDataParser.getContent().a_4());
					certificateInfo
							.setIssuer(((org.mozilla.jss.pkix.cert.Certificate) localObject3).getInfo().getIssuer().d());
					certificateInfo
							.setSubject(((org.mozilla.jss.pkix.cert.Certificate) localObject3).getInfo().getSubject().d());
					certificateInfo.setSerialNumber(((org.mozilla.jss.pkix.cert.Certificate) localObject3).getInfo().getSerialNumber()
							.toString());
				}
			}
		} catch (Exception e) {
			((Exception) e).printStackTrace();
		}
		return certificateInfo;
	}

	/**
	 * Holds the five strings set once by the static initializer. Indices 0, 2 and 4 supply object
	 * identifiers, and indices 1 and 3 supply exception messages.
	 */
	private static final String[] lookupStrings;
	static {
		String[] strings = new String[5];
		int stringIndex = 0;
		String encodedString = "";
		int position = encodedString.length();
		char currentChar = 26;
		int index = -1;

		// Each pass takes a slice of encodedString whose length comes from currentChar, transforms
		// it character by character and stores it in the next slot of strings. The length of the
		// next slice is read from the character that follows the current slice.
		block_30: while (true) {
			int state = 45;
			index++;
			String currentSubstring = encodedString.substring(index, index
					+ currentChar);
			int subState = -1;
			while (true) {
				char[] charArray = currentSubstring.toCharArray();
				int lengthCharArray = charArray.length;
				int i = 0;
				// each character is XORed with the key and a seven-entry table
				do {
					charArray[i] = (char) (charArray[i] ^ (state ^ (i % 7 != 0 ? ((i % 7 != 1 ? ((i % 7 != 2 ? ((i % 7 != 3 ? ((i % 7 != 4 ? ((i % 7 != 5 ? 91
							: 28))
							: 85))
							: 41))
							: 20))
							: 20))
							: 107)));
					i++;
				} while (i < lengthCharArray);
				// A subState of -1 marks the first table and 0 marks the second. When the first
				// table ends, the code switches to the second table with a different state key.
				// When the second table ends, it assigns lookupStrings and leaves the loop.
				switch (subState) {
				case 0:
					strings[stringIndex++] = new String(charArray).intern();
					index += currentChar;
					if (index < position) {
						currentChar = encodedString.charAt(index);
						break;
					}
					lookupStrings = strings;
					break block_30;
				default:
					strings[stringIndex++] = new String(charArray).intern();
					index += currentChar;
					if (index < position) {
						currentChar = encodedString.charAt(index);
						continue block_30;
					}
					encodedString = "";
					position = encodedString.length();
					currentChar = 20;
					index = -1;
					break;
				}
				state = 22;
				index++;
				currentSubstring = encodedString.substring(index, index
						+ currentChar);
				subState = 0;
			}
		}
	}
}
