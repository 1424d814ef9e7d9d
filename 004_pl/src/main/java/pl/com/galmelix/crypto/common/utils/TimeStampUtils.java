/*
 * Static helpers that pull timestamp-related data out of XML signatures and PKCS#7 signer
 * information. The XML methods walk the signed or unsigned element lists of the signature's root
 * decoder properties. Each element is identified either by its stored digest or, when that is
 * absent, by a Base64 SHA-1 of its value, so the digest lists produced here can be passed back to
 * the single-element lookups. The PKCS#7 methods list the positions of one attribute type among
 * the unauthenticated attributes, fetch an attribute's bytes by position, and build a
 * TimeStampInfoWrapper from the embedded content and matching certificate. Error messages and
 * object identifiers come from a string table that a static initializer fills before any method
 * runs.
 */
package pl.com.galmelix.crypto.common.utils;

import org.mozilla.jss.asn1.ASN1Value;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.TbsCertificate2;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.x509.CodedException;
import pl.com.galmelix.x509.TimeStampProcessor;
import pl.com.galmelix.x509.X509Utils;
import pl.com.galmelix.xml.model3.BaseElement;
import pl.com.galmelix.xml.model3.XmlElement;
import pl.com.galmelix.xml.document.XmlSignature;
import pl.com.galmelix.xml.util.XmlUtils;

public class TimeStampUtils
{
	
	// Methods
	
	/*
	 * Signed digests.
	 */
	
