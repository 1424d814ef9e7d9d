/*
 * Builds and checks the signer-side ASN.1 structures of a PKCS#7 signature using the JSS library.
 * At class load, a static initializer fills a private string table whose entries serve as
 * attribute OIDs and message keys in the other methods. The builders hash a DER-encoded
 * certificate or revocation list through a PublicProvider and wrap the digest with issuer data,
 * returning null when that work fails. verifySignerInfo walks a signer's authenticated attributes
 * to compare the content digest and record timestamp and commitment data. containsMatchingCertHash
 * checks certificate-hash attributes against a given certificate.
 */
package pl.com.galmelix.i.signing;

import java.io.IOException;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.codec.ChoiceValue;
import pl.com.galmelix.codec.ElementList;
import pl.com.galmelix.codec.ItemList;
import pl.com.galmelix.codec.RecordValue;
import pl.com.galmelix.codec.SequenceValue;
import pl.com.galmelix.codec.SingleResponseSource;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.verification.VerificationResult;

public class SignatureValidator
{
	/**
	 * Rotating key values: the character at index i within a chunk is XORed with the part key
	 * combined with entry i mod 7.
	 */
	private static final int[] KEY_TABLE = {8, 28, 85, 112, 97, 55, 40};
	
	/**
	 * Filled once by the static initializer; indexes 0 to 10 are read by the methods below as OIDs
	 * and message keys.
	 */
	private static final String[] strings;
	
