/*
 * Builds a PKCS#7 SignedData structure over a Certificate2 value and returns its encoded bytes.
 * signStreamsWithProperties reads and parses the input, then calls sign. sign stores the signing
 * properties in the inherited field before createSignature reads them. createSignature hashes the
 * encoded content with SHA-1 and passes that hash to buildSignedAttributes. It then encodes and
 * hashes the attribute set, has the private provider sign that hash, and wraps the result in a
 * ContentInfo. Every OID and log-message key comes from a string table filled once at class load.
 */
package pl.com.galmelix.i.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.codec.Certificate2;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.codec.SequenceValue;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.codec.ChoiceValue;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.model.XmlSignature;

/**
 * Extension for CmsSigner class. Creates signature PKCS#7.
 */
public class Pkcs7Signer2 extends DocumentSigner {

	/**
	 * Seventeen strings filled once at class load; the index constants below pick every OID and
	 * message key out of this table.
	 */
	private static final String strings[];
	static{
		// Sized for exactly the 17 slots the index constants address; each processed block fills
		// the next slot in order.
		final String[] decryptedStrings = new String[17];
		int decryptedStringInd = 0;
		String encryptedString = "";
		int encryptedCharsLength = encryptedString.length();
		// Length of the first block; each later block length is read from the single character
		// that follows the previous block.
		int currentLength = 22;
		// Starts at -1 so the pre-increment at the top of the loop lands on position 0, and later
		// skips over each length character.
		int currentStartPos = -1;
		outer:
		while(true){
			int key = 39;
			currentStartPos++;
			String decryptedString = encryptedString.substring(currentStartPos,
					currentStartPos + currentLength);
			// false while reading the first encoded block, true afterwards
			boolean secondBlock = false;
			while(true){
				final char[] decryptedChars = decryptedString.toCharArray();
				int i = 0;
				do{
					// Each char is XORed with the block key and one of seven values chosen by
					// position modulo 7, so positions 0, 7 and 14 share the value 18; for example
					// position 9 gives 9 % 7 = 2 and uses 46.
					decryptedChars[i] ^= key ^ (i % 7 == 0 ? 18 : i % 7 == 1 ? 
							103 : i % 7 == 2 ? 46 : i % 7 == 3 ? 31 : 
								i % 7 == 4 ? 106 : i % 7 == 5 ? 117 : 66);
					i++;
				}while(i < decryptedChars.length);
				// Interning makes equal strings share one instance.
				decryptedStrings[decryptedStringInd++] = 
					new String(decryptedChars).intern();
				// Moves past the block onto the character that holds the next block's length.
				currentStartPos += currentLength;
				if(secondBlock){
					if(currentStartPos < encryptedCharsLength){
						currentLength = encryptedString.charAt(currentStartPos);
					}else{
						// Second source exhausted, so the table is complete.
						break outer;
					}
				}else{
					// In the first source, a remaining character gives the next length and the
					// outer loop restarts, which resets the key to 39 and skips that length
					// character.
					if(currentStartPos < encryptedCharsLength){
						currentLength = encryptedString.charAt(currentStartPos);
						continue outer;
					}
					// First source exhausted: switch to the second source, starting at length 26
					// with key 56; from here the inner loop handles every block.
					encryptedString = "";
					encryptedCharsLength = encryptedString.length();
					currentLength = 26;
					currentStartPos = -1;
				}
				key = 56;
				currentStartPos++;
				decryptedString = encryptedString.substring(currentStartPos,
						currentStartPos + currentLength);
				secondBlock = true;
			}
		}
		strings = decryptedStrings;
	}
	
	// Indexes of the decoded strings
	private static final int LOG_SIGNED = 0,
			CHARSET = 1,
			DIGEST_ATTR = 2,
			CONTENT = 3,
			CONTENT_TYPE_ATTR = 4,
			LOG_SIGN_START = 5,
			LOG_SIGNING = 6,
			LOG_SIGN_END = 7,
			TIME_ATTR = 8,
			CONTENT_TYPE = 9,
			LOG_ATTRS_START = 10,
			LOG_ATTRS_END = 11,
			CERT_ATTR = 12,
			SIGNATURE_ALG = 13,
			PRODUCT_ID = 14,
			PRODUCT_ID_ATTR = 15,
			CERT_ID_ATTR = 16;
	