	public static byte[] getSignedDigests (XmlSignature xmlSignature, String certDigest) throws NoSuchFieldException, ProviderException
	{
		XmlElement xmlElement = XmlUtils.getRootElement(xmlSignature);
		PublicProvider provider = new PublicProvider();
		
		if ( xmlElement.getDecoder() != null && xmlElement.getDecoder().getProperties() != null )
		{
			if ( xmlElement.getDecoder().getProperties().getSignedElements() != null )
			{
				for ( int i = 0; i < xmlElement.getDecoder().getProperties().getSignedElements().size(); i++ )
				{
					BaseElement baseElement = (BaseElement) xmlElement.getDecoder().getProperties().getSignedElements().get(i);
					boolean certFound = false;
					// A null certDigest matches the first element, so with two signed elements and
					// no digest the first element's value is returned.
					if ( certDigest == null || certDigest.equals(baseElement.getContent().getDigest()) )
					{
						certFound = true;
					}
					if ( !certFound )
					{
						// This fallback is reached only when certDigest is non-null, so
						// certDigest.equals cannot fail on null here; it mirrors the digest
						// computed by the list variant of this method.
						String binaryCertDigest = provider.binToB64(provider.hashMessage(baseElement.getContent().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
						if ( certDigest.equals(binaryCertDigest) )
						{
							certFound = true;
						}
					}
					if ( certFound )
					{
						// The element value is treated as Base64, and the decoded bytes are what
						// the caller receives.
						return provider.b64ToBin(baseElement.getContent().getValue());
					}
				}
			}
		}
		// Reached when there are no properties, no signed elements, or no element matches.
		throw new NoSuchFieldException(sharedStrings[3]);
	}
	
	/*
	 * Parse TimeStamp Info.
	 */
	
	public static TimeStampInfoWrapper parseTimeStampInfo (byte[] signedData) throws CodedException
	{
		return (TimeStampProcessor.decodeTimeStampInfo(signedData));
	}
	
	/*
	 * Attribute bytes.
	 */
	
	public static byte[] getAttributeBytes (SignerInfo pkcs7Object, String attrIndex) throws CryptoException, InvalidBERException
	{
		try
		{
			// This uses table entry 1 as the attribute type, while getAttributeIndices uses entry
			// 2.
			OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(sharedStrings[1]);
			SET attributes = pkcs7Object.getUnauthenticatedAttributes();
			
			for ( int i = 0; i < attributes.size(); i++ )
			{
				// attrIndex is parsed on every pass, so a non-numeric index throws inside the try
				// and surfaces as a CryptoException; an index past the end, or one whose attribute
				// has another type, falls through to return null.
				if ( i == Integer.parseInt(attrIndex) )
				{
					Attribute next = (Attribute) attributes.elementAt(i);
					
					if ( next.getType().equals(oid) )
					{
						ASN1Value attrValue = next.getValues().elementAt(0);
						try
						{
							// The value is re-encoded and decoded as an OCTET_STRING to take its
							// contents; if it is not an OCTET_STRING, the catch returns the
							// value's full encoding instead.
							OCTET_STRING octet = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(attrValue));
							return (octet.toByteArray());
						}
						catch ( Exception e )
						{
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							attrValue.encode(os);
							return (os.toByteArray());
						}
					}
				}
			}
		}
		catch ( Exception e )
		{
			throw new CryptoException(sharedStrings[4], 1033);
		}
		return null;
	}
	
	/*
	 * TimeStamp info.
	 */
	
	public static TimeStampInfoWrapper getTimeStampInfo (SignerInfo pkcs7Object)
	{
		// Stays null unless every step succeeds, because exceptions are printed and swallowed, so
		// callers must check for null.
		TimeStampInfoWrapper timestampInfo = null;
		try
		{
			ContentInfo contentInfo = pkcs7Object.p().getContentInfo();
			
			// Only content whose type equals table entry 0 is decoded; any other content type
			// yields null.
			if ( contentInfo.getContentType().equals(new OBJECT_IDENTIFIER(sharedStrings[0])) )
			{
				// The certificate is chosen by the signer's issuer and serial number, and its
				// issuer, subject and serial fill the wrapper below.
				Certificate cert = X509Utils.findMatchingCertificate(pkcs7Object.p().getCertificates(), pkcs7Object.getIssuerAndSerialNumber());
				OCTET_STRING innerDer = (OCTET_STRING) contentInfo.getInterpretedContent();
				ByteArrayInputStream certStream = new ByteArrayInputStream(innerDer.toByteArray());
				// The interpreted content must be an OCTET_STRING whose bytes decode with the
				// TbsCertificate2 template; a failed cast or decode ends in the catch.
				TbsCertificate2 tsp = (TbsCertificate2) TbsCertificate2.getTemplate().decode(certStream);
				
				if ( tsp != null )
				{
					timestampInfo = new TimeStampInfoWrapper();
					timestampInfo.setCertificate(cert);
					timestampInfo.setTime(tsp.getSubjectPublicKey().toDate());
					timestampInfo.setIssuer(cert.getInfo().getIssuer().getRFC2253());
					timestampInfo.setSubject(cert.getInfo().getSubject().getRFC2253());
					timestampInfo.setSerialNumber(cert.getInfo().getSerialNumber().toString());
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return timestampInfo;
	}
	
	/*
	 * Unsigned digests.
	 */
	
	public static byte[] getUnsignedDigests (XmlSignature xmlSignature, String certDigest) throws NoSuchFieldException, ProviderException
	{
		XmlElement xmlElement = XmlUtils.getRootElement(xmlSignature);
		PublicProvider provider = new PublicProvider();
		
		if ( xmlElement.getDecoder() != null && xmlElement.getDecoder().getProperties() != null )
		{
			if ( xmlElement.getDecoder().getProperties().getUnsignedElements() != null )
			{
				for ( int i = 0; i < xmlElement.getDecoder().getProperties().getUnsignedElements().size(); i++ )
				{
					BaseElement baseElement = (BaseElement) xmlElement.getDecoder().getProperties().getUnsignedElements().get(i);
					boolean certFound = false;
					if ( certDigest == null || certDigest.equals(baseElement.getContent().getDigest()) )
					{
						certFound = true;
					}
					if ( !certFound )
					{
						String binaryCertDigest = provider.binToB64(provider.hashMessage(baseElement.getContent().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
						if ( certDigest.equals(binaryCertDigest) )
						{
							certFound = true;
						}
					}
					if ( certFound )
					{
						return provider.b64ToBin(baseElement.getContent().getValue());
					}
				}
			}
		}
		// It shares the same failure conditions as the signed lookup, applied to unsigned
		// elements, but uses a different message entry.
		throw new NoSuchFieldException(sharedStrings[4]);
	}
	
	/*
	 * Attribute indices.
	 */
	
	public static String[] getAttributeIndices (SignerInfo pkcs7Object)
	{
		ArrayList indices = new ArrayList();
		OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(sharedStrings[2]);
		SET attributes = pkcs7Object.getUnauthenticatedAttributes();
		
		if ( attributes != null )
		{
			for ( int i = 0; i < attributes.size(); i++ )
			{
				Attribute next = (Attribute) attributes.elementAt(i);
				if ( next.getType().equals(oid) )
				{
					// Positions are returned as strings so they can be passed straight to
					// getAttributeIndex-style lookups in getAttributeBytes; for example, matching
					// attributes at positions 0 and 2 give {"0","2"}.
					indices.add(String.valueOf(i));
				}
			}
		}
		// A missing attribute SET or no matches gives an empty array, not null.
		String[] result = new String[indices.size()];
		return ((String[]) indices.toArray(result));
	}
	
	/*
	 * Signed digest list.
	 */
	
	public static String[] getSignedDigests (XmlSignature xmlSignature) throws NoSuchFieldException, ProviderException
	{
		ArrayList hashes = new ArrayList();
		PublicProvider provider = null;
		XmlElement xmlElement = XmlUtils.getRootElement(xmlSignature);
		
		if ( xmlElement.getDecoder() != null && xmlElement.getDecoder().getProperties() != null )
		{
			if ( xmlElement.getDecoder().getProperties().getSignedElements() != null )
			{
				for ( int i = 0; i < xmlElement.getDecoder().getProperties().getSignedElements().size(); i++ )
				{
					BaseElement baseElement = (BaseElement) xmlElement.getDecoder().getProperties().getSignedElements().get(i);
					String certDigest = baseElement.getContent().getDigest();
					if ( certDigest == null )
					{
						// The provider is created lazily, only when some element lacks a stored
						// digest.
						if ( provider == null )
						{
							provider = new PublicProvider();
						}
						// This is the same SHA-1/Base64 fallback the single-element lookup uses,
						// so every entry here matches back to its element.
						certDigest = provider.binToB64(provider.hashMessage(baseElement.getContent().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
					}
					hashes.add(certDigest);
				}
			}
		}
		String[] result = new String[hashes.size()];
		return ((String[]) hashes.toArray(result));
	}
	
	/*
	 * Unsigned digest list.
	 */
	
	public static String[] getUnsignedDigests (XmlSignature xmlSignature) throws NoSuchFieldException, ProviderException
	{
		ArrayList hashes = new ArrayList();
		PublicProvider provider = null;
		XmlElement xmlElement = XmlUtils.getRootElement(xmlSignature);
		
		if ( xmlElement.getDecoder() != null && xmlElement.getDecoder().getProperties() != null )
		{
			if ( xmlElement.getDecoder().getProperties().getUnsignedElements() != null )
			{
				for ( int i = 0; i < xmlElement.getDecoder().getProperties().getUnsignedElements().size(); i++ )
				{
					BaseElement baseElement = (BaseElement) xmlElement.getDecoder().getProperties().getUnsignedElements().get(i);
					String certDigest = baseElement.getContent().getDigest();
					if ( certDigest == null )
					{
						if ( provider == null )
						{
							provider = new PublicProvider();
						}
						certDigest = provider.binToB64(provider.hashMessage(baseElement.getContent().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
					}
					hashes.add(certDigest);
				}
			}
		}
		String[] result = new String[hashes.size()];
		return ((String[]) hashes.toArray(result));
	}
	
	/*
	 * String area.
	 */
	
	private static final String[] sharedStrings;
	
	/**
	 * The second block starts writing at the slot count returned by the first, and the table is
	 * published only after both blocks are decoded.
	 */
	static
	{
		// The table is stored encoded in two blocks, each with its own seed
		String[] strings = new String[5];
		int count = decodeStrings("", 25, 17, strings, 0);
		decodeStrings("", 20, 49, strings, count);
		sharedStrings = strings;
	}
	
	/*
	 * Decodes one block of length-prefixed segments into the table,
	 * returning the next free slot.
	 */
	
	private static int decodeStrings (String data, int firstLength, int seed, String[] strings, int count)
	{
		// The first segment's length comes from firstLength, and each later length is the
		// character just before that segment. With firstLength 25, characters 0 to 24 form string
		// one, character 25 gives the next length, and that segment starts at 26.
		int position = 0;
		int length = firstLength;
		while ( true )
		{
			char[] chars = data.substring(position, position + length).toCharArray();
			int index = 0;
			// The do-while touches index 0 before testing, so each segment must be at least one
			// character long.
			do
			{
				// Each character is XORed with the seed combined with a position mask that
				// restarts at index 0 for every segment.
				chars[index] = (char) (chars[index] ^ (seed ^ mask(index)));
				index++;
			}
			while ( index < chars.length );
			// Interning makes equal table entries share one instance.
			strings[count++] = new String(chars).intern();
			position += length;
			if ( position >= data.length() )
			{
				// Returns one past the last slot written, so the next block continues from there.
				return count;
			}
			length = data.charAt(position);
			position++;
		}
	}
	
	private static int mask (int index)
	{
		// The mask repeats every seven positions; index is never negative here, so the remainder
		// is in 0 to 6.
		switch ( index % 7 )
		{
			case 0:
				return 4;
			case 1:
				return 45;
			case 2:
				return 38;
			case 3:
				return 118;
			case 4:
				return 112;
			case 5:
				return 112;
			default:
				return 118;
		}
	}
	
	/*
	 * End of TimeStampUtils.
	 */
}