	/**
	 * Decodes two packed parts in sequence, each with its own starting chunk length and key;
	 * within a part, every chunk after the first is preceded by one char giving its length.
	 */
	static
	{
		String[] values = new String[11];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 19;
		int position = -1;
		int key = 70;
		// Set when the second part starts, so reaching the end of that part ends the loop instead
		// of switching parts again.
		boolean lastPart = false;
		while(true)
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			// each character is XORed with the part key and a rotating table value
			do
			{
				chars[index] = (char)(chars[index] ^ (key ^ KEY_TABLE[index % KEY_TABLE.length]));
				index++;
			}
			while(index < chars.length);
			// Interned so equal decoded strings share one instance.
			values[count++] = new String(chars).intern();
			position += chunkLength;
			if(position < dataLength)
			{
				// the next chunk length is stored in front of the chunk
				chunkLength = data.charAt(position);
				continue;
			}
			if(lastPart)
				break;
			lastPart = true;
			data = "";
			dataLength = "".length();
			chunkLength = 26;
			position = -1;
			key = 118;
		}
		strings = values;
	}
	
	/**
	 * Builds an ESS certificate identifier from the SHA-1 digest of the certificate's DER encoding
	 * plus an issuer-and-serial pair, where the issuer sits in a one-element name sequence.
	 * Returns null if the provider fails to hash.
	 */
	public static EssCertId buildCertId(org.mozilla.jss.pkix.cert.Certificate cert)
	{
		EssCertId certIdValue = null;
		try
		{
			// The issuer name is wrapped with choice number 4 before being placed in the name
			// sequence.
			ChoiceValue generalName = new ChoiceValue(4, cert.getInfo().getIssuer());
			SEQUENCE generalNames = new SEQUENCE();
			generalNames.addElement(generalName);
			PairSequence subject = new PairSequence(generalNames, cert.getInfo().getSerialNumber());
			PublicProvider p = new PublicProvider();
			OCTET_STRING hashValue = new OCTET_STRING(p.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(cert), SupportedDigestAlgorithm.SHA1));
			certIdValue = new EssCertId(hashValue, subject);
		}
		catch(ProviderException e1)
		{}
		return certIdValue;
	}
	
	/**
	 * Works like buildCertId but hashes with SHA-256 and also stores an algorithm identifier built
	 * from strings[2], so the record carries its digest algorithm alongside the hash and
	 * issuer-serial pair.
	 */
	public static RecordValue buildCertIdSha256(org.mozilla.jss.pkix.cert.Certificate cert)
	{
		RecordValue certIdValue = null;
		try
		{
			ChoiceValue generalName = new ChoiceValue(4, cert.getInfo().getIssuer());
			SEQUENCE generalNames = new SEQUENCE();
			generalNames.addElement(generalName);
			PairSequence subject = new PairSequence(generalNames, cert.getInfo().getSerialNumber());
			PublicProvider p = new PublicProvider();
			org.mozilla.jss.pkix.primitive.AlgorithmIdentifier id = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[2]));
			OCTET_STRING hashValue = new OCTET_STRING(p.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(cert), SupportedDigestAlgorithm.SHA256));
			certIdValue = new RecordValue(id, hashValue, subject);
		}
		catch(ProviderException e1)
		{}
		return certIdValue;
	}
	
	/**
	 * Hashes the revocation list's encoding with SHA-1 and wraps the digest as a choice in a pair
	 * whose second element is null. Any exception is printed and yields null.
	 */
	public static pl.com.galmelix.asn1.wrap.PairSequence buildSingleResponse(
	RevocationList sgs
	)
	{
		pl.com.galmelix.asn1.wrap.PairSequence spi = null;
		try
		{
			PublicProvider pp = new PublicProvider();
			OCTET_STRING hashValue = new OCTET_STRING(pp.hashMessage(
				sgs.getEncoded()
				, SupportedDigestAlgorithm.SHA1
			));
			
			pl.com.galmelix.asn1.wrap.ExtendedSequence cid = new pl.com.galmelix.asn1.wrap.ExtendedSequence(
			NameStrings.parse( sgs.getIssuerDN().getName())
			, new UTCTime(sgs.getThisUpdate())
			, new INTEGER( sgs.getCrlNumber() )
			);
			spi = new pl.com.galmelix.asn1.wrap.PairSequence(
					new pl.com.galmelix.asn1.wrap.ChoiceWrapper( hashValue )
					, null
				)
				;
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}
		return spi;
	}
	
	
	/**
	 * Hashes the signer's encrypted digest, the signature value, with SHA-1 and returns it
	 * Base64-encoded; any failure yields null rather than an exception.
	 */
	public static String hashToBase64(
	org.mozilla.jss.pkcs7.SignerInfo wx
	)
	{
		String base64 = null;
		try
		{
			byte[] buff = wx.getEncryptedDigest();
			PublicProvider pp = new PublicProvider();
			base64 = pp.binToB64(
			pp.hashMessage(buff, SupportedDigestAlgorithm.SHA1)
			);
		}
		catch(Exception e)
		{
		}
		return base64;
	}
	
	/**
	 * Scans the authenticated attributes once, dispatching on each attribute's type. Returns null
	 * when a content-digest attribute was found and matched, a 1007 result on the first mismatch,
	 * and a 1008 result when no such attribute exists. Only the first value of each attribute is
	 * read.
	 */
	public static VerificationResult verifySignerInfo(
	SET atts
	, VerifyingResultWrapper vrw
	, byte[] contentDigest
	, VerifyingProperties vp
	, CertificateInfoWrapperFactory fx
	) throws ErrorCodeException, NoSuchFieldException, EngineException, InvalidBERException, CryptoException
	{
		VerificationResult result = null;
		boolean foundContentDigest = false;
		int n = atts.size();
		OBJECT_IDENTIFIER contentDigestOid = new OBJECT_IDENTIFIER(strings[6]);
		for(int i = 0; i < n; i++)
		{
			org.mozilla.jss.pkcs7.Attribute att = (org.mozilla.jss.pkcs7.Attribute)atts.elementAt(i);
			if(att.getType().equals(contentDigestOid))
			{
				foundContentDigest = true;
				org.mozilla.jss.asn1.ASN1Value candidate = att.getValues().elementAt(0);
				Log.log(MessageFormat.format(MessageManager.getMessage(strings[0])
				, vp.getSignatureType().toString()));
				// Re-encodes the attribute value and decodes it as an OCTET STRING to get the raw
				// digest bytes for comparison.
				OCTET_STRING encodedContentDigest = (OCTET_STRING)org.mozilla.jss.asn1.ASN1Util.decode
				(
					org.mozilla.jss.asn1.OCTET_STRING.getTemplate()
					, org.mozilla.jss.asn1.ASN1Util.encode(candidate)
				);
				if( ByteUtils.areEqual(contentDigest, encodedContentDigest.toByteArray()) )
				{
					Log.log(MessageManager.getMessage(strings[4]));
				}
				else
				{
					Log.log(MessageManager.getMessage(strings[10]));
					// Returns at once, so attributes after a mismatching digest are not examined
					// and no timestamp or commitment is recorded from them.
					return new VerificationResult
					(
						MessageManager.getMessage(strings[3])
					, 1007
					);
				}
			}
			// czy dokument ma znacznik czasu
			//===============================
			else if
			(
				att.getType().equals
				(
					new OBJECT_IDENTIFIER(strings[5])
				)
			)
			{
				org.mozilla.jss.asn1.ASN1Value candidate = att.getValues().elementAt(0);
				// The timestamp token is parsed against the local certificate store; its result is
				// kept only when a result wrapper was supplied.
				TimeStampingResultWrapper ts = CertificateUtils.parseTimeStamp
				(
					org.mozilla.jss.asn1.ASN1Util.encode(candidate)
				, vp.getLocalStore()
				, fx
				);
				if(vrw != null)vrw.setContentTimeStampingWrapper(ts);
			}
			// czy dokument ma 'commitment'
			//===============================
			else if(
				att.getType().equals
				(
					new OBJECT_IDENTIFIER(strings[9])
				)
			)
			{
				byte[] attrx = org.mozilla.jss.asn1.ASN1Util.encode
				(
					att.getValues().elementAt(0)
				);
			    // The attribute value is decoded as a sequence whose header OID identifies the
			    // commitment type, which is then mapped to a CommitmentType.
			    SequenceValue value = (SequenceValue)org.mozilla.jss.asn1.ASN1Util.decode
			    (
			    	SequenceValue.getTemplate(), attrx
			    );
			    OBJECT_IDENTIFIER ctype = value.getHeader();
				if(vrw != null)vrw.setCommitmentType( 
				CommitmentType.getFromOID( ctype ) 
				);
			}
		}
		// foundContentDigest stays false only if no attribute had the content-digest type; a
		// matching digest leaves result null.
		if(!foundContentDigest)
			result = new VerificationResult
			(
				MessageManager.getMessage(strings[7])
			, 1008
			);
		return result;
	}
	
	/**
	 * Returns false as soon as one certificate-hash attribute holds no entry matching the
	 * certificate, and true otherwise, including when the set is null or has neither attribute
	 * type. For example, an attribute listing two identifiers, one of whose hashes equals the
	 * certificate's, passes.
	 */
	public static boolean containsMatchingCertHash
	(
		SET atts
	, org.mozilla.jss.pkix.cert.Certificate cert
	) throws IOException, ProviderException, InvalidBERException
	{
		// without attributes there is nothing to reject
		if(atts == null)
			return true;
		int n = atts.size();
		PublicProvider pp = new PublicProvider();
		OBJECT_IDENTIFIER token = new OBJECT_IDENTIFIER(strings[8]);
		OBJECT_IDENTIFIER secondToken = new OBJECT_IDENTIFIER(strings[1]);
		for(int i = 0; i < n; i++)
		{
			org.mozilla.jss.pkcs7.Attribute att = (org.mozilla.jss.pkcs7.Attribute)atts.elementAt(i);
			if( att.getType().equals(token) )
			{
				boolean match = false;
				// SHA-1 of the certificate's DER encoding; the entries of this attribute type are
				// all compared against this single digest.
				byte[] hash = pp.hashMessage(
					org.mozilla.jss.asn1.ASN1Util.encode(cert)
					, SupportedDigestAlgorithm.SHA1
				);
				org.mozilla.jss.asn1.ASN1Value sig = att.getValues().elementAt(0);
				ItemList certIdList = (ItemList)org.mozilla.jss.asn1.ASN1Util.decode
				(
					ItemList.getHelper()
					, org.mozilla.jss.asn1.ASN1Util.encode(sig)
				);
				EssCertId[] items = certIdList.getItemArray();
				for(int j = 0; j < items.length; j++)
				{
					EssCertId ev = items[j];
					if(ByteUtils.areEqual
					(
						ev.getCertHash().toByteArray()
						, hash
					))
						match = true;
				}
				// A single matching entry is enough, though all entries are still scanned.
				if(!match){ return false;}
			}
			else if( att.getType().equals(secondToken) )
			{
				org.mozilla.jss.asn1.ASN1Value sig = att.getValues().elementAt(0);
				ElementList certIdList = (ElementList)org.mozilla.jss.asn1.ASN1Util.decode
				(
					ElementList.getHelper()
					, org.mozilla.jss.asn1.ASN1Util.encode( sig )
				);
				RecordValue[] crv = certIdList.getElementArray();
				boolean match = false;
				for(int j = 0; j < crv.length; j++)
				{
					RecordValue ev = crv[j];
					OBJECT_IDENTIFIER algId = ev.getName().getOID();
					// Each entry names its own digest algorithm, so the certificate is rehashed
					// per entry with that algorithm before comparing.
					SupportedDigestAlgorithm algo = SupportedDigestAlgorithm.fromOid(algId);
					byte[] hash = pp.hashMessage
					(
						org.mozilla.jss.asn1.ASN1Util.encode(cert)
						, algo
					);
					
					if(ByteUtils.areEqual
					(
						ev.getAttributes().toByteArray()
						, hash
					))
						match = true;
				}
				if(!match){ return false;}
			}
		}
		return true;
	}
}