	/**
	 * Returns constructed {@link ac} object with the signed attributes.
	 * @throws Exception 
	 */
	private SET buildSignedAttributes(final byte[] hash, 
			final org.mozilla.jss.pkix.cert.Certificate wrapper, final Date time) throws Exception{
		Log.log(MessageManager.getMessage(strings[LOG_ATTRS_START]));
		// Attributes are added in a fixed order: content type, content hash, issuer and serial,
		// signing time, certificate id, product id.
		final SET set = new SET();
		final SET contentType = new SET();
		contentType.addElement(new OBJECT_IDENTIFIER(strings[CONTENT_TYPE]));
		final org.mozilla.jss.pkcs7.Attribute attr1 =
			new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(strings[CONTENT_TYPE_ATTR]),	contentType);
		set.addElement(attr1);
		
		final SET digest = new SET();
		// hash is the SHA-1 of the encoded content, computed by createSignature.
		digest.addElement(new OCTET_STRING(hash));
		final org.mozilla.jss.pkcs7.Attribute attr2 =
			new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(strings[DIGEST_ATTR]), digest);
		set.addElement(attr2);
		
		final SET certType = new SET();
		certType.addElement(new IssuerAndSerialNumber(wrapper.getInfo().getIssuer(),
			wrapper.getInfo().getSerialNumber()));
		final org.mozilla.jss.pkcs7.Attribute attr3 =
			new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(strings[CERT_ATTR]), certType);
		set.addElement(attr3);
		
		final SET signingTime = new SET();
		// Uses the current clock when the attribute is built; the time parameter is not read here.
		signingTime.addElement(new UTCTime(
				new GregorianCalendar().getTime()));
		final org.mozilla.jss.pkcs7.Attribute attr4 =
			new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(strings[TIME_ATTR]), 
				signingTime);
		set.addElement(attr4);
		
		final SET messageDigest = new SET();
		// Choice value 4 carrying the issuer name; it is wrapped in a SEQUENCE and paired with the
		// serial number to form the issuer-serial part of the certificate id.
		final ChoiceValue chocieValue = new ChoiceValue(
				4,
				wrapper.getInfo().getIssuer());
		final SEQUENCE set2 = new SEQUENCE();
		set2.addElement(chocieValue);
		final PairSequence issuerAndSnSet = new PairSequence(set2,
			wrapper.getInfo().getSerialNumber());
		final PublicProvider publicProvider = new PublicProvider();
		// SHA-1 over the whole encoded signing certificate, computed by a new PublicProvider
		// rather than the one held in signingProperties.
		final byte[] hashed = publicProvider.hashMessage(
			org.mozilla.jss.asn1.ASN1Util.encode(wrapper),
			SupportedDigestAlgorithm.SHA1);
		final EssCertId certIdEntry =
			new EssCertId(
				new OCTET_STRING(hashed),
				issuerAndSnSet);
		final SEQUENCE set3 = new SEQUENCE();
		set3.addElement(certIdEntry);
		// The certificate id goes into a one-element SEQUENCE, which ItemList wraps as the
		// attribute value.
		final ItemList messageDigestList = new ItemList(set3);
		messageDigest.addElement(messageDigestList);
		final org.mozilla.jss.pkcs7.Attribute attr5 =
			new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(strings[CERT_ID_ATTR]), messageDigest);
		set.addElement(attr5);
		
		final SET productId = new SET();
		final OBJECT_IDENTIFIER procductId =
			new OBJECT_IDENTIFIER(strings[PRODUCT_ID]);
		// The product OID is wrapped in a SequenceValue before it goes into the attribute's value
		// set.
		final SequenceValue productIdValue = new SequenceValue(procductId);
		productId.addElement(productIdValue);
		final org.mozilla.jss.pkcs7.Attribute attr6 =
			new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(strings[PRODUCT_ID_ATTR]), productId);
		set.addElement(attr6);
		Log.log(MessageManager.getMessage(strings[LOG_ATTRS_END]));
		return set;
	}
	/**
	 * Creates new CMS signature of the given content and returns its encoding.
	 * @param toSign content to sign in form of {@link Certificate2}
	 * @throws Exception
	 */
	public byte[] createSignature(final Certificate2 toSign) 
		throws PasswordException, Exception {
		// first we get the cert to sign with
		final org.mozilla.jss.pkix.cert.Certificate signingCert = signingProperties.
				getKeyCertInfo().getCertDecoded();
	    /************************************************
	     *              building CMS                    *
	     ***********************************************/
	    // initialise content info
	    final org.mozilla.jss.pkcs7.ContentInfo toSignContentInfo =
	    	new org.mozilla.jss.pkcs7.ContentInfo(
	    			new OBJECT_IDENTIFIER(strings[CONTENT]), toSign);
	    // initialise signer info
	    final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlg = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
	    		SupportedDigestAlgorithm.SHA1.getOid(), new NULL());
	    // SHA-1 with NULL parameters is the only digest algorithm listed; the same identifier
	    // object is reused in the signer info.
	    final SET digestAlgs = new SET();
	    digestAlgs.addElement(digestAlg);
	    // initialise digested attributes
		final SET digestAttributes = buildSignedAttributes(
				signingProperties.getPublicProvider().hashMessage(
						org.mozilla.jss.asn1.ASN1Util.encode(toSign),
						SupportedDigestAlgorithm.SHA1),
				signingCert, toSign.getIssuerUniqueId().toDate());
		// The signed attributes are encoded and hashed on their own. The signature covers this
		// hash, and the content is bound to it only through the hash attribute.
		final ByteArrayOutputStream bas = new ByteArrayOutputStream();
		digestAttributes.encode(bas);
		final byte[] digestBuffer = bas.toByteArray();
		
		final byte[] hashed3 = signingProperties.getPublicProvider().hashMessage(
				digestBuffer, SupportedDigestAlgorithm.SHA1);
		
		// Elements are appended in the order: version 1, issuer and serial, digest algorithm,
		// tagged attributes, signature algorithm, signature bytes. The positional layout depends
		// on this order.
		final SEQUENCE  signerInfo = new SEQUENCE();
	    final INTEGER version = new INTEGER(1L);
	    signerInfo.addElement(version);
		final IssuerAndSerialNumber issuerAndSNInfo = new IssuerAndSerialNumber(
				signingCert.getInfo().getIssuer(),
				signingCert.getInfo().getSerialNumber());
		signerInfo.addElement(issuerAndSNInfo);
		signerInfo.addElement(digestAlg);
		
		// Context tag 0 marks the attributes as the signed-attributes field, so they must sit
		// between the digest and signature algorithms.
		signerInfo.addElement(new Tag(0L), digestAttributes);
		
		final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestEncryptionAlg = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
				new OBJECT_IDENTIFIER(strings[SIGNATURE_ALG]), new NULL());
		signerInfo.addElement(digestEncryptionAlg);
	    
		// Step 1 brackets the private-key operation for listeners; sign reports step 2 separately.
		notifyStart(1);
		Log.log(MessageManager.getMessage(strings[LOG_SIGNING]));
		// The private provider signs the attribute hash using the stored password container; a
		// wrong password surfaces as the declared PasswordException.
		final byte[] signedDigestBytes = signingProperties.getKeyCertInfo().
				getPrivateProvider().
					signData(hashed3, SupportedDigestAlgorithm.SHA1,
							signingProperties.getKeyCertInfo(), passwordContainer);
		Log.log(MessageManager.getMessage(strings[LOG_SIGNED]));
		notifyEnd(1);
		// The signature octets can only be appended after signing, which is why they come last.
		signerInfo.addElement(new OCTET_STRING(signedDigestBytes));
		
		final SET signerInfos = new SET();
		signerInfos.addElement(signerInfo);
	    
	    // Certificates and CRLs are passed as null, so neither is embedded, and verifiers must
	    // obtain the signing certificate elsewhere.
	    final org.mozilla.jss.pkcs7.SignedData sD =
		    new org.mozilla.jss.pkcs7.SignedData(
		    		digestAlgs, toSignContentInfo, 
		    		null,
		    		null,
		    		signerInfos);
	    // create final object              
	    final org.mozilla.jss.pkcs7.ContentInfo container =
		    new org.mozilla.jss.pkcs7.ContentInfo(sD);
	    final ByteArrayOutputStream buffer =
	    	new ByteArrayOutputStream();
	    // The outer ContentInfo is encoded in full into memory and returned as one array.
	    container.encode(buffer);
	    return buffer.toByteArray();
	}
	
	public byte[] sign(final Certificate2 toSign, 
			final SigningProperties properties) 
					throws PasswordException, Exception{
		// Must be assigned before createSignature, which reads signingProperties; each call
		// replaces the previously stored properties.
		signingProperties = properties;
		Log.log(MessageManager.getMessage(strings[LOG_SIGN_START]));
		final byte[] ret = createSignature(toSign);
		// Step 2 is reported with no work between its start and end.
		notifyStart(2);
		notifyEnd(2);
		Log.log(MessageManager.getMessage(strings[LOG_SIGN_END]));
		return ret;
	}
	
	@Override
	public void signStreamsWithProperties(final TransportSource inStream,
			  final UriTransport outStream, 
			  final SigningProperties properties) 
					  throws PasswordException, Exception {
		final XMLDecoder decoder = new XMLDecoder();
		// The whole input is read into memory before XML decoding.
		final byte[] buffer = DataReader.readAll(inStream);
		final Certificate2 xml = Certificate2.fromXml(
				XmlSignature.parse(decoder.decode(buffer).getDocumentElement()));
		final byte[] signature = sign(xml, properties);
		// The encoded signature is written as-is to a newly opened output stream.
		outStream.openOutputStream().write(signature);
	}
}
