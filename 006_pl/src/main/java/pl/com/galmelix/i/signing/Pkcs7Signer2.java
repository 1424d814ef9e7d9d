package pl.com.galmelix.i.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.c.o;

import pl.com.galmelix.codec.ValueSet;
import pl.com.galmelix.codec.Certificate2;
import pl.com.galmelix.codec.ItemList;
import pl.com.galmelix.codec.SequenceValue;
import pl.com.galmelix.codec.CertIdEntry;
import pl.com.galmelix.codec.ChoiceValue;
import pl.com.galmelix.crypto.common.utils.ProgressLog;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.xml.XMLDecoder;

/**
 * Extension for CmsSigner class. Creates signature PKCS#7.
 */
public class Pkcs7Signer2 extends CmsSigner {

	private static final String strings[];
	static{
		final String[] decryptedStrings = new String[17];
		int decryptedStringInd = 0;
		String encryptedString = "";
		int encryptedCharsLength = encryptedString.length();
		int currentLength = 22;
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
					decryptedChars[i] ^= key ^ (i % 7 == 0 ? 18 : i % 7 == 1 ? 
							103 : i % 7 == 2 ? 46 : i % 7 == 3 ? 31 : 
								i % 7 == 4 ? 106 : i % 7 == 5 ? 117 : 66);
					i++;
				}while(i < decryptedChars.length);
				decryptedStrings[decryptedStringInd++] = 
					new String(decryptedChars).intern();
				currentStartPos += currentLength;
				if(secondBlock){
					if(currentStartPos < encryptedCharsLength){
						currentLength = encryptedString.charAt(currentStartPos);
					}else{
						break outer;
					}
				}else{
					if(currentStartPos < encryptedCharsLength){
						currentLength = encryptedString.charAt(currentStartPos);
						continue outer;
					}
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
	private ac buildSignedAttributes(final byte[] hash, 
			final org.mozilla.jss.d.a.a wrapper, final Date time) throws Exception{
		ProgressLog.log(MessageManager.getMessage(strings[LOG_ATTRS_START]));
		final ac set = new ac();
		final ac contentType = new ac();
		contentType.a(new T(strings[CONTENT_TYPE]));
		final org.mozilla.jss.c.a attr1 =
			new org.mozilla.jss.c.a(
				new T(strings[CONTENT_TYPE_ATTR]),	contentType);
		set.a(attr1);
		
		final ac digest = new ac();
		digest.a(new V(hash));
		final org.mozilla.jss.c.a attr2 =
			new org.mozilla.jss.c.a(
				new T(strings[DIGEST_ATTR]), digest);
		set.a(attr2);
		
		final ac certType = new ac();
		certType.a(new o(wrapper.e().d(),
			wrapper.e().b()));
		final org.mozilla.jss.c.a attr3 =
			new org.mozilla.jss.c.a(
				new T(strings[CERT_ATTR]), certType);
		set.a(attr3);
		
		final ac signingTime = new ac();
		signingTime.a(new ao(
				new GregorianCalendar().getTime()));
		final org.mozilla.jss.c.a attr4 =
			new org.mozilla.jss.c.a(
				new T(strings[TIME_ATTR]), 
				signingTime);
		set.a(attr4);
		
		final ac messageDigest = new ac();
		final ChoiceValue chocieValue = new ChoiceValue(
				4,
				wrapper.e().d());
		final ad set2 = new ad();
		set2.a(chocieValue);
		final ValueSet issuerAndSnSet = new ValueSet(set2,
			wrapper.e().b());
		final PublicProvider publicProvider = new PublicProvider();
		final byte[] hashed = publicProvider.hashMessage(
			org.mozilla.jss.asn1.i.a(wrapper),
			SupportedDigestAlgorithm.SHA1);
		final CertIdEntry certIdEntry =
			new CertIdEntry(
				new V(hashed),
				issuerAndSnSet);
		final ad set3 = new ad();
		set3.a(certIdEntry);
		final ItemList messageDigestList = new ItemList(set3);
		messageDigest.a(messageDigestList);
		final org.mozilla.jss.c.a attr5 =
			new org.mozilla.jss.c.a(
				new T(strings[CERT_ID_ATTR]), messageDigest);
		set.a(attr5);
		
		final ac productId = new ac();
		final T procductId =
			new T(strings[PRODUCT_ID]);
		final SequenceValue productIdValue = new SequenceValue(procductId);
		productId.a(productIdValue);
		final org.mozilla.jss.c.a attr6 =
			new org.mozilla.jss.c.a(
				new T(strings[PRODUCT_ID_ATTR]), productId);
		set.a(attr6);
		ProgressLog.log(MessageManager.getMessage(strings[LOG_ATTRS_END]));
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
		final org.mozilla.jss.d.a.a signingCert = signingProperties.
				getKeyCertInfo().getCertDecoded();
	    /************************************************
	     *              building CMS                    *
	     ***********************************************/
	    // initialise content info
	    final org.mozilla.jss.c.c toSignContentInfo =
	    	new org.mozilla.jss.c.c(
	    			new T(strings[CONTENT]), toSign);
	    // initialise signer info
	    final org.mozilla.jss.d.c.d digestAlg = new org.mozilla.jss.d.c.d(
	    		SupportedDigestAlgorithm.SHA1.getOid(), new R());
	    final ac digestAlgs = new ac();
	    digestAlgs.a(digestAlg);
	    // initialise digested attributes
		final ac digestAttributes = buildSignedAttributes(
				signingProperties.getPublicProvider().hashMessage(
						org.mozilla.jss.asn1.i.a(toSign),
						SupportedDigestAlgorithm.SHA1),
				signingCert, toSign.getDateInfo().getDate());
		final ByteArrayOutputStream bas = new ByteArrayOutputStream();
		digestAttributes.a(bas);
		final byte[] digestBuffer = bas.toByteArray();
		
		final byte[] hashed3 = signingProperties.getPublicProvider().hashMessage(
				digestBuffer, SupportedDigestAlgorithm.SHA1);
		
		final ad  signerInfo = new ad();
	    final ay version = new ay(1L);
	    signerInfo.a(version);
		final o issuerAndSNInfo = new o(
				signingCert.e().d(),
				signingCert.e().b());
		signerInfo.a(issuerAndSNInfo);
		signerInfo.a(digestAlg);
		
		signerInfo.a(new ai(0L), digestAttributes);
		
		final org.mozilla.jss.d.c.d digestEncryptionAlg = new org.mozilla.jss.d.c.d(
				new T(strings[SIGNATURE_ALG]), new R());
		signerInfo.a(digestEncryptionAlg);
	    
		beginStep(1);
		ProgressLog.log(MessageManager.getMessage(strings[LOG_SIGNING]));
		final byte[] signedDigestBytes = signingProperties.getKeyCertInfo().
				getPrivateProvider().
					signData(hashed3, SupportedDigestAlgorithm.SHA1,
							signingProperties.getKeyCertInfo(), password);
		ProgressLog.log(MessageManager.getMessage(strings[LOG_SIGNED]));
		endStep(1);
		signerInfo.a(new V(signedDigestBytes));
		
		final ac signerInfos = new ac();
		signerInfos.a(signerInfo);
	    
	    final org.mozilla.jss.c.u sD =
		    new org.mozilla.jss.c.u(
		    		digestAlgs, toSignContentInfo, 
		    		null,
		    		null,
		    		signerInfos);
	    // create final object              
	    final org.mozilla.jss.c.c container =
		    new org.mozilla.jss.c.c(sD);
	    final ByteArrayOutputStream buffer =
	    	new ByteArrayOutputStream();
	    container.a(buffer);
	    return buffer.toByteArray();
	}
	
	public byte[] sign(final Certificate2 toSign, 
			final SigningProperties properties) 
					throws PasswordException, Exception{
		signingProperties = properties;
		ProgressLog.log(MessageManager.getMessage(strings[LOG_SIGN_START]));
		final byte[] ret = createSignature(toSign);
		beginStep(2);
		endStep(2);
		ProgressLog.log(MessageManager.getMessage(strings[LOG_SIGN_END]));
		return ret;
	}
	
	@Override
	public void signStreamWithProperties(final ResourceSource inStream,
			  final ResourceBuffer outStream, 
			  final SigningProperties properties) 
					  throws PasswordException, Exception {
		final XMLDecoder decoder = new XMLDecoder();
		final byte[] buffer = DataReader.readContent(inStream);
		final Certificate2 xml = Certificate2.fromXml(decoder.decode(
				new String(buffer,
						strings[CHARSET])));
		final byte[] signature = sign(xml, properties);
		outStream.openOutput().write(signature);
	}
}
